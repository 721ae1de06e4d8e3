/*
 * Slides a bottom panel in or out by changing its bottomMargin each frame, choosing the direction
 * from the view's visibility when the animation is built. A hidden view is made visible at once
 * and moves from its current margin to 0. A visible view moves from 0 to minus its height and is
 * set GONE at the end.
 */
package org.selrivo.expand;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 底部面板滑入/滑出动画 (通过 bottomMargin)
 * 隐藏时: 从负的 bottomMargin 滑到 0 并显示; 显示时: 从 0 滑到 -高度, 结束后 GONE
 */
public class ExpandAnimation extends Animation
{
	private final View mAnimatedView;
	private final ViewGroup.MarginLayoutParams mViewLayoutParams;
	private final int mMarginStart;
	private final int mMarginEnd;
	private final boolean mIsVisibleAfter;
	private boolean mWasEndedAlready = false;

	public ExpandAnimation(View view, int duration)
	{
		setDuration(duration);
		mAnimatedView = view;
		mViewLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

		mIsVisibleAfter = view.getVisibility() != View.VISIBLE;
		if (mIsVisibleAfter)
		{
			// Example: a start margin of -300 gives -150 at interpolated time 0.5.
			mMarginStart = mViewLayoutParams.bottomMargin;
			mMarginEnd = 0;
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			mMarginStart = 0;
			// This uses the height at construction, so the view must already be laid out; a
			// 200-pixel panel ends at -200.
			mMarginEnd = -view.getHeight();
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		super.applyTransformation(interpolatedTime, t);

		if (interpolatedTime < 1.0f)
		{
			mViewLayoutParams.bottomMargin = mMarginStart
					+ (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		}
		else if (!mWasEndedAlready)
		{
			mViewLayoutParams.bottomMargin = mMarginEnd;
			mAnimatedView.requestLayout();
			if (!mIsVisibleAfter) mAnimatedView.setVisibility(View.GONE);
			mWasEndedAlready = true;
		}
	}
}
