/*
 * Finishes a view-switch animation on GetVipCardActivity. When the animation ends it hides the
 * activity's shared animImage and reveals the target ImageView. It then starts the activity's
 * slide-fade animation on the given view with the stored coordinates.
 */
package com.renvifen.mediapack.allvideo;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 视图切换动画回调
 */
class ViewSwitchAnimationListener implements Animation.AnimationListener {
    private final int startX;
    private final int startY;
    private final int endX;
    private final View view;
    private final ImageView imageView;
    final GetVipCardActivity activity;

    /**
     * left, top and right are kept until the animation ends, then passed to animateSlideFade as
     * the start x, start y and end x.
     */
    ViewSwitchAnimationListener(GetVipCardActivity activity, ImageView imageView, View view, int left, int top, int right) {
        this.activity = activity;
        this.startX = left;
        this.startY = top;
        this.endX = right;
        this.view = view;
        this.imageView = imageView;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // 显示新布局组件
        this.activity.animImage.setVisibility(View.GONE);
        this.imageView.setVisibility(View.VISIBLE);
        this.activity.animateSlideFade(
                this.view, this.startX, this.startY, this.endX);
    }
}
