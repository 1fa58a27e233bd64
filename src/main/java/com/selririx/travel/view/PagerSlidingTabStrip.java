/*
 * Builds one clickable text tab per page of a ViewPager's adapter inside a horizontal LinearLayout
 * and draws, under the tabs, an indicator bar, a full-width underline and vertical dividers
 * between tabs. setViewPager must be called after the pager has its adapter, because it reads the
 * count and titles from it and installs the inner PageListener. That listener keeps the shared
 * position fields current: onPageScrolled moves the indicator and scrolls the strip,
 * onPageSelected recolors tab text, and idle snaps the scroll back to the current tab. Sizes
 * written as dp are converted to pixels at construction and in the setters.
 */
package com.selririx.travel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.travel.R;

/**
 * ViewPager上方的标签条: 标题来自 adapter.getPageTitle, 当前页的标签下画指示条, 底部画一条分隔线.
 * 代码里设置的宽高(指示条宽高, 分隔线高)以dp计.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Both layout param objects are shared by all tabs; expandedTabLayoutParams gives each tab
	 * weight 1 so tabs fill the strip evenly.
	 */
	private LinearLayout.LayoutParams defaultTabLayoutParams;
	private LinearLayout.LayoutParams expandedTabLayoutParams;

	/**
	 * One listener instance for the strip's lifetime, installed on the pager in setViewPager.
	 */
	private final PageListener pageListener = new PageListener();

	private LinearLayout tabsContainer;
	private ViewPager pager;

	/**
	 * Number of tabs built from the adapter; 0 makes drawing and scrolling do nothing.
	 */
	private int tabCount;
	/**
	 * Page the pager is scrolling from, which moves while swiping; selectedPosition changes only
	 * when a page is selected.
	 */
	private int currentPosition = 0;
	private int selectedPosition = 0;
	/**
	 * Fraction from 0 to 1 of the way from currentPosition to the next page.
	 */
	private float currentPositionOffset = 0f;

	private Paint rectPaint;
	private Paint dividerPaint;

	/**
	 * Colors are ARGB; the underline and divider defaults are mostly transparent.
	 */
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;

	private boolean shouldExpand = false;
	/**
	 * Applied to every tab through setAllCaps in updateTabStyles.
	 */
	private boolean textAllCaps = true;
	/** 为true时指示条不随滑动移动, 只停在选中的标签下 */
	private boolean disableSlidingBlock = false;

	/**
	 * All of these start as dp or sp numbers and are turned into pixels in the constructor; values
	 * read from XML attributes are already in pixels and replace them.
	 */
	private int scrollOffset = 52;
	private int indicatorHeight = 8;
	/** 指示条宽度, 0 为整个标签宽 */
	private int indicatorWidth = 0;
	private int underlineHeight = 2;
	private int dividerPadding = 12;
	private int tabPadding = 24;
	private int dividerWidth = 1;

	private int tabTextSize = 15;
	private int tabTextColor = 0xFF666666;
	/**
	 * Same as the normal text color by default, so a selected tab looks different only after
	 * setSelectedTextColor.
	 */
	private int selectedTabTextColor = 0xFF666666;

	/**
	 * Last x given to scrollTo, used to skip repeated scrolls to the same place.
	 */
	private int lastScrollX = 0;

	/**
	 * 0 means no background is set on tabs.
	 */
	private int tabBackgroundResId = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Lets the tabs container stretch to the strip's width so expanded tabs fill it.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; this turns drawing back on for the indicator,
		// underline and dividers.
		setWillNotDraw(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Converted before reading attributes, so an XML value overrides the converted default
		// instead of being converted twice.
		scrollOffset = dp(scrollOffset);
		indicatorHeight = dp(indicatorHeight);
		underlineHeight = dp(underlineHeight);
		dividerPadding = dp(dividerPadding);
		tabPadding = dp(tabPadding);
		dividerWidth = dp(dividerWidth);
		// Text size is in sp and later applied as raw pixels in updateTabStyles.
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				tabTextSize, dm);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.PagerSlidingTabStrip);
			indicatorColor = a.getColor(
					R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
			underlineColor = a.getColor(
					R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
			dividerColor = a.getColor(
					R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
			indicatorHeight = a.getDimensionPixelSize(
					R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
			underlineHeight = a.getDimensionPixelSize(
					R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
			dividerPadding = a.getDimensionPixelSize(
					R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
			tabPadding = a.getDimensionPixelSize(
					R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
			tabBackgroundResId = a.getResourceId(
					R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
			shouldExpand = a.getBoolean(
					R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
			scrollOffset = a.getDimensionPixelSize(
					R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
			textAllCaps = a.getBoolean(
					R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
			disableSlidingBlock = a.getBoolean(
					R.styleable.PagerSlidingTabStrip_pstsDisableSlidingBlock,
					disableSlidingBlock);
			a.recycle();
		}

		// rectPaint draws both the indicator and the underline, changing color between them.
		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Style.FILL);

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);

		defaultTabLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		expandedTabLayoutParams = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1.0f);
	}

	/**
	 * Truncates rather than rounds: 1 dp at density 1.5 gives 1 px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * setOnPageChangeListener replaces any listener set on the pager before, so page changes must
	 * be observed through this strip's listener or added afterwards.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds all tabs from the adapter and starts both positions at the pager's current item.
	 */
	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			addTextTab(i, pager.getAdapter().getPageTitle(i));
		}
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		updateTabStyles();
	}

	/**
	 * The click only moves the pager; the selection styling follows through onPageSelected.
	 */
	private void addTextTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		// Layout params follow shouldExpand at creation; updateTabStyles sets them again.
		tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams
				: defaultTabLayoutParams);
	}

	/**
	 * Reapplies background, padding, layout params, text size, caps and color to every tab; the
	 * setters call it so a change reaches existing tabs.
	 */
	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			if (tabBackgroundResId != 0) {
				v.setBackgroundResource(tabBackgroundResId);
			}
			v.setPadding(tabPadding, 0, tabPadding, 0);
			if (shouldExpand) {
				v.setLayoutParams(expandedTabLayoutParams);
			} else {
				v.setLayoutParams(defaultTabLayoutParams);
			}
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				tab.setAllCaps(textAllCaps);
				tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
			}
		}
	}

	/**
	 * Scrolls so the target point sits scrollOffset pixels from the left edge: tab left 300,
	 * offset 50 and scrollOffset 104 give 246. The first tab at offset 0 skips the subtraction so
	 * the strip rests at 0.
	 */
	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		// Skips scrollTo when nothing moved, which is most frames while a page drags slowly.
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn in the layout editor or before tabs exist, since the tab lookups below
		// need children.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// 指示条
		rectPaint.setColor(indicatorColor);
		// With the sliding block disabled the bar stays under the selected tab; otherwise it
		// follows the page being scrolled.
		View currentTab = tabsContainer.getChildAt(disableSlidingBlock ? selectedPosition
				: currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Interpolates toward the next tab by the scroll fraction: a tab from 0 to 200 moving to
		// one from 200 to 360 at offset 0.25 gives 50 to 240.
		if (!disableSlidingBlock && currentPositionOffset > 0f
				&& currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			final float nextTabLeft = nextTab.getLeft();
			final float nextTabRight = nextTab.getRight();
			lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset)
					* lineLeft);
			lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset)
					* lineRight);
		}
		// A set indicatorWidth shrinks the bar around its center: span 0 to 200 with width 60
		// gives 70 to 130; a narrower span is left as is.
		if (indicatorWidth > 0 && lineRight - lineLeft > indicatorWidth) {
			float center = (lineLeft + lineRight) / 2;
			lineLeft = center - indicatorWidth / 2f;
			lineRight = center + indicatorWidth / 2f;
		}
		// The bar sits on the bottom edge, indicatorHeight pixels tall.
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// 底部分隔线
		rectPaint.setColor(underlineColor);
		// Spans the whole tabs container, not just the visible part, so it stays under every tab
		// while scrolling.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height,
				rectPaint);

		// 标签之间的竖线
		dividerPaint.setColor(dividerColor);
		// One divider on the right edge of every tab except the last, inset by dividerPadding top
		// and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height
					- dividerPadding, dividerPaint);
		}
	}

	/**
	 * Keeps the strip's position fields in step with the pager.
	 */
	private class PageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// Scroll target moves by the swiped fraction of the current tab's width: offset 0.5 on
			// a 200 px tab adds 100.
			scrollToChild(position, (int) (positionOffset * tabsContainer
					.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling stops, snaps the strip to the current item with no fractional offset.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only this changes which tab gets the selected text color.
			selectedPosition = position;
			updateTabStyles();
			invalidate();
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	/**
	 * Takes dp; the other size setters here also convert from dp.
	 */
	public void setIndicatorHeight(int indicatorLineHeightDp) {
		this.indicatorHeight = dp(indicatorLineHeightDp);
		invalidate();
	}

	/**
	 * Only the setter sets this; 0 keeps the full tab width.
	 */
	public void setIndicatorWidth(int indicatorWidthDp) {
		this.indicatorWidth = dp(indicatorWidthDp);
		invalidate();
	}

	public void setUnderlineColor(int underlineColor) {
		this.underlineColor = underlineColor;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightDp) {
		this.underlineHeight = dp(underlineHeightDp);
		invalidate();
	}

	/**
	 * Layout params change, so a new layout pass is requested as well as the restyle.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
		requestLayout();
	}

	public void setDisableSlidingBlock(boolean disableSlidingBlock) {
		this.disableSlidingBlock = disableSlidingBlock;
		invalidate();
	}

	/**
	 * Applies at once to all tabs; tabs not selected use this color.
	 */
	public void setTextColor(int textColor) {
		this.tabTextColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int textColor) {
		this.selectedTabTextColor = textColor;
		updateTabStyles();
	}

	/**
	 * Setting 0 stops applying a background but doesn't clear backgrounds already set.
	 */
	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}
}
