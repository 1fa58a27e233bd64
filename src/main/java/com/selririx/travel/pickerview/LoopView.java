/*
 * Wheel picker that draws a wrapping list of strings, with the selection in the middle row between
 * two lines. One float, totalScrollY, is the whole scroll state. Drags add to it directly, and
 * flings feed a decaying velocity into it through flingRunnable. When motion ends, smoothScroll
 * steps it onto a whole multiple of the row height and then requests the selection report. All
 * index arithmetic wraps with a double modulo, so negative offsets stay in range.
 */
package com.selririx.travel.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: 上下拖动或快速滑动选择一项, 首尾相接循环. 停下时对齐到最近的一项,
 * 然后通知 LoopListener.
 * 拖动和惯性滑动改变 totalScrollY; MessageHandler 收到 1000 重画, 2000 继续对齐, 3000 通知选中.
 */
public class LoopView extends View {
	static final int MSG_INVALIDATE = 1000;
	static final int MSG_SMOOTH_SCROLL = 2000;
	static final int MSG_ITEM_SELECTED = 3000;

	/**
	 * The fling loop and the snap loop are both scheduled on this handler, so cancelScroll can
	 * stop either by removing work from it.
	 */
	private MessageHandler handler;
	private GestureDetector gestureDetector;
	private LoopListener loopListener;

	/**
	 * Replaced by reference in setArrayList, so later changes to the caller's list show on the
	 * next redraw.
	 */
	private List<String> arrayList = new ArrayList<String>();
	/**
	 * The index shown in the middle while totalScrollY is 0. The selection is this plus the number
	 * of rows scrolled, wrapped.
	 */
	private int initPosition;
	/** 已滚过的距离, 向上为正 */
	private float totalScrollY;
	/** 可见的行数(奇数), 中间一行为选中 */
	private int itemsVisible = 5;
	/**
	 * Row height is this times textHeight. For example, 16sp at a scaled density of 2 gives 32px
	 * text and 64px rows.
	 */
	private float lineSpacingMultiplier = 2.0F;

	private Paint paintOuterText;
	private Paint paintCenterText;
	private Paint paintIndicator;
	/**
	 * The truncated pixel text size. It sets the row height and also places each baseline half a
	 * text height below its row's centre.
	 */
	private int textHeight;

