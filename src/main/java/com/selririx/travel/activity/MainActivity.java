/*
 * Hosts four tab fragments in one container and keeps the title bar's buttons in step with the
 * selected tab, switching tabs by hiding and showing fragments rather than replacing them.
 * onCreate binds views and listeners, starts MainService with a login action, and 3 seconds later
 * reports an app start to the server with the user id and subscriber id; onDestroy reports an app
 * finish the same way. The selected tab index lives in mIndex, which onResume reapplies and the
 * saved-instance bundle carries across recreation. A static instance reference lets other code
 * reach this activity to log out, restart or show the offline dialog.
 */
package com.selririx.travel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selririx.travel.Engine;
import com.selririx.travel.MyApplication;
import com.selririx.travel.R;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.fragment.ChatListFragment;
import com.selririx.travel.fragment.HomeFragment;
import com.selririx.travel.fragment.MeFragment;
import com.selririx.travel.fragment.ShaichangFragment;
import com.selririx.travel.manager.ConversationManager;
import com.selririx.travel.manager.MessageManager;
import com.selririx.travel.manager.NoticeManager;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.service.MainService;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.NetUtil;
import com.selririx.travel.utils.PreferenceUtil;
import com.selririx.travel.utils.StringUtil;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.view.MyTabWidget;
import com.selririx.travel.vo.Common;
import com.selririx.travel.vo.RequestVo;

import java.io.File;
import java.util.HashMap;

/**
 * The activity is its own tab listener and click listener, so tab switches go to onTabSelected and
 * button taps to onClick.
 */
public class MainActivity extends FragmentActivity implements MyTabWidget.OnTabSelectedListener, GlobalConstant,View.OnClickListener {

	/**
	 * Set in init; onTabSelected needs it, so init must run before any tab is selected.
	 */
	private FragmentManager mFragmentManager;
	
	/**
	 * 首页
	 */
	private HomeFragment mHomeFragment;
	/**
	 * 晒场
	 */
	private ShaichangFragment mShaichangFragment;
	/**
	 * 聊天
	 */
	private ChatListFragment mChatListFragment;
	/**
	 * 更多设置
	 */
	private MeFragment mMeFragment;
	
	public static final int REQUSET =1;
	private LinearLayout ll_notice,ll_follow,llRelease;
	/** 首页按钮 */
	public MyTabWidget mTabWidget;

	/**
	 * Read only when the title bar is made visible; if false, the badge keeps whatever visibility
	 * it already had.
	 */
	public static boolean hasNewPublish = false;//是否有新发布的帖子
	
	/**
	 * Assigned in init during onCreate, so getInstance returns null until the first MainActivity
	 * is created.
	 */
	private static MainActivity instance = null;
	private TextView titleView;
	private TextView tvTitleLeft,tvTitleRight;
	public ImageView iv_set,iv_edit;
	public CircularImage user_img;
	private LinearLayout login_register;
	private TextView login_txt;
	private ImageView ivTipsCircle;
	private LocationClient mLocationClient;
	Engine engine;
	/** 标记提示 */
	public TextView tvcontract,tvcustomservice;
	/**当前选择的Tab索引*/
	private int mIndex = Constant.defaultIndex;
	public ImageView badge_setting;
	private NotificationManager notiManager;
	private Dialog dialog;
	private String uri;
	private DisplayUnreadTagBroadcastReciver mBroadcastReciver;
	private String isLogin;
	private TelephonyManager mTelephonyMgr;
	/**
	 * Read once in onCreate and sent as the IMSI parameter by both the start and finish reports.
	 */
	private String imsi;
	
	/**
	 * Uses the external storage path when CommUtil returns a non-empty one, otherwise the app's
	 * internal cache directory; for example, a path of /mnt/sdcard gives
	 * /mnt/sdcard/travel/Cache/. mkdirs also creates missing parent folders, and its result is
	 * ignored, so an existing folder is not an error.
	 */
	static void buildCachePath(Activity context) {

		String temp = CommUtil.getSDPath();
		if (StringUtil.isNotEmpty(temp)) {
			temp += "/travel/Cache/";
		} else {
			temp = context.getCacheDir() + "/travel/Cache/";
		}
		File f = new File(temp);
		f.mkdirs();
	}
	
