/*
 * Lays out image thumbnails as square cells in a grid: setImagesData picks rows and columns from
 * the count, replaces all children with image views loading the thumbnail URLs, and requests
 * layout. Cell size always comes from splitting the width into three columns, so one or two images
 * keep the same cell size as nine. Tapping a cell opens ImagePagerActivity with every full-size
 * URL and the tapped index.
 */
package com.selririx.travel.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selririx.travel.photoview.image.ImagePagerActivity;
import com.selririx.travel.utils.Utils;
import com.selririx.travel.vo.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片: 4张时两列, 其余三列, 每格正方形. 点击某张打开大图浏览.
 */
public class NineGridlayout extends ViewGroup {
	/** 格子间距 */
	private int gap;
	/**
	 * Set only by generateChildrenLayout; onLayout uses columns to place each child.
	 */
	private int columns;
	private int rows;
	/** 调用者给的总宽度, 测量不到宽度时使用 */
	private int totalWidth;
	private List<Image> listData;

	public NineGridlayout(Context context) {
		super(context);
		gap = Utils.dip2px(context, 3);
	}

	public NineGridlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = Utils.dip2px(context, 3);
	}

	public void setImagesData(List<Image> lists) {
		// Before the first layout getWidth is 0, so a previously given totalWidth is kept.
		setImagesData(lists, getWidth());
	}

	public void setImagesData(List<Image> lists, int width) {
		// Null or empty input returns early and leaves the current children and data in place.
		if (lists == null || lists.isEmpty()) {
			return;
		}
		// Width 0 or less keeps the old totalWidth.
		if (width > 0) {
			totalWidth = width;
		}
		generateChildrenLayout(lists.size());
		removeAllViews();
		for (int i = 0; i < lists.size(); i++) {
			CustomImageView iv = generateImageView(i);
			iv.setImageUrl(lists.get(i).getThumbUrl());
			addView(iv);
		}
		// Clicks read listData when they happen, so they always open the latest list.
		listData = lists;
		requestLayout();
	}

	private CustomImageView generateImageView(final int position) {
		CustomImageView iv = new CustomImageView(getContext());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> imageUrlList = new ArrayList<String>();
				for (Image image : listData) {
					// Full-size URLs go to the pager while the grid shows thumbnails.
					imageUrlList.add(image.getOrientUrl());
				}
				Intent intent = new Intent(getContext(), ImagePagerActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("picList", imageUrlList);
				getContext().startActivity(intent);
			}
		});
		return iv;
	}

	/**
	 * 按图片张数定行列
	 */
	private void generateChildrenLayout(int length) {
		// One to three images make one row of that many columns, four make a 2 by 2 grid, five or
		// six a 2 by 3 grid, and more make 3 by 3.
		if (length <= 3) {
			rows = 1;
			columns = length;
		} else if (length <= 6) {
			rows = 2;
			columns = 3;
			if (length == 4) {
				columns = 2;
			}
		} else {
			rows = 3;
			columns = 3;
		}
	}

	/**
	 * 格子边长: 总宽度按三列分
	 */
	private int singleWidth(int width) {
		// Two gaps between three columns: width 306 with a 6 px gap gives (306 - 12) / 3 = 98.
		return (width - gap * 2) / 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// An unspecified or zero width falls back to the width given in setImagesData.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
			width = totalWidth;
		}
		int single = singleWidth(width);
		int childSpec = MeasureSpec.makeMeasureSpec(single, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
		// Height is the rows plus the gaps between them: 2 rows of 98 with a 6 px gap give 202;
		// before any data rows is 0, so the height is 0.
		int height = rows > 0 ? single * rows + gap * (rows - 1) : 0;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int single = singleWidth(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			// Children fill row by row: with 2 columns the third image goes to row 1, column 0, at
			// left 0 and top single plus gap.
			int row = i / columns;
			int column = i % columns;
			int left = (single + gap) * column;
			int top = (single + gap) * row;
			getChildAt(i).layout(left, top, left + single, top + single);
		}
	}
}
