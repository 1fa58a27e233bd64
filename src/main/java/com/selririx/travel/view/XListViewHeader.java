/*
 * Draws the pull-down refresh header: an arrow that flips, a progress bar, a hint and an optional
 * time line, in a container whose height the owning list drives through setVisiableHeight.
 * setState moves between normal, ready and refreshing and animates the arrow according to both the
 * old and the new state, so mState must always hold the last state set. The container starts at
 * height 0, so the header stays hidden until the list gives it height.
 */
package com.selririx.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selririx.travel.R;

/**
 * 下拉刷新的头部: 箭头, 提示文字, 上次刷新时间. 可见高度随手指下拉而变化.
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	private int mState = STATE_NORMAL;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	private final int ROTATE_ANIM_DURATION = 180;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始时头部高度为0, 不可见
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		addView(mContainer, lp);
		// Bottom gravity pins the arrow and text to the lower edge, so growing the height reveals
		// them from below as the list is pulled.
		setGravity(android.view.Gravity.BOTTOM);

		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mArrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mHintTextView.setText(R.string.xlistview_header_hint_normal);

		// The two rotations mirror each other around the arrow's centre; setFillAfter keeps the
		// final angle, so after mRotateUpAnim the arrow stays at -180 until another animation or
		// clearAnimation.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	public void setState(int state) {
		// Repeating the current state does nothing, so the arrow is not re-animated on every call.
		if (state == mState)
			return;

		if (state == STATE_REFRESHING) {
			// 显示进度
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			// 显示箭头
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			// Only a ready arrow is turned back: NORMAL to READY to NORMAL turns it from 0 to -180
			// and back to 0; coming from refreshing, the held rotation is cleared instead.
			if (mState == STATE_READY) {
				mArrowImageView.startAnimation(mRotateDownAnim);
			}
			if (mState == STATE_REFRESHING) {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mRotateUpAnim);
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
		}

		// Stored for any value, even one the switch ignores, so the next call compares against it.
		mState = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0, which hides the container fully.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
				.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		return mContainer.getLayoutParams().height;
	}

	/**
	 * 上次刷新时间, 为空时隐藏
	 */
	public void setRefreshTime(String time) {
		mTimeTextView.setText(time);
		mTimeTextView.setVisibility(time == null || time.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
