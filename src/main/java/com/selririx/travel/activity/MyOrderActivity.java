/*
 * Shows the user's orders as two swipeable pages, each a ConductFragment built with type 1 or 2,
 * under two tabs with a sliding cursor. Tab clicks only move the pager. The page-change listener
 * then slides the cursor, stores currIndex and recolors the tabs, so clicks and swipes follow one
 * path. The running activity stays in a static field that other screens can read until it is
 * destroyed.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.fragment.ConductFragment;

import java.util.ArrayList;

/**
 * 我的订单：进行中（type 1）和已完成（type 2）两个订单列表
 */
public class MyOrderActivity extends BaseActivity {

	/**
	 * Set in processLogic and cleared in onDestroy, so getInstance returns null before setup and
	 * after this screen is gone.
	 */
	private static MyOrderActivity instance = null;

	private ImageView back_img;
	private TextView title_tv;
	private RelativeLayout rlPlay, rlCommit;
	private TextView tvPlay, tvCommit;
	private ImageView cursor;
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/** 报价后从聊天推送打开 */
	private boolean fromIM;
	private int currIndex = 0;
	/**
	 * Half the screen width in pixels, which is the width of one tab and of the cursor.
	 */
	private int tabWidth;

	public static MyOrderActivity getInstance() {
		return instance;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_order);
		fromIM = getIntent().getBooleanExtra("fromIM", false);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText("我的订单");
		rlPlay = (RelativeLayout) findViewById(R.id.rlPlay);
		rlCommit = (RelativeLayout) findViewById(R.id.rlCommit);
		tvPlay = (TextView) findViewById(R.id.tvPlay);
		tvCommit = (TextView) findViewById(R.id.tvCommit);
		cursor = (ImageView) findViewById(R.id.cursor);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		rlPlay.setOnClickListener(this);
		rlCommit.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The animation starts from the old currIndex, so currIndex must be updated only
				// after it is built. On a 1080 px wide screen, going from page 0 to 1 slides the
				// cursor from 0 to 540 px.
				Animation animation = new TranslateAnimation(currIndex * tabWidth,
						position * tabWidth, 0, 0);
				// Keeps the cursor where the animation ends; without it the cursor would snap back
				// to the first tab.
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor.startAnimation(animation);
				currIndex = position;
				showSelectedTab();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void processLogic() {
		instance = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		tabWidth = dm.widthPixels / 2;
		cursor.getLayoutParams().width = tabWidth;
		cursor.requestLayout();
		// Both fragments are created up front, and the adapter hands out these same instances.
		fragments.add(new ConductFragment(context, 1));
		fragments.add(new ConductFragment(context, 2));
		// With only two pages, a limit of one keeps both alive, so switching tabs does not rebuild
		// either list.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(currIndex);
		// The listener does not run for the page that is already current, so the first tab colors
		// are set here.
		showSelectedTab();
	}

	private void showSelectedTab() {
		tvPlay.setTextColor(getResources().getColor(currIndex == 0 ? R.color.quotesel : R.color.ordernomal));
		tvCommit.setTextColor(getResources().getColor(currIndex == 1 ? R.color.quotesel : R.color.ordernomal));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			goBack();
			break;
		case R.id.rlPlay:
			// Only moves the pager; the cursor and tab colors follow from onPageSelected.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.rlCommit:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 从聊天推送的报价进入时没有主页，返回时打开主页
	 */
	private void goBack() {
		// When opened from a chat push, there may be no main screen underneath, so MainActivity is
		// started before finishing.
		if (fromIM && MainActivity.getInstance() == null) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true consumes the key, so the default handling does not finish the
			// activity a second time.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the field only if it still points to this activity, so a newer instance created
		// before this one is destroyed stays reachable.
		if (instance == this) {
			instance = null;
		}
	}

	private class OrderPagerAdapter extends FragmentPagerAdapter {

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
