/*
 * Carries only the Context given at construction and returns it from getContext.
 */
package com.selririx.travel.swipemenu;

import android.content.Context;

/**
 * 列表一行左滑后露出的菜单, 由 SwipeMenuCreator.create 填写.
 */
public class SwipeMenu {

	private Context mContext;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
