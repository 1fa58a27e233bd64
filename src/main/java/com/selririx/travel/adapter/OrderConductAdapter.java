/*
 * Lists a guide's orders: the ordering user's avatar and nickname, the route image, title, dates
 * and departure place, a status text and an optional action button. getView fills the recycled row
 * and passes the status part to setStatus. setStatus also decides the button's text and visibility
 * and tags the button with the order. The adapter itself is the button's click listener, and
 * onClick reads the button text back to choose which broadcast to send. The texts set in setStatus
 * and the ones compared in onClick must therefore stay identical.
 */
package com.selririx.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.utils.DateUtil;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.vo.MyGuideOrderInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderConductAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;

	private List<MyGuideOrderInfo> orderList = new ArrayList<MyGuideOrderInfo>();

	private ImageLoader imageLoader;

	private Resources res;

	public OrderConductAdapter(Context context, List<MyGuideOrderInfo> orderList) {
		this.context = context;
		this.orderList = orderList;
		imageLoader = ImageLoader.getInstance();
		res = context.getResources();
	}

	@Override
	public int getCount() {
		return orderList == null ? 0 : orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGuideOrderInfo data = orderList.get(position);
		ViewHolder mHolder = null;
		// Row views are inflated once and their children cached in a ViewHolder tag that recycled
		// rows reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_conduct, null);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// 用户信息
		imageLoader.displayImage(data.getOrderedUserInfo().getHeadImg(),
				mHolder.user_img);
		mHolder.tvNickName.setText(data.getOrderedUserInfo().getNickName());
		// 旅游专线信息
		imageLoader.displayImage(data.getDestInfo().getDefaultImgUrl(),
				mHolder.ivScene);
		mHolder.tvSceneTitle.setText(data.getDestInfo().getTitle());
		// Departure and return times are stored as strings and parsed to long before formatting,
		// for example as '3月5日'. These short forms are used only in the else branch.
		String dateline = DateUtil.getDateToString(Long.valueOf(data.getDestInfo().getDepartTime()),
				"M月d日");
		String backtiem = DateUtil.getDateToString(Long.valueOf(data.getDestInfo().getBackTime()),
				"M月d日");
		// Service types above 100 show labelled departure and return times with start and
		// gathering icons. Other types show a date range with a trip icon and the departure time
		// with a car icon.
		if(data.getServiceType()>100){
			mHolder.tvSceneDate.setText("出发："+DateUtil.getDateToString(Long.valueOf(data.getDestInfo().getDepartTime()),
					"M月d日  HH:mm"));
			// 画图片
			Drawable img_off = res.getDrawable(R.drawable.icon_start);
			// setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set
			// first; using the minimum size keeps the icon at its intrinsic size.
			img_off.setBounds(0, 0, img_off.getMinimumWidth(),
					img_off.getMinimumHeight());
			mHolder.tvSceneDate.setCompoundDrawables(img_off, null, null, null);
			mHolder.tvSceneStart.setText("返回："+DateUtil.getDateToString(Long.valueOf(data.getDestInfo().getBackTime()),
					"M月d日  HH:mm"));
			// 画图片
			img_off = res.getDrawable(R.drawable.icon_jihe);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(),
					img_off.getMinimumHeight());
			mHolder.tvSceneAddress.setCompoundDrawables(img_off, null, null,
					null);
		}else{
			mHolder.tvSceneDate.setText(dateline+"-"+backtiem);
			// 画图片
			Drawable img_off = res.getDrawable(R.drawable.icon_trip);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(),
					img_off.getMinimumHeight());
			mHolder.tvSceneDate.setCompoundDrawables(img_off, null, null, null);
			mHolder.tvSceneStart.setText(DateUtil.getDateToString(Long.valueOf(data.getDestInfo().getDepartTime()),
					"M月d日  HH:mm"));
			// 画图片
			img_off = res.getDrawable(R.drawable.icon_takecar);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(),
					img_off.getMinimumHeight());
			mHolder.tvSceneAddress.setCompoundDrawables(img_off, null, null,
					null);
		}
		
		
		mHolder.tvSceneAddress.setText(data.getDestInfo().getDepartPlace());
		setStatus(data, mHolder.tvStatus, mHolder.btnWhat);

		return convertView;
	}

	class ViewHolder {

		// 用户信息
		private CircularImage user_img; // 用户头像
		private TextView tvNickName;// 用户昵称

		// 线路订单信息
		private TextView tvStatus; // 状态
		private ImageView ivScene; // 线路小图
		private TextView tvSceneTitle;// 线路名称
		private TextView tvSceneDate;// 线路 起始日期
		private TextView tvSceneStart;// 集合时间
		private TextView tvSceneAddress;// 集合地点
		private TextView btnWhat;

		public ViewHolder(View convertView) {
			user_img = (CircularImage) convertView.findViewById(R.id.user_img);
			tvNickName = (TextView) convertView.findViewById(R.id.tv_nickName);

			tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			ivScene = (ImageView) convertView.findViewById(R.id.iv_scene);
			tvSceneTitle = (TextView) convertView
					.findViewById(R.id.tv_sceneTitle);
			tvSceneDate = (TextView) convertView.findViewById(R.id.tv_sceneDate);
			tvSceneStart = (TextView) convertView.findViewById(R.id.tv_sceneStart);
			tvSceneAddress = (TextView) convertView.findViewById(R.id.tv_sceneAddress);
			btnWhat = (TextView) convertView.findViewById(R.id.btnWhat);
		}
	}

	private void setStatus(MyGuideOrderInfo data, TextView tvStatus,
			TextView btnWhat) {
		// The button starts hidden on every bind, so a recycled row never keeps a previous order's
		// button. Only statuses 400 and 500 and refund status 200 can reveal it.
		btnWhat.setVisibility(View.GONE);
		Long startTime = Long.valueOf(data.getDestInfo().getDepartTime());
		Long backTime = Long.valueOf(data.getDestInfo().getBackTime());
		switch (data.getStatus()) {
		case 0:// 未支付
			 // Service type exactly 100 at status 0 reads as a submitted booking rather than
			 // awaiting payment.
			 if(data.getServiceType()==100){
				 tvStatus.setText("游客已提交预约");
			 }else{
				 tvStatus.setText("待游客支付");
			 }
			break;
		case 50:
			tvStatus.setText("已取消");
			break;
		case 100:
			tvStatus.setText("超时取消");
			break;
		case 200:// 已报价
			tvStatus.setText("已报价，待支付保证金");
			break;
		case 300:// 过期未付,订单取消
			tvStatus.setText("订单超时取消");
			break;
		case 400:// 已付款，未出游
			tvStatus.setText("已付款，待出游");
			if (data.getSysTime() != null) {
				Long sysTime = Long.valueOf(data.getSysTime());
				// The button appears once departure is less than 2*3600 units of the same clock
				// away. This includes a departure already passed, since the difference is then
				// negative. With no system time the button stays hidden.
				if (startTime - sysTime < 2 * 3600) {//集合前2小时时间
					btnWhat.setVisibility(View.VISIBLE);
				} else {
					btnWhat.setVisibility(View.GONE);
				}
			}
			btnWhat.setText("开始出游");
			break;
		case 500:// 出游中
			tvStatus.setText("出游中");
			if (data.getSysTime() != null) {
				Long sysTime = Long.valueOf(data.getSysTime());
				// The end button appears only after the return time has passed the system time.
				if (backTime < sysTime) {
					btnWhat.setVisibility(View.VISIBLE);
				} else {
					btnWhat.setVisibility(View.GONE);
				}
			}
			btnWhat.setText("结束出游");
			break;
		case 600:
			tvStatus.setText("出游结束，等待确认");
			break;
		case 700:
			tvStatus.setText("出游完成");
			break;
		case 800:
			tvStatus.setText("出游完成");
			break;
		case 900:
			tvStatus.setText("出游完成");
			break;
		default:
			break;
		}
		// Refund status is checked after the switch, so it overrides any status text. A finished
		// refund also shows the button as a details link, whatever the order status.
		if (data.getRefundStatus() == 100) {
			tvStatus.setText("退款申请中");
		} else if (data.getRefundStatus() == 200) {
			tvStatus.setText("退款完成");
			btnWhat.setVisibility(View.VISIBLE);
			btnWhat.setText("退款详情");
		}
		// The order is tagged and the adapter set as listener on every bind, so onClick sees the
		// order currently shown in the row.
		btnWhat.setTag(data);
		btnWhat.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		TextView btn = (TextView) v;
		MyGuideOrderInfo info = (MyGuideOrderInfo) v.getTag();
		String msg = btn.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("orderId", info.getOrderId());
		intent.putExtra("serviceType", info.getServiceType());
		// Start and end both use the start_trip action and differ only in the target status extra:
		// 500 for in-trip and 600 for ended. The refund-details text sends order_detail instead.
		if (msg.equals("开始出游")) {
			intent.putExtra("status", 500);
			intent.setAction("start_trip");
		}else if(msg.equals("结束出游")){
			intent.putExtra("status", 600);
			intent.setAction("start_trip");
		}else if(msg.equals("退款详情")){
			intent.setAction("order_detail");
		}
		// Every branch's broadcast carries orderId and serviceType.
		context.sendBroadcast(intent);
	}

}
