/*
 * Shows the guide's orders of one status type in a paged pull-to-refresh list and reacts to
 * broadcasts that start a trip or open an order's refund details. The `type` comes from the
 * fragment arguments, and the list view, adapter and receiver are built in `initViews` once the
 * view exists. Each load goes through `getMyGuideOrderList`, which sends `pageIndex`, `pageSize`
 * and, after the first page, `recentTime`. Its callback fills the shared `orderList` and sets
 * `hasMore` and `recentTime` for the next load-more. A successful status change resets to page one
 * and reloads.
 */
package com.selririx.travel.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.activity.MyOrderDetailActivity;
import com.selririx.travel.activity.RefundDetailActivity;
import com.selririx.travel.adapter.OrderConductAdapter;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.parser.GuideOrderParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.view.XListView;
import com.selririx.travel.vo.Common;
import com.selririx.travel.vo.MyGuideOrderInfo;
import com.selririx.travel.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 正在执行Fragment界面
 */
public class ConductFragment extends BaseFragment implements GlobalConstant,
		XListView.IXListViewListener {

	/**
	 * Returned by getFragmentName.
	 */
	public static final String TAG = ConductFragment.class.getSimpleName() ;
	/** 上拉加载记录时间 */
	public String recentTime = "";
	
	
	private XListView conListView;
	private OrderConductAdapter adapter;
	private Activity mActivity;
	private Engine engine;
	 /**
	  * Header shown in the list only when the first page comes back empty.
	  */
	 View emptyView;
	/** 数据集合 */
	private List<MyGuideOrderInfo> orderList = new ArrayList<MyGuideOrderInfo> ();
	/** 页码 */
	private int pageIndex = 1;
	/** 每页大小 */
	private int pageSize = 10;
	/** 是否还有更多数据 */
	boolean hasMore = false ;
	/** 数据刷新广播接收器 */
	private ConductBroadcastReceiver broadcastReceiver;
	/**
	 * Set by the two-argument constructor, then replaced in onAttach by the attaching activity.
	 */
	private Context context;
	/**
	 * 任务状态
	 */
	private int type;
	/** UI操作Handler */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/** 系统重建时使用，type 从 arguments 中恢复 */
	public ConductFragment() {
	}

	/**
	 * Stores type in the arguments as well, so onCreate can restore it when the system recreates
	 * the fragment.
	 */
	public ConductFragment(Context context,int type) {
		this.context = context;
		this.type = type ;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity ;
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites the field with the argument value, so both construction paths end with the
		// same type.
		type = getArguments().getInt("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_summary, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 初始化界面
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
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in initViews, which runs on every onViewCreated, so each
		// view gets one registration and one unregistration.
		mActivity.unregisterReceiver(broadcastReceiver);
	}
	
	private void initViews(View view) {
		
		conListView = (XListView) view.findViewById(R.id.cashList);
		conListView.toHideFooView();
		// Inflated without a parent; it only enters the list as a header when a first page is
		// empty.
		emptyView = LayoutInflater.from(context).inflate(R.layout.listview_empty_view, null);
		TextView emptyText = (TextView) emptyView.findViewById(R.id.tv_empty);
		emptyText.setText("还没有订单哦！");
		engine = Engine.getInstance() ;
		adapter = new OrderConductAdapter(context, orderList);
		conListView.setAdapter(adapter);
		// 获取任务列表
		getMyGuideOrderList();
		
		
		conListView.setXListViewListener(this, 3000);
		
		broadcastReceiver = new ConductBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("start_trip");
		intentFilter.addAction("order_detail");
		// On API 33 and above the receiver is not exported. Older versions instead require senders
		// to hold Constant.PRIVATE_BROADCAST.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(broadcastReceiver, intentFilter, Constant.PRIVATE_BROADCAST, null);
		}
		conListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(orderList.size()>0){
					// List positions are offset by one from orderList indexes, so a tap at
					// position 1 opens orderList.get(0). The size check skips taps while the list
					// is empty.
					MyGuideOrderInfo info = orderList.get(position-1);
					Intent intent = new Intent(context,MyOrderDetailActivity.class);
					intent.putExtra("orderId", info.getOrderId());
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 获取正在执行中的任务
	 * action：order/getMyGuideOrderList 
	 */
	private void getMyGuideOrderList() {

		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "order/getMyGuideOrderList";
		requestVo.context = context;
		requestVo.jsonParser = new GuideOrderParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		String userId = engine.getUserId(context);
		String token = engine.getToken(context);
		// Credentials are sent only when both the user id and the token are present.
		if(userId!=null&&token!=null){
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		requestVo.requestDataMap.put("type", String.valueOf(type));
		requestVo.requestDataMap.put("pageIndex",String.valueOf(pageIndex));
		requestVo.requestDataMap.put("pageSize",String.valueOf(pageSize)) ;
		// Pages after the first send the modify time of the last order received, which is recorded
		// when a full page arrives.
		if (pageIndex != 1) {
			requestVo.requestDataMap.put("recentTime", recentTime);
		}
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();
				if (serverResult instanceof ArrayList<?>) {
					ArrayList<MyGuideOrderInfo> myOrderInfoList = (ArrayList<MyGuideOrderInfo>) serverResult;
					// 第一页，跳转刷新手动清空集合
					if (pageIndex == 1) {
						orderList.clear();
						conListView.removeHeaderView(emptyView);
					}
					// The empty header is added only for an empty first page while the list has
					// exactly two child views.
					if (myOrderInfoList.size() == 0 && pageIndex == 1&&conListView.getChildCount() == 2) {
						conListView.addHeaderView(emptyView);
					}
					if (myOrderInfoList != null && myOrderInfoList.size() > 0) {
						orderList.addAll(myOrderInfoList);

						// 不足一页隐藏更多选项
						if (myOrderInfoList.size() < pageSize) {
							conListView.setPullLoadEnable(false);
							hasMore = false;

						} else {
							conListView.setPullLoadEnable(true);
							hasMore = true;
							recentTime = orderList.get(orderList.size() - 1)
									.getModifyTime();
						}
						// Updates the footer hint only when this page held orders.
						onRefleshFinish();
					}
					adapter.notifyDataSetChanged();
				}else{
					// Any result that is not a list, such as an error, is shown as a toast of its
					// string form.
					CommUtil.showToastMessage(context, serverResult.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}


	@Override
	public void onRefresh() {
		// Reset to page 1 before the delayed run, so the reload replaces the list. stopRefresh
		// runs right after the request is sent, not when its result arrives.
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMyGuideOrderList();
				conListView.setRefreshTime("刚刚更新");
				conListView.stopRefresh(); 
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The page number advances before hasMore is checked. When hasMore is false, no request is
		// sent and only a toast appears.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() { 
				if (hasMore) {
					getMyGuideOrderList();
				} else {
					CommUtil.showToastIdMessage(context, R.string.no_more_data) ;
				}
				conListView.stopLoadMore();
			}
		}, 1000);
	}
	
	/**
	 * Makes the footer visible and chooses its hint from hasMore, which the latest load has
	 * already set.
	 */
	protected void onRefleshFinish() {
        //XFooterView提示
		conListView.toShowFooView();
        if (hasMore) {
        	conListView.setFootHint(getResources().getString(R.string.xlistview_footer_hint_normal));
        }else{
        	conListView.setFootHint(getResources().getString(R.string.xlistview_footer_hint_no_more));
        }
    }
	
	/**
	 * 修改任务状态
	 * @param orderId 订单ID
	 * @param status 任务状态，500 为开始出游
	 * @param serviceType 服务类型，决定请求的接口
	 */
	private void modifyPrivatecarOrderbyGuide(String orderId,final int status,int serviceType) {

		RequestVo requestVo = new RequestVo();
		// Service type 100 uses the private-car endpoint and 200 the hitchhike endpoint. Any other
		// value, including the broadcast default of 0, uses the self-drive endpoint.
		if(serviceType==100){
			requestVo.requestUrl = "order/modifyPrivatecarOrderbyGuide";
		}else if(serviceType==200){
			requestVo.requestUrl = "order/modifyHitchhikeOrderbyGuide";
		}else{
			requestVo.requestUrl = "order/modifySelfDriveOrderbyGuide";
		}
		
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		String userId = engine.getUserId(context);
		String token = engine.getToken(context);
		if(userId!=null&&token!=null){
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		requestVo.requestDataMap.put("orderId", orderId);
		requestVo.requestDataMap.put("status", String.valueOf(status));
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();
				if (serverResult instanceof Common) {
					Common common = (Common) serverResult;
					// Only ack "200" counts as success. Other acks show nothing, and the list is
					// left unchanged.
					if (common.getAck().equals("200")) {
						// Status 500 shows the start-trip toast; every other status shows the
						// end-trip toast.
						if(status==500){
							CommUtil.showToastMessage(context,"开始出游");
						}else{
							CommUtil.showToastMessage(context,"结束出游");
						}
						// After a successful change the first page is reloaded and the list
						// scrolls to the top.
						pageIndex = 1;
						getMyGuideOrderList() ;
						conListView.setSelection(0);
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
	/**
	 * 接收开始出游及订单详情的通知
	 *
	 */
	class ConductBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String orderId = intent.getStringExtra("orderId");
			// Missing extras default to 0, so a broadcast without serviceType falls to the
			// self-drive endpoint.
			int status = intent.getIntExtra("status", 0);
			int serviceType = intent.getIntExtra("serviceType", 0);
			// Only a type 1 fragment handles start_trip and only a type 2 fragment handles
			// order_detail. Any other pairing of action and type is ignored.
			if(action.equals("start_trip")&&type==1){
			// 修改任务状态（开始出游）
			modifyPrivatecarOrderbyGuide(orderId,status,serviceType) ;
			
			}else if(action.equals("order_detail")&&type==2){
				// Uses the receiver's context to open the refund details of the broadcast order.
				Intent refundDetailIntent = new Intent(context,RefundDetailActivity.class);
				refundDetailIntent.putExtra("orderId", orderId);
				startActivity(refundDetailIntent);
			}
		}
	}
		
}
