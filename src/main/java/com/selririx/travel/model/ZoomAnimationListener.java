package com.selririx.travel.model;

/**   
 * <pre>项目名称：SelriRix-Android 
 * 类名称：ZoomAnimationListener 
 * 类描述：  放大动画监听器 
 * </pre>
 */
public interface ZoomAnimationListener {
	/**
	 * 
	 * @param scale 放大比例
	 * @param x 上一个view的x坐标
	 * @param y 上一个view的y坐标
	 */
	void onZoom(float scale, float x, float y);

	/**
	 * Signals the end of the zoom animation.
	 */
	void onComplete();

}
