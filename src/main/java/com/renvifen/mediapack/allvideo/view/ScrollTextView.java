/*
 * Shows one line of text at a time from a list and slides to the next entry on a timer. Three
 * stacked TextViews sit in an inner vertical layout shifted up by one view height, so only the
 * middle one shows; the next text goes into the bottom view (scroll up) or the top view (scroll
 * down) and the whole layout is translated by one height. When the animation ends the text is
 * copied into the middle view and the translation is dropped, so the layout snaps back unseen.
 * startAutoScroll posts a runnable that advances currentIndex, starts an animation and reposts
 * itself until stopAutoScroll or detachment.
 */
package com.renvifen.mediapack.allvideo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 滚动通知view
 *
 */
public class ScrollTextView extends LinearLayout {
	// 文本列表
	List<String> mTextList;
	/**
	 * Text most recently requested; the animation listener copies it into the middle view when a
	 * slide finishes.
	 */
	String curText = null;
	int mAnimTime = 500;
	int mStillTime = 3500;
	int currentIndex = 0;

	/**
	 * ANIM_MODE_UP or ANIM_MODE_DOWN; any other value makes the timer advance the index without
	 * animating or changing the text.
	 */
	int animMode = 0;

	public static final int ANIM_MODE_UP = 0;
	public static final int ANIM_MODE_DOWN = 1;

	private boolean isRunning = false;

	private Context mContext;
	private LinearLayout llayout;

	/**
	 * Index 0 sits above the visible slot, 1 is the visible one and 2 sits below.
	 */
	private TextView[] textViews = new TextView[3];
	private TranslateAnimation animationUp;
	private TranslateAnimation animationDown;
	OnTextScrollListener onTextScrollListener;

