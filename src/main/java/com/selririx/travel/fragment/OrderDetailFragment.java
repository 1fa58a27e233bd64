/*
 * Shows the details of one order, identified by an id handed to the constructor. The id is stored
 * in the arguments bundle and read back in onCreate, which runs before onViewCreated, so it is set
 * before initViews binds the views and starts the server request. The request callback fills the
 * views, sets the label and visibility of an action button that lives in the host activity, and
 * keeps the orderer's contact data. onClick later uses that contact data to open a chat or place a
 * phone call.
 */
package com.selririx.travel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.activity.ChatActivity;
import com.selririx.travel.parser.GuideOrderParser;
import com.selririx.travel.utils.DateUtil;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.vo.Friend;
import com.selririx.travel.vo.MyGuideOrderInfo;
import com.selririx.travel.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * @Description：订单详情
 */
public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG=OrderDetailFragment.class.getSimpleName();
	private CircularImage user_img;
	private TextView tv_nickName,tv_sceneTitle,tv_sceneDate,tv_sceneStart,tv_sceneAddress,tvRefund;
	private ImageView iv_scene;
	private Activity mActivity;
	private ImageLoader imageLoader;
	private Engine engine;
	private LinearLayout llCallPhone,llSendMessage;
	private TextView  tvContacter,tvContactSty,tvPeople,tvMoney,tvOrderNo,tvOrderTime;
	/**
	 * Contact data filled by the order callback; it stays empty until then, so tapping call before
	 * the order loads builds a bare "tel:" URI.
	 */
	private String tUserId="",tNickName="",tHeadImg="",tPhoneNum="";
	private String orderId;
	
	/**
	 * Used when the system recreates the fragment; orderId comes back from the arguments.
	 */
	public OrderDetailFragment(){
	}

	/**
	 * The id is written to the arguments as well as the field, because the arguments survive
	 * recreation through the no-argument constructor.
	 */
	public OrderDetailFragment(String orderId){
		this.orderId=orderId;
		Bundle args=new Bundle();
		args.putString("orderId", orderId);
		setArguments(args);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the id back from the arguments, replacing whatever the constructor put in the
		// field.
		orderId=getArguments().getString("orderId");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orderdetail, container,
				false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onResume() {
		super.onResume();

	}
	
	
    private void initViews(View view) {
    	engine=Engine.getInstance();
    	imageLoader=ImageLoader.getInstance();
        // This view is found in the host activity's layout, not the fragment's own view; the
        // callback tags it with the loaded order object.
        tvRefund = (TextView)getActivity().findViewById(R.id.tvRefund);
        user_img=(CircularImage)view.findViewById(R.id.user_img);
    	tv_nickName=(TextView)view.findViewById(R.id.tv_nickName);
    	iv_scene=(ImageView)view.findViewById(R.id.iv_scene);
    	tv_sceneTitle=(TextView)view.findViewById(R.id.tv_sceneTitle);
    	tv_sceneDate=(TextView)view.findViewById(R.id.tv_sceneDate);
    	tv_sceneStart=(TextView)view.findViewById(R.id.tv_sceneStart);
    	tv_sceneAddress=(TextView)view.findViewById(R.id.tv_sceneAddress);
    	tvMoney=(TextView)view.findViewById(R.id.tvMoney);


    	llCallPhone=(LinearLayout)view.findViewById(R.id.ll_call);
    	llSendMessage=(LinearLayout)view.findViewById(R.id.ll_send_msg);
    	tvContacter=(TextView)view.findViewById(R.id.tv_order_user);
        tvContactSty=(TextView)view.findViewById(R.id.tv_order_contact);
        tvPeople= (TextView)view.findViewById(R.id.tv_order_pnum);
        tvOrderNo=(TextView)view.findViewById(R.id.tv_order_id);
        tvOrderTime=(TextView)view.findViewById(R.id.tv_order_time);

        llCallPhone.setOnClickListener(this);
    	llSendMessage.setOnClickListener(this);
    	  // The request starts only after every view is bound, since its callback writes to all of
    	  // them.
    	  getOrderDetail();
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_send_msg:
			//跳转到写信界面
			Intent intent = new Intent(context, ChatActivity.class);
			Friend friend=new Friend();
			friend.setUserId(tUserId);
			friend.setNickName(tNickName);
			friend.setHeadImg(tHeadImg);
			intent.putExtra("friend", friend);
			startActivity(intent);
			break;
		case R.id.ll_call:
			// ACTION_CALL places the call directly rather than opening the dialer, which on
			// Android needs the CALL_PHONE permission.
			Intent intentphone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tPhoneNum)); 
			startActivity(intentphone);
			break;

		default:
			break;
		}
	}
	

	/**获取订单详情*/
	private void getOrderDetail() {
		RequestVo vo=new RequestVo();
		vo.requestUrl="order/getOrderDetail";
		vo.context=context;
		vo.jsonParser=new GuideOrderParser();
		vo.requestDataMap=new HashMap<String, String>();
		String userId=engine.getUserId(context);
		String token=engine.getToken(context);
		// Credentials are added only when both are non-null, while orderId is always sent.
		if(userId!=null&&token!=null){
			vo.requestDataMap.put("userId",userId);
			vo.requestDataMap.put("token",token);
		}
		
		vo.requestDataMap.put("orderId",orderId);
		super.getDataFromServer(vo,new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean hasResult) {
				if(result instanceof MyGuideOrderInfo){
					MyGuideOrderInfo myGuideOrderInfo=(MyGuideOrderInfo) result;
					tvRefund.setTag(myGuideOrderInfo);

					// Refund status 200 is checked first, so it wins over the order status; e.g.
					// refund status 200 with status 400 shows "退款详情". Otherwise status 400 shows
					// "开始出游", 500 shows "结束出游", and any other value hides the view.
					if(myGuideOrderInfo.getRefundStatus()==200){
						tvRefund.setVisibility(View.VISIBLE);
						tvRefund.setText("退款详情");
						
					}else if(myGuideOrderInfo.getStatus()==400){
						tvRefund.setVisibility(View.VISIBLE);
						tvRefund.setText("开始出游");
					}else if(myGuideOrderInfo.getStatus()==500){
						tvRefund.setVisibility(View.VISIBLE);
						tvRefund.setText("结束出游");
						
					}else{
						tvRefund.setVisibility(View.GONE);
					}

					
					imageLoader.displayImage(myGuideOrderInfo.getOrderedUserInfo().getHeadImg(), user_img);
					tv_nickName.setText(myGuideOrderInfo.getOrderedUserInfo().getNickName());
					imageLoader.displayImage(myGuideOrderInfo.getDestInfo().getDefaultImgUrl(), iv_scene);
					tv_sceneTitle.setText(myGuideOrderInfo.getDestInfo().getTitle());
					// Times come back as strings and are parsed with Long.valueOf, so a
					// non-numeric value throws NumberFormatException here.
					String dateline=DateUtil.getDateToString(Long.valueOf(myGuideOrderInfo.getDestInfo().getDepartTime()), "M月d日");
					String backtiem=DateUtil.getDateToString(Long.valueOf(myGuideOrderInfo.getDestInfo().getBackTime()), "M月d日");
					// A service type above 100 shows separate departure and return lines, each
					// with hour and minute; 100 or less shows a "M月d日-M月d日" range with the
					// departure time on the next line.
					if(myGuideOrderInfo.getServiceType() > 100){
						tv_sceneDate.setText("出发："+DateUtil.getDateToString(Long.valueOf(myGuideOrderInfo.getDestInfo().getDepartTime()), "M月d日  HH:mm"));
						Drawable img_off= getResources().getDrawable(R.drawable.icon_start);
						// setCompoundDrawables draws only drawables that have bounds, so each icon
						// is first sized to its own minimum size.
						img_off.setBounds(0, 0, img_off.getMinimumWidth(),img_off.getMinimumHeight());
						tv_sceneDate.setCompoundDrawables(img_off, null, null, null);
						tv_sceneStart.setText("返回："+DateUtil.getDateToString(Long.valueOf(myGuideOrderInfo.getDestInfo().getBackTime()), "M月d日  HH:mm"));
						img_off=getResources().getDrawable(R.drawable.icon_jihe);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(),img_off.getMinimumHeight());
						tv_sceneAddress.setCompoundDrawables(img_off, null, null, null);
					}else{
						tv_sceneDate.setText(dateline+"-"+backtiem);
						Drawable img_off=getResources().getDrawable(R.drawable.icon_trip);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(),img_off.getMinimumHeight());
						tv_sceneDate.setCompoundDrawables(img_off, null, null, null);
						tv_sceneStart.setText(DateUtil.getDateToString(Long.valueOf(myGuideOrderInfo.getDestInfo().getDepartTime()), "M月d日  HH:mm"));
						img_off=getResources().getDrawable(R.drawable.icon_takecar);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(),img_off.getMinimumHeight());
						tv_sceneAddress.setCompoundDrawables(img_off, null, null, null);
					}

					// Set after both branches, since the address text is the same whichever layout
					// was chosen.
					tv_sceneAddress.setText(myGuideOrderInfo.getDestInfo().getDepartPlace());

					tvMoney.setText("￥"+myGuideOrderInfo.getPrice());
					tvContacter.setText(myGuideOrderInfo.getConsumeRealName());
					tvContactSty.setText(myGuideOrderInfo.getConsumePhoneNum());
					tvPeople.setText(myGuideOrderInfo.getTravelUserCount()+"人");
					tvOrderNo.setText(myGuideOrderInfo.getOut_trade_no()); 
					tvOrderTime.setText(DateUtil.getDateToString(Long.valueOf(myGuideOrderInfo.getDateLine()), "yyyy/M/d HH:mm"));

					// These are kept for onClick, which builds the chat target and the phone URI
					// from them.
					tUserId=myGuideOrderInfo.getOrderedUserInfo().getUserId();
					tHeadImg=myGuideOrderInfo.getOrderedUserInfo().getHeadImg();
					tNickName=myGuideOrderInfo.getOrderedUserInfo().getNickName();
					tPhoneNum=myGuideOrderInfo.getConsumePhoneNum();
					
				}
			}
			// Nothing to update when no data comes back.
			@Override
			public void processView() {
			}
		});
	}
	
}
