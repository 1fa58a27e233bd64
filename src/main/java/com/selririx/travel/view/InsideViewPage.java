/*
 * A ViewPager that asks its parent to stop intercepting touches on every down and move, and lets
 * it intercept again on up or cancel, so a list or scroll view around it doesn't take over
 * horizontal drags; other actions change nothing.
 */
package com.selririx.travel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在列表或滚动视图里的ViewPager: 手指按下后不让父控件拦截, 横向拖动留在广告图里.
 */
public class InsideViewPage extends ViewPager {

	public InsideViewPage(Context context) {
		super(context);
	}

	public InsideViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