	/**
	 * Built when the activity is constructed on the main thread, so posted runnables run there
	 * too, which is where the AsyncTask is started.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ShareSDK.initSDK(this);
		engine=Engine.getInstance();
		mTelephonyMgr=(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);

		notiManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
		// init must come first, because initEvents attaches listeners to the views that init looks
		// up.
		init();
		initEvents();
		// Runs on every onCreate; starting a service that is already running delivers another
		// start command to it rather than creating a second instance.
		Intent mService = new Intent(this,MainService.class);
		mService.setAction("campusgang.LOGIN");
		startService(mService);
		
		imsi = mTelephonyMgr.getSubscriberId();	
		// The app-started report waits 3000 ms after creation.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new MyAppStartAsynic().execute();
			}
		}, 3000);
	}
	/**
	 * 获取当前位置
	 */
	public void getLocation() {
		// Reuses the LocationClient held by the application, so the options set here apply to
		// every user of that client; since onResume calls this, start is called again on each
		// resume.
		mLocationClient = ((MyApplication)getApplication()).mLocationClient;
		InitLocation();
		mLocationClient.start();
	}
	/**
	 * 初始化定位参数配置
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 设置返回的坐标类型为gcj02
		// A non-zero scan span makes the client request a location every 5 seconds instead of
		// once.
		int span = 5000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);// 设置定位参数
		}

	public static MainActivity getInstance(){
		return instance;
	}
	
	/**
	 * 标题栏是否可见
	 */
	public void setTitleBarWhetherVisible(Boolean flag){
		if(flag){
			iv_edit.setVisibility(View.VISIBLE);
			llRelease.setVisibility(View.VISIBLE);
			if(hasNewPublish){
				badge_setting.setVisibility(View.VISIBLE);
			}
		}else{
			iv_edit.setVisibility(View.GONE);
			llRelease.setVisibility(View.GONE);
			badge_setting.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches the views that the other methods use without null checks, and publishes this activity
	 * as the static instance.
	 */
	private void init() {
		instance = this;
		buildCachePath(this);
		mFragmentManager = getSupportFragmentManager();
		mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
		tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
		titleView = (TextView) findViewById(R.id.title_view);
		llRelease = (LinearLayout) findViewById(R.id.ll_release);
		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		badge_setting = (ImageView) findViewById(R.id.badge_setting);
		tvcustomservice = (TextView) findViewById(R.id.tvcustomservice);
		tvcontract = (TextView) findViewById(R.id.tvcontract);
	}

	private void initEvents() {
		mTabWidget.setOnTabSelectedListener(this);
		llRelease.setOnClickListener(this);
		tvcontract.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onRestoreInstanceState runs before onResume, so a restored tab index takes effect here;
		// setTabsDisplay then marks the same index in the tab bar.
		getLocation();
		onTabSelected(mIndex);
		mTabWidget.setTabsDisplay(this, mIndex);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		new MyAppFinishAsynic().execute();
	}
	
	/**
	 * Each fragment is created and added only the first time its tab is chosen, then kept and only
	 * shown or hidden, so its state survives switching. For example, picking index 2 for the first
	 * time adds a new ChatListFragment, sets the title to the message string, shows tvcontract and
	 * hides the other two title buttons.
	 */
	@Override
	public void onTabSelected(int index) {
		// 当前要显示的Fragment
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Hiding every existing fragment first leaves only the chosen one visible once the
		// transaction commits.
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragment();
				transaction.add(R.id.center_layout, mHomeFragment);
			} else {
				transaction.show(mHomeFragment);
			}
			titleView.setText(R.string.string_home);
			llRelease.setVisibility(View.GONE);
			tvcontract.setVisibility(View.GONE);
			tvcustomservice.setVisibility(View.VISIBLE);
			break;
		case 1:
			if (mShaichangFragment == null) {
				mShaichangFragment = new ShaichangFragment();
				transaction.add(R.id.center_layout, mShaichangFragment);
			} else {
				transaction.show(mShaichangFragment);
			}
			titleView.setText(R.string.string_shaichang);
			llRelease.setVisibility(View.VISIBLE);
			tvcontract.setVisibility(View.GONE);
			tvcustomservice.setVisibility(View.GONE);
			break;
		case 2:
			if (mChatListFragment == null) {
				mChatListFragment = new ChatListFragment();
				transaction.add(R.id.center_layout, mChatListFragment);
			} else {
				transaction.show(mChatListFragment);
			}
			titleView.setText(R.string.string_message);
			llRelease.setVisibility(View.GONE);
			tvcontract.setVisibility(View.VISIBLE);
			tvcustomservice.setVisibility(View.GONE);
			break;
		case 3:
			if (mMeFragment == null) {
				mMeFragment = new MeFragment();
				transaction.add(R.id.center_layout, mMeFragment);
			} else {
				transaction.show(mMeFragment);
			}
			titleView.setText(R.string.string_me);
			llRelease.setVisibility(View.GONE);
			tvcontract.setVisibility(View.GONE);
			tvcustomservice.setVisibility(View.GONE);
			break;

		// An unknown index leaves every fragment hidden and the title unchanged, yet it is still
		// stored in mIndex.
		default:
			break;
		}
		mIndex = index;
		// Unlike commit, commitAllowingStateLoss does not throw when it runs after the state has
		// been saved; the cost is that such a change can be lost if the activity is recreated.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (mHomeFragment != null) transaction.hide(mHomeFragment);
		if (mChatListFragment != null) transaction.hide(mChatListFragment);
		if (mShaichangFragment != null) transaction.hide(mShaichangFragment); 
		if (mMeFragment != null) transaction.hide(mMeFragment);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 记录当前的Tab下标
		outState.putInt("index", mIndex);		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The key must match the one used in onSaveInstanceState; the value is applied in
		// onResume.
		mIndex = savedInstanceState.getInt("index");
	}
		
