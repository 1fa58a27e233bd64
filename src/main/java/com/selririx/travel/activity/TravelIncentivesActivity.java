/*
 * Shows two pages, a reward summary and a reward detail fragment, in a ViewPager under two tab
 * rows, with a cursor image that slides to the selected tab. onCreate runs initViews and then
 * initDisplay. initViews finds the views and builds the adapter, which registers itself as the
 * pager's page-change listener. initDisplay sizes the cursor and sets offset and bmpW, then
 * attaches the adapter. A tab click only moves the pager. onPageSelected then recolours the tab
 * labels and animates the cursor using offset, bmpW and currIndex, which are shared across these
 * methods.
 */
package com.selririx.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.fragment.RewardDetailFragment;
import com.selririx.travel.fragment.SummaryFragment;

/**
 * Two-tab screen (reward summary and reward details) over a ViewPager, with a cursor image under the tabs
 * that slides to the selected tab.
 */
public class TravelIncentivesActivity extends FragmentActivity implements GlobalConstant {
	private FragmentManager mFragmentManager;
	private ViewPager mViewPager;
	private TabPagerAdapter mPagerAdapter;
	private RelativeLayout rlSummary, rlDetailed;
	private TextView tvSummary, tvDetailed;
	private TextView tvTitle, tvRight;

	private ImageView cursor; // 动画图片
	private int offset = 0; // 动画图片偏移量
	private int currIndex = 0; // 当前页卡编号
	/**
	 * The bitmap width read in initDisplay is immediately replaced there by the cursor width, so
	 * the animation uses the cursor width.
	 */
	private int bmpW; // 动画图片宽度
	
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_incentives);
		context=this;
		mFragmentManager = getSupportFragmentManager();
		initViews(); 
		initDisplay();
	}
	
	private ImageView back_img;
	/**
	 * 描述 : 系列view赋值
	 */
	private void initViews() {
		back_img = (ImageView)findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rlSummary = (RelativeLayout) findViewById(R.id.rlSummary);
		rlSummary.setOnClickListener(new MyOnClickListener(0));
		rlDetailed = (RelativeLayout) findViewById(R.id.rlDetailed);
		rlDetailed.setOnClickListener(new MyOnClickListener(1));

		tvSummary = (TextView) findViewById(R.id.tvSummary);
		tvDetailed = (TextView) findViewById(R.id.tvDetailed);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvRight = (TextView) findViewById(R.id.tvTitleRight);
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TravelIncentivesActivity.this,
						RewardActivity.class);
				startActivity(intent);
			}
		});
		tvRight.setVisibility(View.VISIBLE);
		tvTitle.setText("领取出游奖励");
		tvRight.setText("奖励规则");
		cursor = (ImageView) findViewById(R.id.cursor);
		ViewGroup.LayoutParams params = cursor.getLayoutParams();

		int width = 0;
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Provisional cursor width of half of (screen width minus 100); initDisplay replaces it
		// with half the screen width minus 60.
		width = wm.getDefaultDisplay().getWidth()-100;
		params.width = width / 2;
		cursor.setLayoutParams(params);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setOffscreenPageLimit(1);
		// Must come after mViewPager is assigned, because the adapter constructor calls
		// mViewPager.setOnPageChangeListener and would hit a null view otherwise.
		mPagerAdapter = new TabPagerAdapter(mFragmentManager);
	}
	
	/**
	 * 描述 : 初始化UI
	 */
	private void initDisplay() {
		BitmapFactory.Options options=new BitmapFactory.Options();
        options.inPreferredConfig=Bitmap.Config.ARGB_8888;
        options.inPurgeable=true;
        options.inInputShareable=true;
		Bitmap bit = BitmapFactory.decodeResource(this.getResources(), R.drawable.background_top_holo_light, options);
		bmpW = bit.getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenW = dm.widthPixels;// 获取分辨率宽度
		int cwidth = screenW / 2;
		// Example: on a 1080-pixel-wide screen cwidth is 540, so the cursor is 480 wide and, with
		// the 30-pixel left margin, spans x 30 to 510, centred in the first half.
		cursor.getLayoutParams().width = cwidth-60;
		bmpW = cwidth-60;
		 offset = 30;
		 ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)cursor.getLayoutParams();  
         params.setMargins(offset, 0, 0, 0);  
         cursor.setLayoutParams(params); 

		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.invalidate();
		// currIndex is still 0 here, so the summary page is shown first; its label is coloured
		// directly on the next line to match.
		mViewPager.setCurrentItem(currIndex);
		tvSummary.setTextColor(this.getResources().getColor(R.color.text_donate_selected_color));
		mPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 描述 : 点击事件
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	};
	
	private class TabPagerAdapter extends FragmentStatePagerAdapter implements
			ViewPager.OnPageChangeListener {
		
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			mViewPager.setOnPageChangeListener(this);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = Fragment.instantiate(context,
						SummaryFragment.class.getName());
				break;
			case 1:
				fragment = Fragment.instantiate(context,
						RewardDetailFragment.class.getName());
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// With offset 30 and bmpW 480, one is 2*30+480 = 540, exactly half the screen, which
			// is the distance between the two tabs' cursor slots; two (1080) would cover a third
			// tab that getCount never offers.
			int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
			int two = one * 2;// 页卡1 -> 页卡3 偏移量
			switch (position) {
			case 0:
				mViewPager.setCurrentItem(0);
				tvSummary.setTextColor(TravelIncentivesActivity.this.getResources().getColor(R.color.text_donate_selected_color));
				tvDetailed.setTextColor(TravelIncentivesActivity.this.getResources().getColor(R.color.text_color));
				if (currIndex == 1) {
					// TranslateAnimation x values are deltas from the cursor's laid-out position,
					// which already includes the left margin, so 0 is the first tab's slot and one
					// is the second's.
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				mViewPager.setCurrentItem(1);
				tvSummary.setTextColor(TravelIncentivesActivity.this.getResources().getColor(R.color.text_color));
				tvDetailed.setTextColor(TravelIncentivesActivity.this.getResources().getColor(R.color.text_donate_selected_color));
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);

				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			}
			// currIndex is updated before the animation starts so the next selection computes its
			// start point from this page.
			currIndex = position;
			// The animation does not move the view itself; without fill-after the cursor would
			// jump back to the first tab when the 300 ms animation ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}
}
