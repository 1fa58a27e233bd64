/*
 * Pages through prebuilt ad views. A tap on page i opens urls.get(i) with ACTION_VIEW, so urls
 * must line up with views by index. An empty or null URL makes the tap do nothing. Each page uses
 * its view as its own key, which is why isViewFromObject compares by identity.
 */
package com.selririx.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告图轮播: 第i页显示views[i], 点击打开urls[i].
 */
public class MyAdListPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;
	private Context mContext;
	private List<String> urls;

	public MyAdListPagerAdapter(ArrayList<View> views, Context context, List<String> urls) {
		this.views = views;
		this.mContext = context;
		this.urls = urls;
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
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = views.get(position);
		// 重新设置适配器时, 页面可能还在旧的容器里
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Sets the listener again on every instantiate. Since position is fixed per view, the URL
		// stays the same.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = urls.get(position);
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					mContext.startActivity(intent);
				}
			}
		});
		// Returning the view itself is what lets isViewFromObject match it by identity.
		container.addView(view);
		return view;
	}
}
