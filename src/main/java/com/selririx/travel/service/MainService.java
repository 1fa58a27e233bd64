/*
 * Sticky background service that keeps the chat connection logged in, using credentials saved in
 * the "user_info" preferences, and turns incoming messages into status-bar notifications. Each
 * login runs on one worker thread that builds a fresh SmackImpl; the result is posted to the
 * main-thread handler, which updates mConnectedState and informs an optional
 * IConnectionStatusCallback. A failure schedules a RECONNECT_ALARM broadcast, and its receiver
 * logs in again only while DISCONNECTED, with the delay doubling from 3 seconds up to a cap of 10.
 * Connectivity broadcasts and a 30-second repeating runnable also drive reconnects.
 */
package com.selririx.travel.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.activity.ChatActivity;
import com.selririx.travel.activity.MainActivity;
import com.selririx.travel.activity.MulChatActivity;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.manager.ConversationManager;
import com.selririx.travel.manager.MessageManager;
import com.selririx.travel.manager.NoticeManager;
import com.selririx.travel.receiver.MainBroadcastReceiver;
import com.selririx.travel.smack.SmackImpl;
import com.selririx.travel.utils.NetUtil;
import com.selririx.travel.utils.PreferenceUtil;
import com.selririx.travel.utils.Utils;
import com.selririx.travel.vo.Friend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保持用户登录状态，并设置接受消息和登录失败交互广播,连接聊天服务器
 * 
 * 
 */
public class MainService extends Service implements GlobalConstant, MainBroadcastReceiver.EventHandler {
	/**
	 * Reason strings for connectionFailed and the callback; LOGOUT is the one reason that cancels
	 * the reconnect alarm without reporting or rescheduling.
	 */
	public static final String LOGIN_FAILED = "login failed";

	public static final String PONG_TIMEOUT = "pong timeout";

	public static final String LOGOUT = "logout";

	public static final String NETWORK_ERROR = "network error";

	/**
	 * State codes kept in mConnectedState and sent to the callback; the alarm receiver logs in
	 * only when the state is DISCONNECTED.
	 */
	public static final int DISCONNECTED = -1;

	public static final int CONNECTED = 0;

	public static final int CONNECTING = 1;

	/**
	 * Action of the private broadcast fired by the reconnect alarm; mAlarmIntent, mPAlarmIntent
	 * and the registered receiver all use it.
	 */
	private static final String RECONNECT_ALARM = "com.ddjiadao.RECONNECT_ALARM";

	/**
	 * Delays are in seconds: the first retry waits 3, each failure doubles the next wait, and
	 * RECONNECT_MAXIMUM caps it at 10.
	 */
	private static final int RECONNECT_AFTER = 3;

	private static final int RECONNECT_MAXIMUM = 10 * 1;
	
	private final static int RESTARTWHENCLICK=100;   //应用帐号在别处登录请求重登录

	/**
	 * Set in onCreate; every notify and cancel in this class goes through it, so those calls need
	 * onCreate to have run first.
	 */
	public static  NotificationManager mNotificationManager;

	/**
	 * Per-sender count of posted notifications, keyed by the sender id string; setNotification
	 * increments it and shows it as the notification number once it is above one.
	 */
	private Map<String, Integer> mNotificationCount = new HashMap<String, Integer>(2);

	private ActivityManager mActivityManager;
	
	/**
	 * Null until the first login attempt; each attempt replaces it with a new instance.
	 */
	private SmackImpl mSmackable;

	/**
	 * Non-null while a login thread runs. doLogin refuses to start a second thread, and both the
	 * thread's finally block and logout clear this field.
	 */
	private Thread mConnectingThread;

	/**
	 * Both handlers are created with the service on the main thread, so posted work runs there:
	 * mMainHandler carries login results and notifications, and reconnHandler carries the
	 * 30-second retry loop.
	 */
	private Handler mMainHandler = new Handler();
	private Handler reconnHandler=new Handler();
	private IConnectionStatusCallback mConnectionStatusCallback;

	private int mConnectedState = DISCONNECTED;

	/**
	 * Seconds until the next alarm; connectionFailed doubles it and connectionScuessed resets it
	 * to RECONNECT_AFTER.
	 */
	private int mReconnectTimeout = RECONNECT_AFTER;

