/*
 * An ImageView subclass that only forwards the two standard constructors and adds no behavior; the
 * two-argument one lets layouts inflate it.
 */
package com.selririx.travel.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放拖动的图片控件; 动画(Animation, FlingAnimation)按时间更新它.
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