	private class DisplayUnreadTagBroadcastReciver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not finish the activity; the task moves behind other apps, so this instance
		// and its fragments stay alive. Other keys are passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
	   }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// ll_release opens PublishBBSActivity with type "0", and tvcontract opens
		// ContactsActivity; other ids do nothing.
		switch (v.getId()) {
		case R.id.ll_release:		//个人发布
			Intent intent = new Intent(this, PublishBBSActivity.class);
			intent.putExtra("type", "0");
			startActivity(intent);
			break;
		case R.id.tvcontract:
			startActivity(new Intent(this,ContactsActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @方法描述 销毁自己
     */
	public void destorySelf(Boolean exitApp, Context context) {
		MessageManager.messageManager = null;
		NoticeManager.noticeManager = null;
		ConversationManager.conversationManager = null;
		final Intent mIntentService = new Intent(this, MainService.class);
		stopService(mIntentService);

		PreferenceUtil.setPrefInt(this, "user_info", Context.MODE_PRIVATE, "unreadGoodBuyOld", 0);
		PreferenceUtil.setPrefInt(this, "user_info", Context.MODE_PRIVATE, "unreadGoodsSellOld", 0);
		PreferenceUtil.setPrefInt(this, "user_info", Context.MODE_PRIVATE, "unreadGoodBuy", 0);
		PreferenceUtil.setPrefInt(this, "user_info", Context.MODE_PRIVATE, "unreadGoodsSell", 0);
		engine.exitLogin(this);
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		// With CLEAR_TOP, if the launch activity is already in the task, the activities above it
		// are closed instead of a new copy being stacked on top.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	/*
	 * @方法描述 账号在别处登录时停止服务并弹出下线通知
     */
	public void exitWithoutRestart(Boolean exitApp, Context context) {
		MessageManager.messageManager = null;
		NoticeManager.noticeManager = null;
		ConversationManager.conversationManager = null;
		final Intent mIntentService = new Intent(this, MainService.class);
		stopService(mIntentService);
		String title = "您的嘟嘟出游账号在别处登录，如果不是您自己登录，请重新登录找回密码，或联系客服!";
		showMyDialog(context, title);
	}

	private void showMyDialog(Context context,String title){
		AlertDialog dlg = new AlertDialog.Builder(context).create();

		dlg.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		// The dialog must be shown before its window content is replaced, because AlertDialog
		// installs its own layout when it is first shown, which would otherwise override the
		// custom one.
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,layout_dialog_appupdate.xml文件中定义view内容
		window.setContentView(R.layout.layout_dialog_appupdate);
		Button btn_cancel = (Button)window. findViewById(R.id.btnCancle);
		btn_cancel.setText("退出");
		Button btn_isok = (Button)window.findViewById(R.id.btnSure);
		btn_isok.setText("重新登录");
		TextView alert_message = (TextView)window. findViewById(R.id.tvToast);
		alert_message.setVisibility(View.VISIBLE);
		String text ="<font color=\"#4d4f59\">"+"下线通知："+"</font>";
		TextView titlezf = (TextView)window. findViewById(R.id.tv_update);;
		titlezf.setText(Html.fromHtml(text));
		String toast = "<font color=\"#71bb44\">"+title+"</font>";
		alert_message.setText(Html.fromHtml(toast));

		// "Re-login" opens LoginActivity.
		btn_isok.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,LoginActivity.class));
			}
		});
		
		// "Exit" runs Restart, which logs out and relaunches the app, then cancels the dialog.
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Restart(true, context);
				dlg.cancel();
			}
		});
	}

	/*
	 * @方法描述 重新开始自己相当于重启应用
     */
	public void Restart(Boolean exitApp, Context context) {
		engine.exitLogin(this);
		notiManager.cancelAll();
		clearUnReadMsg();
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage( getBaseContext().getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	/**
	 * Goes through the static instance rather than this; indices 0 to 3 are the four tabs handled
	 * in onTabSelected.
	 */
	public void clearUnReadMsg(){
		MainActivity.getInstance().mTabWidget.setIndicateDisplay(this, 0, false);
		MainActivity.getInstance().mTabWidget.setIndicateDisplay(this, 1, false);
		MainActivity.getInstance().mTabWidget.setIndicateDisplay(this, 2, false);
		MainActivity.getInstance().mTabWidget.setIndicateDisplay(this, 3, false);
	}
	
	/**
	 * Posts to common/appFinished from a background thread; userId is added only when non-null and
	 * non-empty, while IMSI is always put, even if it is null.
	 */
	class MyAppFinishAsynic extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			RequestVo vo = new RequestVo();
			vo.requestUrl = "common/appFinished";
			vo.context = MainActivity.this;
			vo.jsonParser = new CommonParser();
			vo.requestDataMap = new HashMap<String, String>();
			String userId = engine.getUserId(MainActivity.this);
			if (userId!=null && !userId.equals("")) {
				vo.requestDataMap.put("userId", userId);
			}
			vo.requestDataMap.put("IMSI", imsi);
			Object object = NetUtil.post(vo, MainActivity.this);
			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result or one that is not a Common is ignored.
			if (result != null) {
				if (result instanceof Common) {
					Common common = (Common) result;
					if (common.getAck().equals("200")) {
					} 
				} 
			}
		}
	}
	
	/**
	 * Same request as MyAppFinishAsynic but sent to common/appStarted, run 3 seconds after
	 * onCreate.
	 */
	class MyAppStartAsynic extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			RequestVo vo = new RequestVo();
			vo.requestUrl = "common/appStarted";
			vo.context = MainActivity.this;
			vo.jsonParser = new CommonParser();
			vo.requestDataMap = new HashMap<String, String>();
			String userId = engine.getUserId(MainActivity.this);
			if (userId!=null && !userId.equals("")) {
				vo.requestDataMap.put("userId", userId);
			}
			vo.requestDataMap.put("IMSI", imsi);
			Object object = NetUtil.post(vo, MainActivity.this);
			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result instanceof Common) {
					Common common = (Common) result;
					if (common.getAck().equals("200")) {
					} 
				} 
			}
		}
	}
}
