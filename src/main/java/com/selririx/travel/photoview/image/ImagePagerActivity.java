/*
 * Full-screen image viewer. It reads a start index and a list of image addresses from the
 * launching intent and shows them in a ViewPager, inflating one page per image. An "n/total" label
 * is kept in step with the current page. processLogic needs picList and both views already set by
 * the other hooks. A tap on any image finishes the activity.
 */
package com.selririx.travel.photoview.image;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selririx.travel.R;
import com.selririx.travel.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 大图浏览：extras position（起始位置）、picList（图片地址列表），左右滑动切换，点击图片关闭
 */
public class ImagePagerActivity extends BaseActivity {

	private ViewPager pager;
	private TextView indicator;
	private ArrayList<String> picList;
	private int position;

	@SuppressWarnings("unchecked")
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.image_detail_pager);
		// Defaults to 0 when the extra is missing.
		position = getIntent().getIntExtra("position", 0);
		// An extra that is not an ArrayList throws ClassCastException here. An ArrayList with
		// another element type passes this cast and fails only when an element is read as a
		// String. A missing extra gives null.
		picList = (ArrayList<String>) getIntent().getSerializableExtra("picList");
		// A missing list becomes an empty one, so getCount and the label never see null. An empty
		// list shows no pages.
		if (picList == null) {
			picList = new ArrayList<String>();
		}
	}

	@Override
	protected void findViewById() {
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
	}

	@Override
	protected void setListener() {
		// Only page selection matters here. Scroll progress and state changes are ignored.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				showIndicator(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void processLogic() {
		pager.setAdapter(new ImagePagerAdapter());
		// An out-of-range start is ignored and the pager stays on the first page. For example,
		// position 5 with 3 images shows "1/3".
		if (position >= 0 && position < picList.size()) {
			pager.setCurrentItem(position);
		}
		// onPageSelected does not fire for an initial page 0, so the label is set once here.
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int index) {
		// Pages are 0-based and the label is 1-based, so index 2 of 5 shows "3/5".
		indicator.setText((index + 1) + "/" + picList.size());
	}

	@Override
	public void onClick(View v) {
		// Every page's image uses this activity as its click listener, so a tap on any image
		// closes the viewer.
		finish();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int index) {
			// The container is passed only for layout parameters. With attachToRoot false the view
			// is attached once, by addView below.
			View view = LayoutInflater.from(context).inflate(R.layout.image_detail_fragment, container, false);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			final ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);
			image.setOnClickListener(ImagePagerActivity.this);
			// Loading is asynchronous. The spinner is shown when loading starts and hidden on both
			// failure and success, so it does not stay up after a finished load.
			ImageLoader.getInstance().displayImage(picList.get(index), image,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}
					});
			// Both steps are needed: the pager shows what is in the container, and it later passes
			// the returned object back to destroyItem.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int index, Object object) {
			// Removes the same view that instantiateItem added, so pages the pager drops let go of
			// their views.
			container.removeView((View) object);
		}
	}
}