	/**
	 * When true and a callback is registered, connectionFailed stops after reporting and schedules
	 * no reconnect.
	 */
	private boolean mIsFirstLoginAction;
	private Notification mNotification;
	private Intent mNotificationIntent;
	/**
	 * Id of the last chat notification posted, which is the sender id parsed as an int; onDestroy
	 * cancels only this one.
	 */
	private int notifyId;
	protected PowerManager.WakeLock mWakeLock;
	/**
	 * Built once in onCreate with FLAG_UPDATE_CURRENT, so every set and cancel targets the same
	 * alarm, and setting it again replaces the pending alarm instead of adding one.
	 */
	private PendingIntent mPAlarmIntent;
	private Intent mAlarmIntent = new Intent(RECONNECT_ALARM);
	private BroadcastReceiver mAlarmReceiver = new ReconnectAlarmReceiver();

	/**
	 * getService hands bound clients the service instance itself.
	 */
	private IBinder mBinder = new MainBinder();

	/**
	 * Only one callback is kept; registering another replaces the previous one.
	 */
	public void registerConnectionStatusCallback(IConnectionStatusCallback cb) {
		mConnectionStatusCallback = cb;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * Returning true makes the system call onRebind instead of onBind when clients bind again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	/**
	 * Used by conflictOnBackgroud: when MainActivity has an instance, it is closed without
	 * restart.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (RESTARTWHENCLICK) {
			case RESTARTWHENCLICK:
				if(MainActivity.getInstance()!=null){
					MainActivity.getInstance().exitWithoutRestart(false,MainActivity.getInstance());
				}
				break;
			}
		}
	};
	/**
	 * Service auto restart
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	
		// If auto-login is on and the user is not logged in, try the saved credentials and start
		// the 30-second retry loop; if auto-login is on and the user is logged in, only ping the
		// server.
		if (Engine.getInstance().isAutoLogin(this)&&!isAuthenticated()) {
			String account=PreferenceUtil.getPrefString(MainService.this, 
					"user_info", Context.MODE_PRIVATE, "user_id", null);
			String password=PreferenceUtil.getPrefString(MainService.this, 
					"user_info", Context.MODE_PRIVATE, "user_pwd", null);
			if(!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(password)){
				doLogin(account,password);
			}
	
			// Posted even when credentials are missing; each run of pushRunnable posts itself
			// again 30 seconds later.
			reconnHandler.postDelayed(pushRunnable, 30*1000);
		}else if(Engine.getInstance().isAutoLogin(this)&&isAuthenticated()){
			if(mSmackable!=null)mSmackable.sendSvrPing();
		}

		 // START_STICKY asks the system to recreate the service after it is killed; the intent is
		 // never read, so a restart with a null intent runs the same checks.
		 return START_STICKY;
	}

	/**
	 * Compares the package of the top activity in the most recent task with this app's package;
	 * mActivityManager is set only in onCreate.
	 */
	public boolean isAppOnForeground() {
		List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(1);
		return taskInfos.size() > 0
				&& TextUtils.equals(getPackageName(), taskInfos.get(0).topActivity.getPackageName());
	}
	
	public void disconnXmpp(){
		if(mSmackable!=null){
			mSmackable.logout();
    	}
	}

	/**
	 * Matches the exact class name, so when MulChatActivity is on top this returns false and group
	 * notifications still appear.
	 */
	public boolean isChatActivityOnForeground() {
		List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(1);
		return taskInfos.size() > 0
				&& TextUtils.equals(ChatActivity.class.getName(), taskInfos.get(0).topActivity.getClassName());
	}

	/**
	 * False when no login has been attempted yet.
	 */
	public boolean isAuthenticated() {
		return mSmackable != null ? mSmackable.isAuthenticated() : false;
	}
	/**
	 * Once first posted, it repeats every 30 seconds until it is removed from reconnHandler.
	 */
	Runnable pushRunnable=new Runnable() {
		@Override
		public void run() {
			synchronized (this) {
				doReconn();
			    reconnHandler.postDelayed(pushRunnable, 30*1000);	
			}
		}
	};
	
	/**
	 * Reuses the network-change path: with no network it reports NETWORK_ERROR; otherwise, since
	 * the user is not authenticated, it sets the reconnect alarm.
	 */
	public void doReconn(){
		if (Engine.getInstance().isAutoLogin(this)&&!isAuthenticated()) {
			onNetChange();
		}
	}
	
	/**
	 * The message is dropped when no connection object exists yet.
	 */
	public void sendMessage(org.jivesoftware.smack.packet.Message message) {
		if (mSmackable != null) {
			mSmackable.sendMessage(message);
		}
	}
	
	public void onCreate() {
		super.onCreate();		
		Log.d("MainService", "MainService start...");        
        // A partial wake lock keeps only the CPU running; notifyClient acquires and releases it
        // around each chat notification.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "campusgang");
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Joins the static listener list for connectivity changes; the matching removal in
        // onDestroy keeps the list from holding a dead service.
        MainBroadcastReceiver.mListeners.add(this);

	    mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    mPAlarmIntent = PendingIntent.getBroadcast(this, 0, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    // Registered at runtime so the alarm's broadcast reaches this instance's
	    // ReconnectAlarmReceiver.
	    registerReceiver(mAlarmReceiver, new IntentFilter(RECONNECT_ALARM));
	}

	@Override
	public void onDestroy() {
		Log.d("MainService", "MainService end...");

		// Teardown order: stop hearing network changes, cancel the pending alarm and its receiver,
		// remove the last chat notification, then log out.
		MainBroadcastReceiver.mListeners.remove(this);
		
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(mPAlarmIntent);
	    unregisterReceiver(mAlarmReceiver);

		mNotificationManager.cancel(notifyId);
	    
	    // logout also calls connectionFailed(LOGOUT), which cancels the alarm again and does not
	    // notify the callback.
	    logout();
		mWakeLock = null;
		
	    super.onDestroy();
	}	
	
	/**
	 * Starts an asynchronous login whose result reaches the main thread later through
	 * postConnectionScuessed or postConnectionFailed. A call made while an attempt is running is
	 * ignored. With no network it fails at once with NETWORK_ERROR, and connectionFailed then
	 * cancels the alarm instead of setting it.
	 */
	public void doLogin(final String account, final String password) {
        if (!NetUtil.hasNetwork(this)) {
        	connectionFailed(NETWORK_ERROR);
        }else if (mConnectingThread != null) {
        	Log.d("MainService", "a connection is still goign on!");
        }else{
        	mConnectingThread = new Thread() {
    			@Override
    			public void run() {
    				try {
    					// The new instance replaces any earlier one, so isAuthenticated reflects
    					// this attempt from here on.
    					mSmackable = new SmackImpl(MainService.this);
    					Log.d("MainService", "username:" + account);
    					if (mSmackable.login(account, password)) {  
    						// Posted rather than called, so the state change and the callback run
    						// on the main thread.
    						postConnectionScuessed();  
    						if(mSmackable!=null){
    							mSmackable.sendSvrPing();
    						}
    						Log.d("MainService", "login successful!");
    					} else {  
    						postConnectionFailed(LOGIN_FAILED); 								
    						Log.d("MainService", "login failed!");
    					}  
    				} catch (Exception e) {
    					// Like a rejected login, they pass through connectionFailed (callback and
    					// reconnect).
    					String message = e.getLocalizedMessage();
    					// Adds the cause's message on a new line; if the exception itself has no
    					// message, concatenation puts the text null in front.
    					if (e.getCause() != null) {
    						message += "\n" + e.getCause().getLocalizedMessage();
    					}
    					if (message != null) {
    						Log.d("MainService", message);
    					}
    					postConnectionFailed(LOGIN_FAILED);
    				} finally {
    					// Cleared so a later doLogin can start; logout may already have set it to
    					// null, hence the check.
    					if (mConnectingThread != null) {
    						synchronized (mConnectingThread) {
    							mConnectingThread = null;
    						}
    					}
    				}
                }
            };
            mConnectingThread.start();
        }
	}	
	
	/**
	 * Interrupts any running login thread and waits at most 50 ms for it, logs the connection out,
	 * then reports LOGOUT, which cancels pending reconnect alarms. Returns the connection's own
	 * logout result, or false when there is no connection.
	 */
	public boolean logout() {
		boolean isLogout = false;
		if (mConnectingThread != null) {
			synchronized (mConnectingThread) {
				try {
					mConnectingThread.interrupt();
					// join(50) can return while the thread is still running; the field is cleared
					// either way.
					mConnectingThread.join(50);
				} catch (InterruptedException e) {  
					Log.e("MainService", "doDisconnect: failed catching connecting thread");  
				} finally {
					mConnectingThread = null;
				}
			}
		}
		if (mSmackable != null) {
    		isLogout = mSmackable.logout();	
    	}
    	connectionFailed(LOGOUT);
		return isLogout;
	}
	
	/**
	 * Posts to the main thread and shows nothing while ChatActivity is on top; type picks the
	 * notification kind.
	 */
	public void newMessage(final String from, final String nickName, final String headUrl, final String message, final int type) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if(!isChatActivityOnForeground()){
						switch (type) {
						case 1:
							// Type 1 from either of these two literal sender ids goes out as kind
							// 4; other type 1 senders use the four-argument form, and both open
							// ChatActivity.
							if("10001".equals(from)||"10000".equals(from)){
								notifyClient(from, nickName, headUrl, message, 4);
							}else{
								notifyClient(from, nickName, headUrl, message);
							}
							break;
						case 2:
							notifyClient(from, nickName, headUrl, message, 2);
							break;
						case 3:
							notifyClient(from, nickName, headUrl, message, 3);
							break;
						default:
							notifyClient(from, nickName, headUrl, message);
							break;
						}
					}
				} catch (Exception e) {
					// Any failure, such as a sender id that is not a number, is printed and the
					// notification is dropped.
					e.printStackTrace();
				}
			}
	    });
	}
	
	/**
	 * Posts a notification that reopens the given activity as a launcher entry. Nothing is shown
	 * when the checked_notice preference is off; when the preferences are unset, sound defaults to
	 * on and vibration to off.
	 */
	public void setNotiType(int iconId, String contentTitle, String contentText, Class activity, final int notifacationId) {
		//点击后会绑定的操作
	     Intent notifyIntent = new Intent(Intent.ACTION_MAIN);  
	     notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	     notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
	     notifyIntent.setClass(this, activity);  
		 // Request code 0 with FLAG_UPDATE_CURRENT means that calls for the same activity reuse
		 // one PendingIntent.
		 PendingIntent appIntent = PendingIntent.getActivity(this, 0,  
				 notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		  
		 Notification myNoti = new Notification();
		 myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		 
		 myNoti.icon = R.drawable.ic_launcher;
		 myNoti.tickerText = contentTitle;
			
		 boolean sPNotice = PreferenceUtil.getPrefBoolean(this, "switch",
					MODE_PRIVATE, "checked_notice", true);
		 if(sPNotice){
			 boolean tagSound  = PreferenceUtil.getPrefBoolean(this, "switch",
						MODE_PRIVATE, "checked_sound", true);
			 boolean tagVibrate  = PreferenceUtil.getPrefBoolean(this, "switch",
						MODE_PRIVATE, "checked_vibrate", false);
			 if(tagSound){
				 myNoti.defaults = Notification.DEFAULT_SOUND;
			 }
			 if(tagVibrate){
				 // Pattern in milliseconds: no delay, vibrate 200, pause 100, vibrate 200.
				 myNoti.vibrate = new long[] {0,200,100,200  };
			 }
			 myNoti.setLatestEventInfo(this, contentTitle, contentText,   
				appIntent);  
		
			 mNotificationManager.notify(  
				notifacationId, myNoti);  
		 }
	}
	
	protected void notifyClient(String from, String nickName, String headUrl, String message) {
		mWakeLock.acquire();
		try {
			// mNotificationIntent must be set before setNotification, which attaches the friend
			// extra to it and wraps it in the PendingIntent.
			mNotificationIntent = new Intent(MainService.this, ChatActivity.class);        
			setNotification(from, nickName, headUrl, Utils.decodeText(message));       
	        // Using the sender id as the notification id means a new message from the same sender
	        // replaces that sender's earlier notification instead of stacking.
	        notifyId = Integer.parseInt(from);
	        mNotificationManager.notify(notifyId, mNotification);
		} finally {
			mWakeLock.release(); // parseInt 抛出时也释放
		}
	}
	
	/**
	 * Group messages (noticeKind 2) open MulChatActivity, the others ChatActivity.
	 */
	protected void notifyClient(String from, String nickName, String headUrl, String message, int noticeKind) {
		mWakeLock.acquire();
		try {
			// Only kind 2 opens MulChatActivity; every kind, 3 and 4 included, is built the same
			// way by the default branch below.
			mNotificationIntent = new Intent(MainService.this, noticeKind == 2 ? MulChatActivity.class : ChatActivity.class);
			switch (noticeKind) {
			default:
				setNotification(from, nickName, headUrl, Utils.decodeText(message));   
		        notifyId = Integer.parseInt(from);
		        mNotificationManager.notify(notifyId, mNotification);
				break;
			}
		} finally {
			mWakeLock.release(); // parseInt 抛出时也释放
		}
	}
		
    /**
     * Always posts under id 0 with sound and opens MainActivity, so a newer call replaces the
     * earlier notification.
     */
    private void setNotiType(int iconId, String contentTitle, String contentText, Class activity,String from) {
		//点击后会绑定的操作
	    Intent notifyIntent = new Intent(this, MainActivity.class );  
    	PendingIntent pendIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);  
		
		 Notification myNoti = new Notification();
		 myNoti.icon = R.drawable.ic_launcher;
		 myNoti.tickerText  = contentTitle;
		 myNoti.defaults = Notification.DEFAULT_SOUND;    //铃声
		 myNoti.setLatestEventInfo(this, contentTitle, contentText, pendIntent);  //具体的显示的参数
		 mNotificationManager.notify( 0, myNoti);  
	}
	
	/**
	 * Builds mNotification around mNotificationIntent, which the caller must set first; the ticker
	 * carries a shortened summary and the expanded text carries the full message.
	 */
	private void setNotification(String from, String nickName, String headUrl, String message) {
    	int mNotificationCounter = 0;
    	String title = nickName;
    	int newline = message.indexOf('\n');
    	int limit = 0;
    	String messageSummary = Utils.decodeText(message);
    	// The summary is cut at the first newline or at 20 characters: "hi\nthere" gives limit 2
    	// and "hi..."; a 30-character single line gives its first 20 characters plus "...";
    	// "hello" keeps limit 0 and stays whole.
    	if (newline >= 0) {
    		limit = newline;
    	}
    	if (limit > 20 || message.length() > 20) {
    		limit = 20;
    	}
    	if (limit > 0) {
    		messageSummary = message.substring(0, limit) + "...";
    	}
    	// The first message from a sender stores 1 and leaves number unset; the third from the
    	// same sender shows 3.
    	if (mNotificationCount.containsKey(from)) {
    		mNotificationCounter = mNotificationCount.get(from);
    	}
    	mNotificationCounter++;
    	mNotificationCount.put(from, mNotificationCounter);

    	String ticker = title + "：" + messageSummary;
        mNotification = new Notification(R.drawable.ic_launcher, ticker,  System.currentTimeMillis());
                      
        Friend f = new Friend();
        f.setUserId(from);
        f.setNickName(nickName);
        f.setHeadImg(headUrl);
        
        mNotificationIntent.putExtra("friend", f);
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
        // The request code is the sender id, so each sender gets its own PendingIntent and
        // FLAG_UPDATE_CURRENT refreshes its friend extra; CLEAR_TOP clears activities above an
        // existing instance of the target.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(from), mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotification.setLatestEventInfo(this, title, message, pendingIntent);
        
        if (mNotificationCounter > 1) {
        	mNotification.number = mNotificationCounter;
        }
        
        boolean tagSound  = PreferenceUtil.getPrefBoolean(
				this, "switch", MODE_PRIVATE, "checked_sound", true);
		boolean tagVibrate  = PreferenceUtil.getPrefBoolean(
				this, "switch", MODE_PRIVATE, "checked_vibrate", false);
		if (tagSound) {
         	mNotification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (tagVibrate) {
       	 mNotification.vibrate = new long[] {0, 200, 100, 200};
       }
		
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * Registered without a handler, so it runs on the main thread when the reconnect alarm fires.
	 */
	private class ReconnectAlarmReceiver extends BroadcastReceiver {
		public void onReceive(Context ctx, Intent i) {
			Log.d("MainService", "Alarm received.");
			// An alarm left over from before a successful login does nothing here.
			if (mConnectedState != DISCONNECTED) {
				Log.d("MainService", "Reconnect attempt aborted: we are connected again!");
				return;
			}         
			String account=PreferenceUtil.getPrefString(MainService.this, 
					"user_info", Context.MODE_PRIVATE, "user_id", null);
			String password=PreferenceUtil.getPrefString(MainService.this, 
					"user_info", Context.MODE_PRIVATE, "user_pwd", null);
			if(!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(password)){
				// doLogin ignores this call if a login thread is still running, but
				// refresh_show_contacts is sent either way.
				doLogin(account,password);
				Intent intent = new Intent("refresh_show_contacts");
					sendBroadcast(intent);
			}else{
				Log.d("MainService", "account = null || password = null");
			}
		}
	}

	/**
	 * 当wifi/gprs网络切换时，或可用/不可用时。服务器端并不能及时知道，这样便造成“假连接”的问题。
	 */
	@Override
	public void onNetChange() {
		// With no network, detach the listeners and report NETWORK_ERROR, which cancels the alarm.
		// If still authenticated, re-register the listeners on the existing connection. Otherwise
		// set the alarm at the current delay without doubling it, so repeated network changes keep
		// the same wait.
		if (!NetUtil.hasNetwork(this)) {
			if (mSmackable != null) {
				mSmackable.unregisterAllListener();
			}
			connectionFailed(NETWORK_ERROR);
		} else if (isAuthenticated()) {
			mSmackable.unregisterAllListener();
			mSmackable.registerAllListener();
		} else {
			Log.d("MainService", "connectionFailed(): reconnect in " + mReconnectTimeout + "s");
			AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mReconnectTimeout * 1000, mPAlarmIntent);
		}
	}
    
	private void postConnectionScuessed() {
		mMainHandler.post(new Runnable() {
			public void run() {
				connectionScuessed();
			}
		});
	}

	/**
	 * Resets the backoff so the next failure again waits 3 seconds, then reports CONNECTED with an
	 * empty reason.
	 */
	private void connectionScuessed() {
    	mConnectedState = CONNECTED;
    	mReconnectTimeout = RECONNECT_AFTER;
    	if (mConnectionStatusCallback != null) {
    		mConnectionStatusCallback.connectionStatusChanged(mConnectedState, "");
    	}
	}

	/**
	 * Can be called from any thread; the handling always runs on mMainHandler.
	 */
	public void postConnectionFailed(final String reason) {
		mMainHandler.post(new Runnable() {
			public void run() {
				connectionFailed(reason);
			}
		});
	}
    	
	/**
	 * With network and saved credentials, each failure sets the alarm and then doubles the delay:
	 * starting from 3, alarms come at 3, 6 and 10 seconds, then 10 every time, because 12 is
	 * capped.
	 */
	private void connectionFailed(String reason) {
		Log.d("MainService", "connectionFailed: " + reason);
	    mConnectedState = DISCONNECTED;
	    
	    if (TextUtils.equals(reason, LOGOUT)) {
			AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			alarmMgr.cancel(mPAlarmIntent);
	    } else {  
	        if (mConnectionStatusCallback != null) {
	        	mConnectionStatusCallback.connectionStatusChanged(mConnectedState, reason);
	        	if (mIsFirstLoginAction) {
	        		return;
	        	}
	        }
	        // With no network no alarm is kept; the next connectivity broadcast reaches
	        // onNetChange, which retries.
	        if (!NetUtil.hasNetwork(this)) {
	    		AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	    		alarmMgr.cancel(mPAlarmIntent);
	        } else {  
	    		String account=PreferenceUtil.getPrefString(MainService.this, 
	    				"user_info", Context.MODE_PRIVATE, "user_id", null);
	    		String password=PreferenceUtil.getPrefString(MainService.this, 
	    				"user_info", Context.MODE_PRIVATE, "user_pwd", null);
	    		if(!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(password)){
	    			Log.d("MainService", "connectionFailed(): reconnect in " + mReconnectTimeout + "s");
	    			AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	    			alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mReconnectTimeout * 1000, mPAlarmIntent);
	    			mReconnectTimeout = mReconnectTimeout * 2;
	    			if (mReconnectTimeout > RECONNECT_MAXIMUM) {
	    				mReconnectTimeout = RECONNECT_MAXIMUM;  
	    			}
	    		}else{
	    			Log.d("MainService", "account = null || password = null");
	    		}
	    	}
		}
		
	}
	
	/**
	 * Lets bound clients call the service's public methods directly.
	 */
	public class MainBinder extends Binder { 
		public MainService getService() {
			return MainService.this;
		}
 	}
    /**应用帐号在别处登录，清楚登录相关数据，并请求重登录*/
	public void conflictOnBackgroud() {
		// Order: ask MainActivity to close through mHandler, drop the cached manager singletons,
		// read the user id before calling exitLogin, log out, then post the warning under
		// notification id 0.
		mHandler.obtainMessage(RESTARTWHENCLICK,null).sendToTarget();
		MessageManager.messageManager = null;
		NoticeManager.noticeManager = null;
		ConversationManager.conversationManager = null;
		
		Engine engine = Engine.getInstance();
		String userId = null;
		if (engine != null) {
			userId = engine.getUserId(this);
			engine.exitLogin(this);
		}
		
		logout();
		
		String warnMessage = "您的嘟嘟出游账号:";
		// The user id is added to the warning only when Engine returned one.
		if (userId != null) {
			warnMessage += userId;
		}
		warnMessage += "在别处登录，如果不是您自己登录，请重新登录找回密码，或联系客服";
		
		setNotiType(R.drawable.ic_launcher, "系统消息", warnMessage, MainActivity.class, userId);
	}
}
