package com.renvifen.mediapack.allvideo;

import android.view.animation.Animation;

/**
 * 列表项变化动画事件回调
 */
class ItemAnimationListener implements Animation.AnimationListener {
    /**
     * Position is the adapter index removed at the end; day is only passed to the success toast.
     */
    private final int position;
    private final int day;
    final GetVipCardActivity activity;
    ItemAnimationListener(GetVipCardActivity activity, int itemPosition, int itemDay) {
        this.activity = activity;
        this.position = itemPosition;
        this.day = itemDay;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    /**
     * The item is removed only after the animation ends, so the animated view stays in place until
     * then.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.taskAdapter.removeItem(this.position);

        // 显示领取成功提示
        AppPrefs.showVipGiftToast(this.activity, this.day);
    }
}
