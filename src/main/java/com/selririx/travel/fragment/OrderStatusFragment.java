/*
 * Shows an order's status timeline and lets the host activity's action label advance the order or
 * open its refund details. After the view is created, initViews binds the list and two TextViews
 * from the activity's layout, then getOrderStatus posts the order id with any stored user id and
 * token. An OrderStatusInfo reply sets the newest-status text and replaces statusList, which
 * TimeLineAdapter reads on every redraw. A click on the action label is handled by its current
 * text: the two trip labels call modifyPrivatecarOrderbyGuide with status 500 or 600, and a
 * success reply runs getOrderStatus again so the timeline refreshes.
 */
package com.selririx.travel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.activity.RefundDetailActivity;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.parser.OrderStatusParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.DateUtil;
import com.selririx.travel.vo.Common;
import com.selririx.travel.vo.MyGuideOrderInfo;
import com.selririx.travel.vo.OrderStatusInfo;
import com.selririx.travel.vo.RequestVo;

import java.util.HashMap;
import java.util.List;

public class OrderStatusFragment extends BaseFragment {
	/**
	 * Returned by getFragmentName.
	 */
	public static final String TAG = OrderStatusFragment.class.getSimpleName();
	private String orderId;
	private TextView tvNewStatus, tvRefund;
	private ListView lvStatus;
	private OrderStatusInfo orderStatusInfo;
	/**
	 * Null until the first successful status reply; the adapter treats null as an empty list.
	 */
	private List<OrderStatusInfo.Status> statusList;

	private TimeLineAdapter adapter;
	private Engine engine;
	private Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	/**
	 * Used when the system recreates the fragment; orderId comes back from the arguments.
	 */
	public OrderStatusFragment(){
	}

	/**
	 * The id also goes into the arguments bundle, because onCreate always reloads orderId from
	 * there, including after the no-argument constructor is used for recreation.
	 */
	public OrderStatusFragment(String _orderId){
		this.orderId = _orderId;
		Bundle args = new Bundle();
		args.putString("orderId", _orderId);
		setArguments(args);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getArguments().getString("orderId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_detailed, container, false);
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
		lvStatus = (ListView) view.findViewById(R.id.statusList);
		// These two views are looked up in the activity, not in the fragment's view, so the
		// activity's layout must already contain these ids when onViewCreated runs.
		tvNewStatus = (TextView) getActivity().findViewById(R.id.tvNewStatus);
		tvRefund = (TextView) getActivity().findViewById(R.id.tvRefund);
		tvRefund.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView btn = (TextView) v;
				// The host sets a MyGuideOrderInfo as the label's tag; its service type picks the
				// update endpoint.
				MyGuideOrderInfo info = (MyGuideOrderInfo) v.getTag();
				String msg = btn.getText().toString();
				// The label text is the only state: the first click sends 500 and relabels to the
				// end-trip text, and the next click sends 600 and hides the label. Both changes
				// happen at once, before the server answers.
				if(msg.equals("开始出游")){
					modifyPrivatecarOrderbyGuide(orderId, 500, info.getServiceType());
					tvRefund.setText("结束出游");
				}else if(msg.equals("结束出游")){
					modifyPrivatecarOrderbyGuide(orderId, 600,  info.getServiceType());
					tvRefund.setVisibility(View.GONE);
				}else if(msg.equals("退款详情")){
					Intent refundIntent = new Intent(context, RefundDetailActivity.class);
					refundIntent.putExtra("orderId", orderId);
					startActivity(refundIntent);
				}
				
			}
		});

		// Created before getOrderStatus, which reads the user id and token through it.
		engine = Engine.getInstance();
		adapter = new TimeLineAdapter();
		lvStatus.setAdapter(adapter);
		getOrderStatus();
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
	
	private void getOrderStatus() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "order/getOrderStatus";
		vo.context = context;
		vo.jsonParser = new OrderStatusParser();
		vo.requestDataMap = new HashMap<String, String>();

		String userId = engine.getUserId(context);
		String token = engine.getToken(context);
		// Credentials are added only when both are present; otherwise the request carries only
		// orderId.
		if (userId != null && token != null) {
			vo.requestDataMap.put("userId", userId);
			vo.requestDataMap.put("token", token);
		}
		vo.requestDataMap.put("orderId", orderId);
		// Both callbacks close this dialog, so it goes away on success and on failure.
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();
				if (serverResult instanceof OrderStatusInfo) {
					orderStatusInfo = (OrderStatusInfo) serverResult;
					tvNewStatus.setText(orderStatusInfo.getNewestStatus());
					statusList = orderStatusInfo.getStatusList();
					adapter.notifyDataSetChanged();
				}else{
					CommUtil.showToastMessage(context, serverResult.toString());
				}
			}	
			@Override
			public void processView() {
				closeProgressDialog();				
			}
		});
	}

	class TimeLineAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// No list yet means zero rows, so getView is not called before data arrives.
			return (statusList != null ? statusList.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return (statusList != null ? statusList.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderStatusInfo.Status data = statusList.get(position);

			ViewHolder hold;
			// A row is inflated once and its views are cached in the tag; recycled rows skip the
			// findViewById calls.
			if (convertView == null) {
				hold = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.orderstatus_item, null);
				hold.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
				hold.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				convertView.setTag(hold);
			} else
				hold = (ViewHolder) convertView.getTag();

			hold.tvStatus.setText(data.getStatusInfo());
			// statusTime is parsed as a long and formatted with the pattern below; a non-numeric
			// value makes Long.valueOf throw.
			hold.tvTime.setText(DateUtil.getDateToString(Long.valueOf(data.getStatusTime()), "yyyy-MM-dd HH:mm:ss"));

			return convertView;
		}

		class ViewHolder {
			public TextView tvStatus, tvTime;
		}
	}
	
	//按服务类型更新订单出游状态
	private void modifyPrivatecarOrderbyGuide(String orderId, final int status, int serviceType) {
		RequestVo vo = new RequestVo();
		// serviceType 100 uses the Privatecar endpoint, 200 the Hitchhike endpoint, and any other
		// value the SelfDrive endpoint.
		if(serviceType == 100){
			vo.requestUrl = "order/modifyPrivatecarOrderbyGuide";
		}else if(serviceType == 200){
			vo.requestUrl = "order/modifyHitchhikeOrderbyGuide";
		}else{
			vo.requestUrl = "order/modifySelfDriveOrderbyGuide";
		}
		
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();

		String ownerId = engine.getUserId(context);
		String token = engine.getToken(context);
		if (ownerId != null && token != null) {
			vo.requestDataMap.put("userId", ownerId);
			vo.requestDataMap.put("token", token);
		}
		vo.requestDataMap.put("orderId", orderId);
		// The status is sent as a decimal string, so 500 becomes "500".
		vo.requestDataMap.put("status", status+"");
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();
				if (serverResult instanceof Common) {
					Common common = (Common) serverResult;
					// Only an ack of "200" counts as success. Any other ack closes the dialog
					// without a toast or a reload.
					if (common.getAck().equals("200")) {
						// The toast text depends on the status: 500 shows the start text, and any
						// other status shows the end text.
						if(status == 500){
							CommUtil.showToastMessage(context, "开始出游");
						}else{
							CommUtil.showToastMessage(context, "结束出游");
						}
						// Reloads the timeline so it shows the status the server just accepted.
						getOrderStatus();
					}
				}else{
					CommUtil.showToastMessage(context, serverResult.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
}
