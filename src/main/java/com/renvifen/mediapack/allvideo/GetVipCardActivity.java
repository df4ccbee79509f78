package com.renvifen.mediapack.allvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.renvifen.mediapack.allvideo.adapter.VipCardAdapter;
import com.renvifen.mediapack.allvideo.model.CardViewHolder;
import com.renvifen.mediapack.allvideo.model.UserInfo;
import com.renvifen.mediapack.allvideo.model.VipCard;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 领取VIP卡券界面
 */
public class GetVipCardActivity extends Activity {

    UserInfo user;
    VipCardAdapter taskAdapter;
    ImageView animImage;
    ListView taskList;

    /**
     * Position and days of the card being animated away; the second animation's listener needs
     * them once the first one ends.
     */
    private int animPosition;
    private int animDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getvipcard);
        user = AppPrefs.getUserInfo(this);

        taskList = (ListView) findViewById(R.id.getvipcard_list);
        animImage = (ImageView) findViewById(R.id.getvipcard_anim);
        findViewById(R.id.getvipcard_back).setOnClickListener(new BackClickListener(this));

        loadTasks();
    }

    /** 获取用户的VIP卡券列表 */
    private void loadTasks() {
        HashMap params = new HashMap();
        // The token comes from the user read once in onCreate.
        params.put("token", user.tokenid);
        new ApiGetTask(new AppPrefs(),
                this,
                "https://api.service.example/api/v2/task/vipcard?data=",
                params, true, new VipCardListCallback(this)).execute();
    }

    final void showTasks(ArrayList<VipCard> list) {
        taskAdapter = new VipCardAdapter(this, list);
        taskList.setAdapter(taskAdapter);
    }

    /** 领取卡券 */
    public final void applyTask(int position, int cardid, RadioButton radioBtn, int day) {
        HashMap params = new HashMap();
        params.put("token", user.tokenid);
        // The card id goes to the server as a decimal string.
        params.put("card_id", cardid + "");
        new ActiveCodeTask(new AppPrefs(),
                this,
                "https://api.service.example/api/v2/task/vipcard/apply",
                params, new VipClaimCallback(this, cardid, position, day, radioBtn)).execute();
    }

    /** 链接类卡券：打开网页 */
    public final void openLink(String uri) {
        Intent intent = new Intent(this, UWActivity.class);
        intent.putExtra("url", uri);
        startActivity(intent);
    }

    /**
     * First animation: the "claimed" stamp drops onto the card's check icon; its listener shows the
     * real icon and starts animateSlideFade.
     */
    final void animateTaskCard(int position, int day) {
        animPosition = position;
        animDay = day;
        // getChildAt counts only the rows on screen, so the first visible position is subtracted:
        // position 7 with row 5 first on screen gives child 2. A row outside that range gives
        // null.
        View row = taskList.getChildAt(position - taskList.getFirstVisiblePosition());
        if (row == null) {
            // 卡片不在屏幕上，直接移除
            taskAdapter.removeItem(position);
            AppPrefs.showVipGiftToast(this, day);
            return;
        }
        CardViewHolder holder = (CardViewHolder) row.getTag();
        ImageView hasIcon = holder.checkIcon;

        Drawable drawable = hasIcon.getDrawable();
        // A drawable made from the constant state does not share its state with the row's icon.
        // Without a constant state, the same drawable object is shown.
        animImage.setImageDrawable(drawable == null || drawable.getConstantState() == null
                ? drawable : drawable.getConstantState().newDrawable());
        int[] iconPos = new int[2];
        int[] framePos = new int[2];
        hasIcon.getLocationInWindow(iconPos);
        ((View) animImage.getParent()).getLocationInWindow(framePos);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) animImage.getLayoutParams();
        lp.width = hasIcon.getWidth();
        lp.height = hasIcon.getHeight();
        lp.leftMargin = iconPos[0] - framePos[0];
        lp.topMargin = iconPos[1] - framePos[1];
        animImage.setLayoutParams(lp);
        animImage.setVisibility(View.VISIBLE);

        AnimationSet set = new AnimationSet(true);
        // The stamp shrinks from 3x to its real size around its centre while fading in, over 400
        // ms.
        set.addAnimation(new ScaleAnimation(3f, 1f, 3f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(400);
        // The row bounds are captured now, before the row moves, so the slide can use the row's
        // width.
        set.setAnimationListener(new ViewSwitchAnimationListener(this, hasIcon, row,
                row.getLeft(), row.getTop(), row.getRight()));
        animImage.startAnimation(set);
    }

    /**
     * Second animation: the card slides right by its width and fades out; its listener removes
     * the card and shows the gift toast.
     */
    final void animateSlideFade(View view, int startX, int startY, int endX) {
        AnimationSet set = new AnimationSet(true);
        // The card slides by endX - startX, the row width: left 0 and right 1080 give 1080 px.
        set.addAnimation(new TranslateAnimation(0, endX - startX, 0, 0));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        // With the 300 ms delay and 500 ms run, the card is gone 800 ms after the stamp animation
        // ends.
        set.setStartOffset(300);
        set.setDuration(500);
        // The position and days come from the fields, so a new animateTaskCard before this point
        // replaces them.
        set.setAnimationListener(new ItemAnimationListener(this, animPosition, animDay));
        view.startAnimation(set);
    }
}