	/** 惯性滑动的速度(像素/秒) */
	private float flingVelocity;

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs every 10 ms and moves one hundredth of the velocity per tick, so 3000 px/s
			// moves 30px on the first tick. The value is subtracted because a downward fling has a
			// positive velocityY, while upward finger motion is what raises totalScrollY.
			totalScrollY -= flingVelocity / 100F;
			// Decays by 8% per tick. Starting from 3000, it drops below 100 after about 41 ticks
			// (0.92^n < 1/30 gives n > 40.8), roughly 0.4 s, and snapping then takes over.
			flingVelocity = flingVelocity * 0.92F;
			// Below 100 px/s the loop stops rescheduling itself and starts the snap, so a fling
			// always ends aligned to a row.
			if (Math.abs(flingVelocity) < 100F) {
				handler.sendEmptyMessage(MSG_SMOOTH_SCROLL);
			} else {
				handler.sendEmptyMessage(MSG_INVALIDATE);
				handler.postDelayed(this, 10);
			}
		}
	};

	public LoopView(Context context) {
		super(context);
		initLoopView(context);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLoopView(context);
	}

	public LoopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLoopView(context);
	}

	private void initLoopView(Context context) {
		handler = new MessageHandler(this);
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// A new touch stops any fling or snap in progress, so the finger takes
						// over at the current offset.
						cancelScroll();
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// distanceY is the previous y minus the current y. Dragging up therefore
						// raises totalScrollY and brings later items to the middle.
						totalScrollY += distanceY;
						invalidate();
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Cancelling first ensures two flingRunnable loops never run at once. The
						// new velocity then replaces any old value.
						cancelScroll();
						flingVelocity = velocityY;
						handler.post(flingRunnable);
						return true;
					}
				});
		// With long-press off, a pause while holding does not stop the detector from delivering
		// later onScroll calls.
		gestureDetector.setIsLongpressEnabled(false);

		paintOuterText = new Paint();
		paintOuterText.setColor(0xffafafaf);
		paintOuterText.setAntiAlias(true);
		paintCenterText = new Paint();
		paintCenterText.setColor(0xff313131);
		paintCenterText.setAntiAlias(true);
		paintIndicator = new Paint();
		paintIndicator.setColor(0xffc5c5c5);
		paintIndicator.setAntiAlias(true);
		setTextSize(16F);
	}

	private void cancelScroll() {
		handler.removeCallbacks(flingRunnable);
		// Pending snap steps are removed too, because the snap loop keeps itself going through
		// this message.
		handler.removeMessages(MSG_SMOOTH_SCROLL);
	}

	/**
	 * 文字大小, 单位sp
	 */
	public final void setTextSize(float size) {
		// Converts sp to pixels so the text follows the user's font-scale setting.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				getResources().getDisplayMetrics());
		paintOuterText.setTextSize(px);
		paintCenterText.setTextSize(px);
		// Row height, and with it the measured height, depends on this value, hence requestLayout
		// as well as invalidate.
		textHeight = (int) px;
		requestLayout();
		invalidate();
	}

	public final void setArrayList(List<String> list) {
		arrayList = list;
		invalidate();
	}

	public final void setInitPosition(int position) {
		initPosition = position;
		// The offset is reset so the new position shows centred at once, not shifted by an earlier
		// scroll.
		totalScrollY = 0;
		invalidate();
	}

	public final void setListener(LoopListener listener) {
		loopListener = listener;
	}

	private float itemHeight() {
		return lineSpacingMultiplier * textHeight;
	}

	/**
	 * 当前停在中间的一项
	 */
	public final int getSelectedItem() {
		int size = arrayList.size();
		// With an empty list the selection reports 0 rather than dividing by zero in the modulo
		// below.
		if (size == 0) {
			return 0;
		}
		// Rounded, so half a row or more counts as the next item. With 64px rows and totalScrollY
		// 100, 100/64 ≈ 1.56 rounds to change 2.
		int change = Math.round(totalScrollY / itemHeight());
		// The double modulo keeps negative sums in range. For example, initPosition 1, change -3
		// and size 5 give (-2 % 5 + 5) % 5 = 3.
		return ((initPosition + change) % size + size) % size;
	}

	/**
	 * 对齐到最近的一项: 每次走剩余距离的一部分, 走完后通知选中.
	 */
	static void smoothScroll(LoopView loopview) {
		float itemHeight = loopview.itemHeight();
		// Java's % keeps the dividend's sign, so offset lies strictly between -itemHeight and
		// itemHeight and has the same sign as totalScrollY.
		float offset = loopview.totalScrollY % itemHeight;
		float target;
		// Heads for whichever row boundary is nearer. With 64px rows, offset 40 gives target 24
		// (forward), offset 20 gives -20 (back) and offset -40 gives -24.
		if (offset > itemHeight / 2) {
			target = itemHeight - offset;
		} else if (offset < -itemHeight / 2) {
			target = -itemHeight - offset;
		} else {
			target = -offset;
		}
		// Within a pixel, it lands exactly on the boundary, redraws and reports. This is the only
		// place that sends MSG_ITEM_SELECTED.
		if (Math.abs(target) <= 1F) {
			loopview.totalScrollY += target;
			loopview.handler.sendEmptyMessage(MSG_INVALIDATE);
			loopview.handler.sendEmptyMessage(MSG_ITEM_SELECTED);
		} else {
			// Each step covers 30% of what remains, with a minimum of 1px. For target 24 that is
			// 7.2, then about 5.04, and so on every 10 ms until within a pixel.
			float step = target * 0.3F;
			if (Math.abs(step) < 1F) {
				step = target > 0 ? 1F : -1F;
			}
			loopview.totalScrollY += step;
			loopview.handler.sendEmptyMessage(MSG_INVALIDATE);
			loopview.handler.sendEmptyMessageDelayed(MSG_SMOOTH_SCROLL, 10);
		}
	}

	void itemSelected() {
		if (loopListener != null) {
			// getSelectedItem is read after the snap has finished, so the reported index matches
			// the centred row.
			loopListener.onItemSelect(getSelectedItem());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Requests room for itemsVisible rows. resolveSize lets an exact or at-most spec from the
		// parent override that height.
		int height = (int) (itemHeight() * itemsVisible);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = arrayList.size();
		// Nothing is drawn for an empty list, not even the indicator lines, which also keeps the
		// modulo below from dividing by zero.
		if (size == 0) {
			return;
		}
		float itemHeight = itemHeight();
		float centerY = getHeight() / 2F;
		// Truncated toward zero, unlike the rounding in getSelectedItem. itemOffset carries the
		// remainder, so rows still land at the right height.
		int change = (int) (totalScrollY / itemHeight);
		float itemOffset = totalScrollY % itemHeight;
		int half = itemsVisible / 2;
		// One extra row is drawn above and below the visible ones, so rows sliding in at the edges
		// are not blank. With 5 visible rows, k runs from -3 to 3.
		for (int k = -half - 1; k <= half + 1; k++) {
			int index = ((initPosition + change + k) % size + size) % size;
			// Row k sits k rows from the centre, shifted up by the partial scroll. With itemOffset
			// 20 and 64px rows, the k=0 row is 20px above centre.
			float y = centerY + k * itemHeight - itemOffset;
			String text = arrayList.get(index);
			// The dark paint goes to whichever row lies within half a row of the centre. The
			// highlight therefore follows the drag, not the rounded selection.
			boolean center = Math.abs(y - centerY) < itemHeight / 2;
			Paint paint = center ? paintCenterText : paintOuterText;
			float x = (getWidth() - paint.measureText(text)) / 2F;
			// The baseline sits half a text height below the row centre, so the glyphs look
			// vertically centred.
			canvas.drawText(text, x, y + textHeight / 2F, paint);
		}
		// The two lines mark the top and bottom edges of the centre row.
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2,
				paintIndicator);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2,
				paintIndicator);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The method always returns true, so the view keeps receiving the rest of the gesture.
		boolean consumed = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// On release, if the detector did not handle the event, no fling has started, so snap
		// here. After a fling, the fling loop starts the snap itself once it slows down.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& !consumed) {
			handler.sendEmptyMessage(MSG_SMOOTH_SCROLL);
		}
		return true;
	}
}
