/*
 * Draws the ImageView's picture clipped to the largest circle centred in the view; every
 * constructor forces centre-crop so the picture covers that circle.
 */
package com.selririx.travel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 图片按中心裁剪, 只画出控件内切圆的部分.
 */
public class CircularImage extends ImageView {
	private Path mClipPath = new Path();

	public CircularImage(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Rebuilt on each draw so a resized view gets a fitting circle; a 100 by 60 view gets
		// radius 30.
		mClipPath.reset();
		mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f,
				Path.Direction.CW);
		// Save and restore keep the clip from affecting anything drawn later on this canvas.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
