/*
 * Keeps a row of page dots in step with a ViewPager. When a page is selected, the child of
 * llSelectedIndex at that index gets one background and every other child gets the other. Dots
 * match pages by child index only, so the row should hold one child per page; scroll callbacks do
 * nothing.
 */
package com.selririx.travel.listener;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.selririx.travel.R;

/**
 * 翻页时更新下面的圆点: 当前页的点用 page_unfocused, 其余用 page_focused.
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
	private LinearLayout llSelectedIndex;

	public MyOnPageChangeListener(LinearLayout llSelectedIndex) {
		this.llSelectedIndex = llSelectedIndex;
	}

	@Override
	public void onPageSelected(int position) {
		// A position at or past the child count leaves every dot in the non-current style.
		for (int i = 0; i < llSelectedIndex.getChildCount(); i++) {
			if (i == position) {
				llSelectedIndex.getChildAt(i).setBackgroundResource(R.drawable.page_unfocused);
			} else {
				llSelectedIndex.getChildAt(i).setBackgroundResource(R.drawable.page_focused);
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
}