	public ScrollTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		// The child views are built only at run time, not in the layout editor preview.
		if (!isInEditMode())
		{
			initViews();
		}
	}

	private TextView addText()
	{
		TextView text = new TextView(mContext);
		text.setGravity(Gravity.RIGHT|Gravity.CENTER);
		llayout.addView(text);
		return text;
	}

	private void initViews()
	{
		llayout = new LinearLayout(mContext);
		llayout.setOrientation(LinearLayout.VERTICAL);
		addView(llayout);
		textViews[0] = addText();
		textViews[1] = addText();
		textViews[2] = addText();
	}
	//设置各文本控件的高度
	final void  setViewsHeight()
	{
		for (TextView t : textViews)
		{
			LayoutParams lp = (LayoutParams) t.getLayoutParams();
			lp.height = getHeight();
			lp.width = getWidth();
			t.setLayoutParams(lp);
		}
		LayoutParams lp = (LayoutParams) llayout.getLayoutParams();
		// The inner layout is three heights tall with a negative top margin of one height: for a
		// 40 px view it spans -40 to 80, so only the middle text view falls inside.
		lp.height = getHeight() * llayout.getChildCount();
		lp.setMargins(0, -getHeight(), 0, 0);
		llayout.setLayoutParams(lp);
	}

	private void up()
	{
        llayout.clearAnimation();
		if (animationUp == null)
		{
            // Built once and reused, so its distance is the height at the first upward scroll.
            animationUp = new TranslateAnimation(0, 0, 0, -getHeight());
        }
		animationUp.setDuration(mAnimTime);
		llayout.startAnimation(animationUp);
		animationUp.setAnimationListener(listener);
	}
	public void down()
	{
        llayout.clearAnimation();
		if (animationDown == null)
		{
            animationDown = new TranslateAnimation(0, 0, 0, getHeight());
        }
		animationDown.setDuration(mAnimTime);
		llayout.startAnimation(animationDown);
		animationDown.setAnimationListener(listener);
	}

	private Animation.AnimationListener listener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation arg0)
		{

		}

		@Override
		public void onAnimationRepeat(Animation arg0)
		{

		}

		@Override
		public void onAnimationEnd(Animation arg0)
		{
			// Putting the new text into the middle view as the translation ends hides the snap
			// back to the resting position.
			setText(curText);
		}
	};

	public int getAnimMode()
	{
		return animMode;
	}

	public int getAnimTime()
	{
		return mAnimTime;
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public int getStillTime()
	{
		return mStillTime;
	}

	public List<String> getTextList()
	{
		return mTextList;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Stops the timer so no posted runnable fires after the view has left the window.
		stopAutoScroll();
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (!isInEditMode())
		{
			// Posted so the child sizes are applied after the current layout pass, not during it.
			post(new Runnable() {
				
				@Override
				public void run() {
					setViewsHeight();
				}
			});
		}
	}
	/**
	 * 滚动模式，上和下，上ANIM_MODE_UP,下ANIM_MODE_DOWN
	 * @param animMode
	 */
	public void setAnimMode(int animMode)
	{
		this.animMode = animMode;
	}

	/**
	 * 没偶次动画的时间
	 * @param animTime
	 */
	public void setAnimTime(int animTime)
	{
		this.mAnimTime = animTime;
	}

	/**
	 * 从某个下标开始动画
	 * @param currentIndex
	 */
	public void setCurrentIndex(int currentIndex)
	{
		this.currentIndex = currentIndex;
	}

	/**
	 * 动画时间
	 * @param during
	 */
	public void setDuring(int during)
	{
		this.mAnimTime = during;
	}

	@Override
	public void setGravity(int gravity)
	{
		for (TextView t : textViews)
		{
			t.setGravity(gravity);
		}
	}

	public void setOnTextScrollListener(
			OnTextScrollListener onTextScrollListener)
	{
		this.onTextScrollListener = onTextScrollListener;
	}

	public void setSingleLine()
	{
		for (TextView t : textViews)
		{
			t.setSingleLine();
			t.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	/**
	 * 文刀停滞时间
	 * @param stillTime
	 */
	public void setStillTime(int stillTime)
	{
		this.mStillTime = stillTime;
	}

	public void setText(String text)
	{
		this.curText = text;
		// Changes the visible slot directly, with no animation.
		textViews[1].setText(text);
	}

	public void setTextColor(int color)
	{
		for (TextView t : textViews)
		{
			t.setTextColor(color);
		}
	}

	public void setTextDownAnim(String text)
	{
		this.curText = text;
		// Down mode fills the top view, which slides into sight as the layout moves down one
		// height.
		textViews[0].setText(text);
        down();
	}

	/**
	 * 设置文本列表
	 * @param mTextList
	 */
	public void setTextList(List<String> mTextList)
	{
		this.mTextList = mTextList;
	}

	public void setTextSize(int size)
	{
		for (TextView t : textViews)
		{
			t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		}
	}

	public void setTextUpAnim(String text)
	{
		this.curText = text;
		// Up mode fills the bottom view, which slides into sight as the layout moves up one
		// height.
		textViews[2].setText(text);
		up();
	}

	/**
	 * 开始动画
	 */
	public void startAutoScroll()
	{
		if (!isRunning)
		{
			isRunning = true;
			// An empty or missing list ends the run at once, resetting isRunning so a later call
			// can try again.
			if (mTextList == null || mTextList.size()==0)
			{
				stopAutoScroll();
			}
			else
			{
				// The first change waits still time plus animation time: 3500 + 500 = 4000 ms with
				// the defaults.
				postDelayed(runnable, mStillTime + mAnimTime);
			}
		}
	}

	/**
	 * 取消动画
	 */
	public void stopAutoScroll()
	{
		if (isRunning)
		{
			isRunning = false;
			removeCallbacks(runnable);
		}
	}

	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Wraps around: with three entries and index 2, the next index is 0; starting from the
			// default index 0, the first tick shows entry 1.
			currentIndex++;
			currentIndex = currentIndex % mTextList.size();
			switch (animMode) {
			case ANIM_MODE_UP:
				setTextUpAnim(mTextList.get(currentIndex));
				break;
			case ANIM_MODE_DOWN:
				setTextDownAnim(mTextList.get(currentIndex));
				break;
			default:
				break;
			}
			// Reposting here keeps the cycle going; stopAutoScroll removes this pending post.
			postDelayed(runnable, mStillTime + mAnimTime);
			if (onTextScrollListener != null)
			{
				// Called once per tick, after the new animation has been started.
				onTextScrollListener.onTextScroll();
			}
		}
	};

	public interface OnTextScrollListener
	{

		/**
		 * 动画开始回掉方法
		 */
		public void onTextScroll();

	}
}
