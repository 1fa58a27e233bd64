/*
 * Builds the main screen's bottom tab bar from a string array of labels, inflating one equal-width
 * item per label with a top icon, a name and a hidden unread dot. Clicking a tab first redraws the
 * selection through setTabsDisplay, then reports the index to the OnTabSelectedListener; calling
 * setTabsDisplay or setIndicateDisplay directly changes the look without notifying the listener.
 * The three view arrays are filled together and indexed by tab position.
 */
package com.selririx.travel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.travel.R;

/**
 * 主界面底部的四个标签: 首页, 晒场, 消息, 我. 选中的标签换图标和文字颜色, 每个标签有未读提示点.
 */
public class MyTabWidget extends LinearLayout {
	/** 每个标签未选中/选中的图标 */
	private int[] mDrawableIds = new int[] { R.drawable.bar_home_normal_d,
			R.drawable.bar_home_selected_d, R.drawable.shaichang,
			R.drawable.shaichang_selected, R.drawable.bar_message_d,
			R.drawable.bar_message_selected_d, R.drawable.bar_contacts_d,
			R.drawable.bar_contacts_selected_d };

	/**
	 * Tab roots, names and dots share indices with each other and with the label array.
	 */
	private View[] mTabs;
	private TextView[] mTabNames;
	private ImageView[] mIndicates;

	private OnTabSelectedListener mTabListener;

	public MyTabWidget(Context context) {
		super(context);
		init(context, null);
	}

	public MyTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(final Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.HORIZONTAL);
		// Default labels, replaced when the layout gives a bottom_labels attribute.
		int labelsId = R.array.bottom_bar_labels;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabWidget);
			labelsId = a.getResourceId(R.styleable.TabWidget_bottom_labels, labelsId);
			a.recycle();
		}
		String[] labels = context.getResources().getStringArray(labelsId);

		LayoutInflater inflater = LayoutInflater.from(context);
		mTabs = new View[labels.length];
		mTabNames = new TextView[labels.length];
		mIndicates = new ImageView[labels.length];
		for (int i = 0; i < labels.length; i++) {
			final int index = i;
			// Inflated without a parent, so the weighted layout params passed to addView are the
			// ones used.
			View view = inflater.inflate(R.layout.tab_item, null);
			// Width 0 with weight 1 splits the bar evenly: four tabs on a 1080 px bar get 270 px
			// each.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			addView(view, lp);

			mTabNames[i] = (TextView) view.findViewById(R.id.item_name);
			mTabNames[i].setText(labels[i]);
			mIndicates[i] = (ImageView) view.findViewById(R.id.indicate_img);
			mIndicates[i].setImageResource(R.drawable.new_notify_icon);
			// Dots start hidden until setIndicateDisplay shows them.
			mIndicates[i].setVisibility(View.GONE);
			mTabs[i] = view;

			// The click captures index, so each tab reports its own position even though i
			// changes.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabsDisplay(context, index);
					if (mTabListener != null) {
						mTabListener.onTabSelected(index);
					}
				}
			});
		}
		// The first tab starts selected; the listener isn't called for this initial state.
		setTabsDisplay(context, 0);
	}

	/**
	 * 显示第index个标签为选中, 其余为未选中
	 */
	public void setTabsDisplay(Context context, int index) {
		// Every tab is restyled, so an index outside the range leaves all tabs unselected.
		for (int i = 0; i < mTabs.length; i++) {
			boolean selected = i == index;
			mTabs[i].setSelected(selected);
			mTabNames[i].setTextColor(context.getResources().getColor(
					selected ? R.color.home_tab_text_selected_color
							: R.color.home_tab_text_color));
			Drawable top = context.getResources().getDrawable(
					mDrawableIds[i * 2 + (selected ? 1 : 0)]);
			mTabNames[i].setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		}
	}

	/**
	 * 显示或隐藏第index个标签的未读提示
	 */
	public void setIndicateDisplay(Context context, int index, boolean visible) {
		// The index must be a valid tab position; the context argument isn't read.
		mIndicates[index].setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		mTabListener = listener;
	}

	public interface OnTabSelectedListener {
		public void onTabSelected(int index);
	}
}
