/*
 * Shows one order in two swipeable tabs, order status and order details, each a fragment built
 * with the orderId string from the launching intent. The tabs come from a small
 * FragmentPagerAdapter that keeps fragments in the order they were added and titles them by
 * position. PagerSlidingTabStrip is linked to the pager and then given its colours and indicator
 * and underline sizes.
 */
package com.selririx.travel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.fragment.OrderDetailFragment;
import com.selririx.travel.fragment.OrderStatusFragment;
import com.selririx.travel.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MyOrderDetailActivity extends FragmentActivity {
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private ViewPagerFragmentAdapter adapter;
	private String orderId;
	private TextView tvTitle;
	private ImageView ivBack;
	private RelativeLayout rlBoLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		tvTitle=(TextView)findViewById(R.id.title_tv);
		tvTitle.setText("订单详情");
		ivBack=(ImageView)findViewById(R.id.back_img);
		ivBack.setVisibility(View.VISIBLE);
		// The bottom bar is made visible here; nothing else in this class touches it.
		rlBoLayout=(RelativeLayout)findViewById(R.id.rlBottom);
		rlBoLayout.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Null if the launching intent has no orderId extra; both fragments receive the same
		// value.
		orderId=getIntent().getStringExtra("orderId");
		tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		pager = (ViewPager)findViewById(R.id.pager);
		adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
		// The adding order decides the tab order: index 0 is status and index 1 is details,
		// matching getPageTitle.
		adapter.addFragment(new OrderStatusFragment(orderId));
		adapter.addFragment(new OrderDetailFragment(orderId));
		pager.setAdapter(adapter);
		tabs.setIndicatorWidth(70);
		tabs.setDisableSlidingBlock(true);
		// The strip is linked to the pager before its colours and sizes are set.
		tabs.setViewPager(pager);

		tabs.setDividerColor(getResources().getColor(R.color.transparent));
		tabs.setIndicatorColor(getResources().getColor(R.color.quotesel));

		tabs.setUnderlineColor(getResources().getColor(R.color.underline));
		tabs.setIndicatorHeight(4);
		tabs.setShouldExpand(true);
		tabs.setUnderlineHeight(1);
		tabs.setTabBackground(R.drawable.background_tab);
		tabs.setSelectedTextColor(getResources().getColor(R.color.quotesel));
		tabs.setTextColor(getResources().getColor(R.color.ordernomal));
	}

	/**
	 * Keeps fragments in a list and serves them by index; getCount follows the list size, so
	 * setFragments swaps the whole set of pages.
	 */
	class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments = new ArrayList<Fragment>();

		public ViewPagerFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		public List<Fragment> getFragments() {
			return fragments;
		}

		public void setFragments(List<Fragment> fragments) {
			this.fragments = fragments;
		}

		public void addFragment(Fragment fragment) {
			this.fragments.add(fragment);
		}

		/**
		 * Every position other than 0 is titled 订单详情, so a third fragment would share that title.
		 */
		public CharSequence getPageTitle(int position) {
			if (position == 0) {
				return "订单状态";
			} else {
				return "订单详情";
			}
		}

	}
}
