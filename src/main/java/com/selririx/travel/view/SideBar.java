/*
 * Draws the index letters A to Z and # in equal vertical slots and, while touched, highlights the
 * letter under the finger and reports it once per change to the listener. The highlighted index
 * lives in choose, set by touch handling and read by onDraw; lifting or cancelling clears it and
 * the tinted background.
 */
package com.selririx.travel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条 A-Z,#. 手指按下或滑过某个字母时回调该字母.
 */
public class SideBar extends View {
	/**
	 * Slot order; the touched index is the position in this array.
	 */
	private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no letter is highlighted.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division: height 540 gives 20 px slots; leftover pixels stay empty at the
		// bottom.
		int singleHeight = height / letters.length;
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				12, getResources().getDisplayMetrics());

		for (int i = 0; i < letters.length; i++) {
			// Style is set anew for each letter because paint.reset at the loop's end clears it,
			// which also drops the highlight after the chosen letter.
			paint.setColor(Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			// Centers the letter horizontally by its measured width.
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits at the bottom of the letter's slot: slot 0 at 20, slot 1 at 40.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// Maps y to a slot by fraction of height: y 100 on a 540 px bar gives 100 / 540 * 27 = 5,
		// so "F".
		final int touchedIndex = (int) (y / getHeight() * letters.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			break;
		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// Reports only when the slot changes, and ignores touches above or below the bar.
			if (oldChoose != touchedIndex && touchedIndex >= 0 && touchedIndex < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[touchedIndex]);
				}
				choose = touchedIndex;
				invalidate();
			}
			break;
		}
		// Consumes every event so the gesture stays with the bar.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
