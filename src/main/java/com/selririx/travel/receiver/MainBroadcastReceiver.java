/*
 * Handles system broadcasts. A connectivity change is passed to every EventHandler in a static
 * list, which MainService joins on create and leaves on destroy. Shutdown stops MainService, and a
 * package-added broadcast only logs the package name. Any other action starts MainService.
 */
package com.selririx.travel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.selririx.travel.service.MainService;

import java.util.ArrayList;

public class MainBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Shared static list that onReceive iterates, so it must not be changed during that loop.
	 */
	public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();
	public static final String BOOT_COMPLETED_ACTION = "com.selririx.travel.action.BOOT_COMPLETED";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		Log.d("MainBroadcastReceiver", "action = " + action);
		
		if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (mListeners.size() > 0) {
				for (EventHandler handler: mListeners) {
					handler.onNetChange();
				}
			}
		} else if (intent.getAction().equals(
				Intent.ACTION_SHUTDOWN)) {
			Log.d("MainBroadcastReceiver", "System shutdown, stopping service.");
			
			Intent startServiceIntent = new Intent(context, MainService.class);
			context.stopService(startServiceIntent);
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// Drops the first eight characters of the data string, so "package:com.x" gives
			// "com.x".
			String packageName = intent.getDataString().substring(8);
			Log.d("Result", "packageName:" + packageName);
		}else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
		}else {
			
			// Any action not matched above lands here; MainService's onStartCommand ignores the
			// intent it is given, so the action set here does not change what it does.
			Intent startServiceIntent = new Intent(context, MainService.class);
			startServiceIntent.setAction(BOOT_COMPLETED_ACTION);
			context.startService(startServiceIntent);
		}
	}
	public static interface EventHandler{
		public void onNetChange();
	}
}
