/*
 * Runs once each time the process starts. It sets up the shared image loader with memory and disk
 * caching, resolves a device identifier into the static imei field, and creates a location client.
 * The client's listener copies each fix into the static latitude and lontitude strings and saves
 * the city through Engine. The client is only created and given the listener here; starting it is
 * up to other code that holds mLocationClient.
 */
package com.selririx.travel;

import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

/**
 * 类名：MyApplication
 * 功能：初始化图片加载器和定位；保存当前经纬度、设备号。
 */
public class MyApplication extends Application {

	/** "1" 表示测试版 */
	public static String test = "0";
	/** 设备号，作为聊天登录的资源名 */
	public static String imei;
	/** 当前纬度、经度（定位成功前为 "0.000000"） */
	public static String latitude = "0.000000";
	public static String lontitude = "0.000000";

	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader();
		imei = readImei();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Tries the telephony device ID first, then the secure Android ID, then the literal "android",
	 * so the result is never null.
	 */
	private String readImei() {
		String id = null;
		try {
			id = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// 新系统不允许普通应用读取 IMEI
		}
		if (id == null) {
			id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id != null ? id : "android";
	}

	/**
	 * 定位结果：保存经纬度和所在城市
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// Locale.US keeps the dot as the decimal separator, and "%f" prints six decimals:
			// 31.2304 becomes "31.230400", the same shape as the initial "0.000000".
			latitude = String.format(Locale.US, "%f", location.getLatitude());
			lontitude = String.format(Locale.US, "%f", location.getLongitude());
			// A fix without a city leaves the previously saved city unchanged.
			if (location.getCity() != null) {
				Engine.getInstance().setLocationCity(MyApplication.this, location.getCity());
			}
		}
	}
}
