/*
 * Adds nothing of its own: the constructor hands both millisecond values to
 * android.os.CountDownTimer, and subclasses supply onTick and onFinish.
 */
package com.selririx.travel.utils;

/**
 * 类名：CountDownTimer
 * 功能：倒计时，用法同 android.os.CountDownTimer：start() 后每隔 countDownInterval 回调
 * onTick(剩余毫秒)，到时回调 onFinish()；cancel() 取消。
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
}
