/*
 * Keeps the logged-in user's session in one private SharedPreferences file named by
 * GlobalConstant.USER_INFO. Every getter reads a key with a null, false or 0 default. Every setter
 * writes its key with a synchronous commit, so the value is on disk before the call returns. The
 * singleton holds no state of its own: each call takes a Context and reopens the same preferences.
 * A session counts as logged in only once both setUserId and setLoginToken have run; exitLogin
 * undoes that and also turns auto-login off.
 */
package com.selririx.travel;

import android.content.Context;
import android.content.SharedPreferences;

import com.selririx.travel.constant.GlobalConstant;

/**
 * 类名：Engine
 * 功能：当前登录用户的会话信息（保存在 SharedPreferences "user_info" 中）
 */
public class Engine {

	private static Engine instance;

	private Engine() {
	}

	/**
	 * Lazily creates the single instance; synchronized so that two threads calling for the first
	 * time cannot each build one.
	 */
	public static synchronized Engine getInstance() {
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	private SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(GlobalConstant.USER_INFO, Context.MODE_PRIVATE);
	}

	/**
	 * 是否已登录：用户ID和token都已保存
	 */
	public boolean isLogined(Context context) {
		// Both keys are required, so this returns false after setUserId alone, or after exitLogin
		// has removed them.
		return getUserId(context) != null && getToken(context) != null;
	}

	/**
	 * 退出登录：清除用户ID、token及自动登录
	 */
	public void exitLogin(Context context) {
		// The expiry is removed together with the token. Auto-login is written as false rather
		// than removed, so isAutoLogin reads false afterwards. Nickname, head image, city and user
		// type are kept.
		getPrefs(context).edit().remove(GlobalConstant.USER_ID).remove(GlobalConstant.TOKEN)
				.remove(GlobalConstant.TOKEN_EXPIRE).putBoolean(GlobalConstant.AUTO_LOGIN, false).commit();
	}

	public String getUserId(Context context) {
		return getPrefs(context).getString(GlobalConstant.USER_ID, null);
	}

	public void setUserId(Context context, String userId) {
		getPrefs(context).edit().putString(GlobalConstant.USER_ID, userId).commit();
	}

	public String getToken(Context context) {
		return getPrefs(context).getString(GlobalConstant.TOKEN, null);
	}

	/**
	 * 保存token及其有效期
	 */
	public void setLoginToken(Context context, String token, String tokenExpires) {
		// Token and expiry go in one commit, so they are never saved apart from each other.
		getPrefs(context).edit().putString(GlobalConstant.TOKEN, token)
				.putString(GlobalConstant.TOKEN_EXPIRE, tokenExpires).commit();
	}

	public void setUserType(Context context, int userType) {
		getPrefs(context).edit().putInt(GlobalConstant.USER_TYPE, userType).commit();
	}

	public boolean isAutoLogin(Context context) {
		return getPrefs(context).getBoolean(GlobalConstant.AUTO_LOGIN, false);
	}

	public void setAutoLogin(Context context, boolean autoLogin) {
		getPrefs(context).edit().putBoolean(GlobalConstant.AUTO_LOGIN, autoLogin).commit();
	}

	public String getNickname(Context context) {
		return getPrefs(context).getString(GlobalConstant.NICK_NAME, null);
	}

	public void setNickname(Context context, String nickname) {
		getPrefs(context).edit().putString(GlobalConstant.NICK_NAME, nickname).commit();
	}

	public String getHeadImg(Context context) {
		return getPrefs(context).getString(GlobalConstant.USER_HEADIMG, null);
	}

	/**
	 * 定位所在城市
	 */
	public String getLocationCity(Context context) {
		return getPrefs(context).getString(GlobalConstant.USER_LOCATION_CITY, null);
	}

	public void setLocationCity(Context context, String city) {
		getPrefs(context).edit().putString(GlobalConstant.USER_LOCATION_CITY, city).commit();
	}

	/**
	 * 上次提示更新的时间（秒）
	 */
	public int getUpdateNoticeTime(Context context) {
		// Returns 0 when no time has been saved yet.
		return getPrefs(context).getInt(GlobalConstant.UPDATE_NOTICE_TIME, 0);
	}

	public void setUpdateNoticeTime(Context context, int time) {
		getPrefs(context).edit().putInt(GlobalConstant.UPDATE_NOTICE_TIME, time).commit();
	}

	public void setUpdateNoticeTag(Context context, int tag) {
		getPrefs(context).edit().putInt(GlobalConstant.UPDATE_NOTICE_TAG, tag).commit();
	}
}
