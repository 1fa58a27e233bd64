/*
 * Shows a fixed list of already built views, one per page, used here for expression pages. Views
 * are never created here: instantiateItem adds the view at that position and destroyItem removes
 * it. Because the view is its own key, isViewFromObject compares by identity.
 */
package com.selririx.travel.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 每页一个View的PagerAdapter(表情页).
 */
public class MyPagerAdapter extends PagerAdapter {
	private List<? extends View> views;

	public MyPagerAdapter(List<? extends View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// The view must not already have a parent, since it is added here as it is.
		container.addView(view);
		return view;
	}
}
