/*
 * Lets a user quote a price for a private appointment order. It loads the order's details, shows
 * them with a countdown to the answer deadline, lets the user pick one of three refund rules, and
 * submits the price with the chosen rule. The order id comes from the launching Intent and is sent
 * on both requests. The detail response is stored in appointmentInfo and handed to mHandler, which
 * fills the views, starts MyCount and applies the server's refund type through setRule. Each
 * instance pushes itself onto the static listActivity and pops the last entry when it leaves, so a
 * successful quote can tell whether any other quote screen remains.
 */
package com.selririx.travel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.model.AppointmentInfo;
import com.selririx.travel.parser.AppointmentParser;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.CountDownTimer;
import com.selririx.travel.utils.DateUtil;
import com.selririx.travel.utils.DialogUtils;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.vo.Common;
import com.selririx.travel.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class QuotePriceActivity extends BaseActivity{
	private ImageView ivClose,iv_scene,ivFlexible,ivModerate,ivStrict;
	/**
	 * Shared by all instances: each adds itself when its layout loads and removes the last entry
	 * on leaving, and an empty list after a successful quote triggers reopening the order list.
	 */
	public static List<Activity> listActivity = new ArrayList<Activity>();
	
	private LinearLayout llFlexible,llModerate,llStrict;
	
	private TextView tvMenPiao, tvPnum,tvFeeNoIncluding, tvFeeIncluding, tv_sceneStart, tv_sceneAddress,
			tv_sceneTitle, tv_sceneDate, tv_nickName,tvLastTime,tvExitRule,tvFlexible,tvModerate,tvStrict;
	private CircularImage user_img;
	private EditText etQuote;
	private TextView tvQuote;
	private Engine engine;
	
	private ImageLoader imageLoader;
	private String orderId, price;
	/**
	 * Countdown to the answer deadline; created only once details arrive, and cancelled in
	 * onDestroy.
	 */
	private MyCount mc;
	
	/**
	 * Selected refund rule: 1 flexible, 2 moderate, 3 strict, as set by the three rows. It is
	 * overwritten by the server's value when details load, and sent unchanged with the quote.
	 */
	private int refundType=1;
	
	/**
	 * Set only by a successful detail load; mHandler reads it, so message 1 must not be sent
	 * before this is assigned.
	 */
	private AppointmentInfo appointmentInfo;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_quoteprice);
		// Registered here so that every path that later finishes the screen can pop the last
		// entry.
		listActivity.add(QuotePriceActivity.this);
	}

	@Override
	protected void findViewById() {
		ivClose=(ImageView)findViewById(R.id.iv_close);
		tvLastTime = (TextView) findViewById(R.id.tv_extratime);
		user_img=(CircularImage)findViewById(R.id.user_img);
		tv_nickName=(TextView)findViewById(R.id.tv_nickName);
		iv_scene=(ImageView)findViewById(R.id.iv_scene);
		tv_sceneTitle=(TextView)findViewById(R.id.tv_sceneTitle);
		tv_sceneDate=(TextView)findViewById(R.id.tv_sceneDate);
		tv_sceneStart=(TextView)findViewById(R.id.tv_sceneStart);
		tv_sceneAddress=(TextView)findViewById(R.id.tv_sceneAddress);
		tvPnum=(TextView)findViewById(R.id.tv_scenePnum);
		tvFeeIncluding=(TextView)findViewById(R.id.tvFeeIncluding);
		tvFeeNoIncluding=(TextView)findViewById(R.id.tvNoFeeIncluding);
		tvMenPiao=(TextView)findViewById(R.id.tvMenPiao);
		
		llFlexible=(LinearLayout)findViewById(R.id.llFlexible);
		llModerate=(LinearLayout)findViewById(R.id.llModerate);
		llStrict=(LinearLayout)findViewById(R.id.llStrict);
		
		ivFlexible=(ImageView)findViewById(R.id.imgFlexible);
		ivModerate=(ImageView)findViewById(R.id.imgModerate);
		ivStrict=(ImageView)findViewById(R.id.imgStrict);
		tvFlexible=(TextView)findViewById(R.id.tvFlexible);
		tvModerate=(TextView)findViewById(R.id.tvModerate);
		tvStrict=(TextView)findViewById(R.id.tvStrict);
		tvExitRule=(TextView)findViewById(R.id.tv_exitRule);
		
		etQuote=(EditText)findViewById(R.id.etPrice);
		tvQuote=(TextView)findViewById(R.id.tvQuotePrice);
		

	}
	
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			DialogUtils closeDialogUtils=new DialogUtils();
			// Closing counts as declining the quote, so the screen finishes only after the user
			// confirms; dismissing the dialog leaves it open.
			closeDialogUtils.showDialog(context, "如果关闭  将认为是拒绝此次报价", "", new DialogUtils.DialogCallback() {

				@Override
				public void doSure() {
					
					listActivity.remove(listActivity.size() - 1);
					finish();
				}

				@Override
				public void doDismiss() {
				}
			});
		
			break;
		case R.id.tvQuotePrice:
			// Sends etQuote's current text together with whatever refundType is selected at this
			// moment.
			answerPrivateAppointment();
			break;
		case R.id.llFlexible:
			// Each row stores its rule number and then repaints all three rows through setRule.
			refundType=1;
			setRule();
			
			break;
		case R.id.llModerate:
			refundType=2;
			setRule();
			
			break;
		case R.id.llStrict:
			refundType=3;
			setRule();
			
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("NewApi")
	private void setRule(){
		// Highlights exactly one row and shows that rule's text. Any value other than 1 or 2 lands
		// in the last branch, so the strict row is also the fallback for unexpected values.
		if(refundType==1){
			tvFlexible.setTextColor(getResources().getColor(R.color.quotesel));
			tvModerate.setTextColor(getResources().getColor(R.color.quotenormal));
			tvStrict.setTextColor(getResources().getColor(R.color.quotenormal));
			
			ivFlexible.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn_c));
			ivModerate.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			ivStrict.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			tvExitRule.setText(getString(R.string.linghuo));
		}else if(refundType==2){
			tvFlexible.setTextColor(getResources().getColor(R.color.quotenormal));
			tvModerate.setTextColor(getResources().getColor(R.color.quotesel));
			tvStrict.setTextColor(getResources().getColor(R.color.quotenormal));
			
			ivFlexible.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			ivModerate.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn_c));
			ivStrict.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			tvExitRule.setText(getString(R.string.shizhong));
		}else{
			tvFlexible.setTextColor(getResources().getColor(R.color.quotenormal));
			tvModerate.setTextColor(getResources().getColor(R.color.quotenormal));
			tvStrict.setTextColor(getResources().getColor(R.color.quotesel));
			
			ivFlexible.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			ivModerate.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			ivStrict.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn_c));
			tvExitRule.setText(getString(R.string.yange));
		}
		
	}

	/**
	 * Handles message 1, sent once appointmentInfo has been stored, by filling the screen from it;
	 * other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				imageLoader.displayImage(appointmentInfo.getAppointUserInfo().getHeadImg(),
						user_img);
				tv_nickName.setText(appointmentInfo.getAppointUserInfo().getNickName());

				 imageLoader.displayImage(
				 appointmentInfo.getDefaultImgUrl(), iv_scene);
				// Deadline and server time are in seconds, so their difference is scaled to
				// milliseconds. For example, answerCancelTime 1000 and systemTime 700 give 300000
				// ms, a five-minute countdown ticking every second. Using the server's time keeps
				// the countdown independent of the phone's clock.
				mc = new MyCount(appointmentInfo.getAnswerCancelTime() * 1000L
						- appointmentInfo.getSystemTime() * 1000L, 1000L);
				mc.start();
				tv_sceneTitle.setText(appointmentInfo.getTitle());
				// Depart and back times arrive as numeric strings; they are parsed as longs and
				// formatted as month and day to show a date range.
				String dateline = DateUtil.getDateToString(
						Long.valueOf(appointmentInfo.getDepartTime()), "M月d日");
				String backtiem = DateUtil.getDateToString(
						Long.valueOf(appointmentInfo.getBackTime()), "M月d日");
				tv_sceneDate.setText(dateline + "-" + backtiem);
				tv_sceneStart.setText(DateUtil.getDateToString(
						Long.valueOf(appointmentInfo.getDepartTime()).longValue(), "M月d日  HH:mm"));
				tv_sceneAddress.setText(appointmentInfo.getDepartCity() + "市"
						+ appointmentInfo.getDepartPlace());
				tvPnum.setText(appointmentInfo.getTravelUserCount() + "人");
				tvFeeIncluding.setText(getString(R.string.feeIncluding, appointmentInfo
						.getFeeIncluding()));
				tvFeeNoIncluding.setText(getString(
						R.string.feeNoIncluding,
						appointmentInfo.getFeeNotIncluding()));
				tvMenPiao.setText(appointmentInfo.getGuideFeeDes());
				
				// The server's refund type replaces the default of 1, so the rows start on the
				// rule the order already carries.
				refundType=Integer.parseInt(appointmentInfo.getRefundType());
				setRule();
				
				break;

			}

		};

	};

	/**
	 * Shows the remaining answer time as mm:ss and closes the screen when it reaches zero.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Minutes are not capped at 59. For example, 3725000 ms gives 62 and 5, shown as
			// 62:05, and 65000 ms gives 1 and 5, padded to 01:05.
			String minute = (int) (millisUntilFinished / 1000 / 60) + "";
			String second = (int) (millisUntilFinished / 1000 % 60) + "";

			if (minute.length() < 2) {
				minute = "0" + minute;
			}
			if (second.length() < 2) {
				second = "0" + second;
			}

			tvLastTime.setText(minute + ":" + second);
		}

		@Override
		public void onFinish() {
			// At zero the order is treated as cancelled: the user is told, this screen's entry is
			// popped and the activity finishes.
			tvLastTime.setText("00:00");
			CommUtil.showToastMessage(context, "订单已取消");
			listActivity.remove(listActivity.size() - 1);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key pops this screen's entry before default key handling runs, keeping
		// listActivity in step with the open quote screens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			listActivity.remove(listActivity.size() - 1);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void processLogic() {
		engine = Engine.getInstance();

		// Read before getPrivateAppointmentDetail, which sends it; answerPrivateAppointment reuses
		// the same value.
		orderId = getIntent().getStringExtra("orderId");

		imageLoader = ImageLoader.getInstance();
		getPrivateAppointmentDetail();

	}

	@Override
	protected void setListener() {
		ivClose.setOnClickListener(this);
		tvQuote.setOnClickListener(this);
		llFlexible.setOnClickListener(this);
		llModerate.setOnClickListener(this);
		llStrict.setOnClickListener(this);

	}
	
	/**
	 * Requests the order's detail, parsed by AppointmentParser. userId and token are added only
	 * when both are present; orderId is always added.
	 */
	public void getPrivateAppointmentDetail() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "user/getPrivateAppointmentDetail";
		requestVo.context = context;
		requestVo.jsonParser = new AppointmentParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		String userId = engine.getUserId(context);
		String token = engine.getToken(context);
		if (userId != null && token != null) {

			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		requestVo.requestDataMap.put("orderId", orderId);
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();

				// Any result other than an AppointmentInfo is shown as a toast and the screen
				// closes, since there is nothing to quote against.
				if (serverResult instanceof AppointmentInfo) {
					appointmentInfo = (AppointmentInfo) serverResult;

					// View updates are deferred to mHandler, which reads the field assigned just
					// above.
					mHandler.sendEmptyMessage(1);

				} else {
					CommUtil.showToastMessage(context, serverResult.toString());
					listActivity.remove(listActivity.size() - 1);
					finish();
				}

			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	
	/**
	 * Sends the quote. The response is parsed by CommonParser and judged by its ack code.
	 */
	public void answerPrivateAppointment() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "user/answerPrivateAppointment";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		String userId = engine.getUserId(context);
		String token = engine.getToken(context);
		if (userId != null && token != null) {

			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		requestVo.requestDataMap.put("orderId", orderId);
		requestVo.requestDataMap.put("refundType", refundType+"");
		
		price=etQuote.getText().toString();
		
		// An empty price stops here with a prompt and sends no request; any other text is sent
		// exactly as typed.
		if(price.isEmpty()){
			CommUtil.showToastMessage(context, "请输入价格");
			return;
		}
		
		requestVo.requestDataMap.put("price", price);
		
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object serverResult, boolean hasResult) {
				if (serverResult instanceof Common) {
					String ack = ((Common) serverResult).getAck();
					// Ack "200" means accepted: this screen's entry is popped. If no quote screen
					// remains, any live MyOrderActivity is finished and a new one is started with
					// fromIM set, so the order list is rebuilt.
					if ("200".equals(ack)) {
						
						if(listActivity.size()>0){
							listActivity.remove(listActivity.size() - 1);
						}
						if(listActivity.size()==0){
							
							MyOrderActivity myOrderActivity=MyOrderActivity.getInstance();
							if(myOrderActivity!=null){
								myOrderActivity.finish();
							}
							startActivity(new Intent(context, MyOrderActivity.class)
							.putExtra("fromIM", true));
							
						}
						

						finish();
						return;
					}
				} else {
					final String toastMessage = serverResult.toString();
					// Failure text containing "10" is only toasted and the screen stays open; any
					// other failure shows a dialog whose confirm button pops the entry and closes
					// the screen.
					if(toastMessage.contains("10")){
						CommUtil.showToastMessage(context,toastMessage);
					}else{
						DialogUtils dialogUtils=new DialogUtils();
						dialogUtils.showDialog(context, R.drawable.icon_cry, "游客取消用车服务，报价失败", new DialogUtils.DialogCallback() {
							
							@Override
							public void doSure() {
								listActivity.remove(listActivity.size() - 1);
								finish();
							}
							
							@Override
							public void doDismiss() {
								
							}
						});
					}
				}

			}

			@Override
			public void processView() {

			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onFinish from toasting and popping listActivity after the screen is
		// already gone.
		if(mc!=null){
			mc.cancel();
		}
	}

}
