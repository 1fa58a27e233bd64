/*
 * Shows a paged feed of posts from the server in an XListView and keeps it in step with broadcasts
 * from other screens. onViewCreated registers a receiver for add, delete, comment and report
 * actions, then initListView binds the adapter to the shared postList and asks for the first page.
 * Each getBBSList response is merged into postList, sets hasMore and recentTime, and sends message
 * 1 so mHandler pushes the list into the adapter. Pull-to-refresh resets pageIndex to 1 and
 * load-more advances it, while delete and report act on the row index that a broadcast carries.
 */
package com.selririx.travel.fragment;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.activity.ShowDetailActivity;
import com.selririx.travel.adapter.ShowAdapter;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.model.BBSData;
import com.selririx.travel.model.PostData;
import com.selririx.travel.model.StudyInfo;
import com.selririx.travel.parser.BBSDataParser;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.view.XListView;
import com.selririx.travel.vo.Common;
import com.selririx.travel.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShaichangFragment extends BaseFragment implements View.OnClickListener,GlobalConstant,XListView.IXListViewListener{
	private Activity mActivity;
	private Engine engine;
	private XListView lv_shaichang;
	public static final String TAG=ShaichangFragment.class.getSimpleName();
	/**
	 * Backing list handed to the adapter and read by the click handler and the receiver. It is
	 * cleared only by a page-1 response or an add broadcast, so broadcast indexes address its
	 * current order.
	 */
	private List<PostData> postList;
	private LinearLayout rl_empty;
	private BBSData bbsData;
	private ShowAdapter showAdapter;
	/**
	 * Modify time of the last loaded post, set only when a full page arrives and sent as a cursor
	 * with every request past page 1. Being static, it is shared by every instance of this
	 * fragment.
	 */
	public static String recentTime="";
	/**
	 * True only when the last page held pageSize posts; onLoadMore checks it before requesting
	 * again.
	 */
	boolean hasMore=false;
	private int type=1;
	/**
	 * 1-based page sent to the server: page 1 replaces the list's contents, later pages append to
	 * them.
	 */
	private int pageIndex=1;
	private int pageSize=10;
	/**
	 * True when page 1 came back with no posts; the footer hint is then left as it was.
	 */
	private boolean isEmpty=false;
	private ShowBroadcastReceiver showBroadcastReceiver;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity=activity;
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_shaichang,container,false);
		return view;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv_shaichang=(XListView)view.findViewById(R.id.lv_shaichang);
		rl_empty=(LinearLayout)view.findViewById(R.id.ll_empty);
		lv_shaichang.setEmptyView(rl_empty);
		// Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
		// as the view.
		showBroadcastReceiver = new ShowBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("travel_show_add");
		intentFilter.addAction("travel_show_delete");
		intentFilter.addAction("travel_show_comment");
		intentFilter.addAction("travel_show_report");
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. The constant exists only
		// from API 33; older versions take only senders that hold the app's signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(showBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(showBroadcastReceiver, intentFilter, Constant.PRIVATE_BROADCAST, null);
		}
		initListView();
	}
	/**
	 * Must run after the views are found: it binds the listener and the adapter, which holds the
	 * same postList instance, to lv_shaichang, then fires the page-1 request.
	 */
	private void initListView() {
		engine=Engine.getInstance();
		postList=new ArrayList<PostData>();
		showAdapter=new ShowAdapter(mActivity, postList, "travel_show_delete");
		lv_shaichang.setXListViewListener(this, Constant.SHAICHANG_FRAGMENT);
		lv_shaichang.setAdapter(showAdapter);
		getBBSList();				
		lv_shaichang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Nothing to open while no posts are loaded.
				if(postList.size()==0){
					return;
				}
				// position is offset by the list header
				PostData bbsItem=postList.get(position-1);
				if(bbsItem!=null){	
					Intent intent=new Intent(mActivity,ShowDetailActivity.class);
					intent.putExtra("showId", bbsItem.getShowId());
					intent.putExtra("type", "travel_show_delete");
					// The list index, not the view position, is passed on; the receiver below also
					// reads "position" as an index into postList.
					intent.putExtra("position", position-1);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * userId and token are added only when both are present, otherwise the request goes without
	 * them.
	 */
	private void getBBSList() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl="common/getMainShowList";
		requestVo.context=context;
		requestVo.jsonParser=new BBSDataParser();
		requestVo.requestDataMap=new HashMap<>();
		String userId=engine.getUserId(context);
		String token=engine.getToken(context);
		if(userId!=null&&token!=null){
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);					
		}
		requestVo.requestDataMap.put("type", type+"");
		requestVo.requestDataMap.put("pageIndex", pageIndex+"");
		requestVo.requestDataMap.put("pageSize", pageSize+"");
		// Example: page 1 returns 10 posts, recentTime becomes the 10th post's modify time, and
		// the page-2 request carries it.
		if(pageIndex!=1){
			requestVo.requestDataMap.put("recentTime", recentTime);
		}
		getDataFromServer(requestVo, new DataCallback<Object>() {			
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				// Any other result is taken as an error message and shown as a toast.
				if(serverResult instanceof BBSData){
					bbsData=(BBSData)serverResult;					
					if(pageIndex==1){
						postList.clear();
					}
					List<PostData> posts=bbsData.getPostList();					
					// The empty view shows only for an empty first page; an empty later page keeps
					// the rows already loaded and hides it.
					if((posts==null||posts.size()==0)&&pageIndex==1){
						isEmpty=true;
						rl_empty.setVisibility(View.VISIBLE);
					}else{
						isEmpty=false;
						rl_empty.setVisibility(View.GONE);
					}
					if(posts!=null){		
						postList.addAll(posts);					
						// A short page ends paging: with pageSize 10 and 7 posts returned,
						// load-more is disabled, hasMore is false and recentTime keeps its old
						// value. A full page of 10 takes recentTime from the last entry of the
						// whole list.
						if(posts.size()<pageSize){
							lv_shaichang.setPullLoadEnable(false);
							hasMore=false;
						}else{
							lv_shaichang.setPullLoadEnable(true);
							hasMore=true;
							recentTime=postList.get(postList.size()-1).getModifyTime();
						}
						if(!isEmpty){
							onRefleshFinish();
						}
					}
					// Sent for every BBSData response, even one with no post list, so the adapter
					// is refreshed each time.
					mHandler.sendEmptyMessage(1);
				}else{
					CommUtil.showToastMessage(context, serverResult.toString());
				}
			}
			
			@Override
			public void processView() {
					
			}
		});
		
		
	}
	/**
	 * Message 1 copies postList into the adapter; the delayed refresh and load-more runnables are
	 * also posted here.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {				
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showAdapter.update(postList);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		// No view ids are handled, so every click reaches default and does nothing.
		switch (v.getId()) {
		default:
			break;
		}
	}	
	@Override
	public String getFragmentName() {
		return TAG;
	}
	
	@Override
	public void onRefresh() {
		// pageIndex is reset at once and the fetch starts after one second; stopRefresh runs as
		// soon as the request is sent, not when the reply arrives.
		pageIndex=1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getBBSList();
				lv_shaichang.setRefreshTime("刚刚更新");
				lv_shaichang.stopRefresh();
			}
		}, 1000);
	}
	@Override
	public void onLoadMore() {
		// pageIndex advances before the delayed check; with hasMore false no request is made and
		// only a no-more-data toast shows.
		pageIndex=pageIndex+1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(hasMore){
					getBBSList();
				}else{
					CommUtil.showToastIdMessage(context, R.string.no_more_data);
				}
				lv_shaichang.stopLoadMore();
			}
		}, 1000);	
	}
	/**
	 * Called only after a non-empty result; picks the footer hint from hasMore.
	 */
	protected void onRefleshFinish() {
		lv_shaichang.toShowFooView();
		if(hasMore){
			lv_shaichang.setFootHint(getResources().getString(R.string.xlistview_footer_hint_normal));
		}else{
			lv_shaichang.setFootHint(getResources().getString(R.string.xlistview_footer_hint_no_more));
		}
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mActivity.unregisterReceiver(showBroadcastReceiver);
	}
	class ShowBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing extra gives index 0, and inRange checks it against the current list size
			// before any row is touched.
			int position=intent.getIntExtra("position", 0);
			if (action == null) {
				return;
			}
			boolean inRange = position >= 0 && position < postList.size();
			if (action.equals("travel_show_delete")) {
				// 删除BBS
				if (inRange) {
					deleteBBS(position);
				}
			}else if(action.equals("travel_show_add")){
				// An add restarts from page 1: the list is cleared and the adapter notified at
				// once, so rows disappear until the new page arrives.
				pageIndex=1;
				postList.clear();
				showAdapter.notifyDataSetChanged();
				getBBSList();
			}else if(action.equals("travel_show_comment")){
				PostData bbsItem=(PostData)intent.getSerializableExtra("bbsItem");
				// Only the row of the same post takes the counts (the index may be another list's).
				if(bbsItem!=null&&inRange&&bbsItem.getShowId().equals(postList.get(position).getShowId())){
					postList.get(position).setCommentCount(bbsItem.getCommentCount());
					postList.get(position).setShareCount(bbsItem.getShareCount());
					postList.get(position).setPraiseCount(bbsItem.getPraiseCount());
					postList.get(position).setIsPraised(bbsItem.getIsPraised());
					showAdapter.notifyDataSetChanged();
				}
			}else if(action.equals("travel_show_report")){//举报
				if (inRange) {
					reportBBS(position);
				}
			}
		}
	}
	
	/**
	 * The showId is read now, but the row at the same index is removed only after the server acks
	 * "200"; other acks show nothing. Example: deleting index 3 removes item 3 and selects view
	 * position 4, one past it because of the header.
	 */
	protected void deleteBBS(final int position) {
		String showId = postList.get(position).getShowId();
		Engine engine = Engine.getInstance();
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "show/delShow";
		requestVo.context = context;
		requestVo.jsonParser =new CommonParser();
		requestVo.requestDataMap = new HashMap<>();
		String userId = engine.getUserId(context);
		String token = engine.getToken(context);		
		if (userId != null && token != null) {
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		requestVo.requestDataMap.put("showId", showId);
		getDataFromServer(requestVo, new DataCallback<Object>(){
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				if(serverResult instanceof Common){
					if("200".equals(((Common)serverResult).getAck())){
						postList.remove(position);					
						showAdapter.update(postList);				
						lv_shaichang.setSelection(position + 1);
						CommUtil.showToastMessage(context,"删除成功");
					}
				}else{
					CommUtil.showToastMessage(context, serverResult.toString());
				}
				
			}
			@Override
			public void processView() {
				
			}
		});
	}
	
	/**
	 * Takes the author and post id from the row and opens the report dialog with them.
	 */
	public void reportBBS(int position) {
		StudyInfo postUser =postList.get(position).getUserInfo();
		String showId = postList.get(position).getShowId();
		reportSomeBodyDialog(postUser.getNickName(), showId,postUser.getUserId());
	}
	/**
	 * Static, so it is shared by every instance; reportSomeBody dismisses it after a successful
	 * report.
	 */
	private static Dialog dialog;

	public void reportSomeBodyDialog(String userName, String targetId,
			String targetUserId) {
		View ppLayout = LayoutInflater.from(context).inflate(R.layout.layout_reportbody_dialog, null);
		dialog = new Dialog(context, R.style.Custom_Progress);
		dialog.setContentView(ppLayout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// Prefix naming the post id, user id and user name; each reason button appends its own
		// label, so the server gets a single content string.
		final String pre = "举报了帖子id：" + targetId + "，(用户id:" + targetUserId
				+ "，用户名:" + userName + ")的帖子涉嫌";

		TextView btn_descover = (TextView) ppLayout.findViewById(R.id.btn_descover);
		btn_descover.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				reportSomeBody(pre + btn_descover.getText().toString(),
						targetUserId, targetId);
			}
		});
		TextView btn_yanlun = (TextView) ppLayout.findViewById(R.id.btn_yanlun);
		btn_yanlun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				reportSomeBody(pre + btn_yanlun.getText().toString(), targetUserId,targetId);
			}
		});
		TextView btn_feifa = (TextView) ppLayout.findViewById(R.id.btn_feifa);
		btn_feifa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				reportSomeBody(pre + btn_feifa.getText().toString(),targetUserId, targetId);
			}
		});
		TextView btn_chuanbo = (TextView) ppLayout.findViewById(R.id.btn_chuanbo);
		btn_chuanbo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				reportSomeBody(pre + btn_chuanbo.getText().toString(),targetUserId, targetId);
			}
		});
		TextView btn_lajiguanggao = (TextView) ppLayout.findViewById(R.id.btn_lajiguanggao);
		btn_lajiguanggao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				reportSomeBody(pre + btn_lajiguanggao.getText().toString(),targetUserId, targetId);
			}
		});
		// Only cancel closes the dialog directly; the reason buttons leave it open until a report
		// succeeds.
		TextView btn_cancel = (TextView) ppLayout.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * userId and token are put in the map without a null check, unlike the other requests here. On
	 * ack "200" the dialog closes and a toast confirms; any other ack shows a failure toast and
	 * leaves the dialog open so another reason can be picked.
	 */
	public void reportSomeBody(String content, String targetUserId, String id) {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "report/reportSomeBody";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<>();
		requestVo.requestDataMap.put("userId", Engine.getInstance().getUserId(context));
		requestVo.requestDataMap.put("token", Engine.getInstance().getToken(context));
		requestVo.requestDataMap.put("targetUserId", targetUserId);
		requestVo.requestDataMap.put("content", content);
		getDataFromServer(requestVo, new DataCallback<Object>() {
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				if(serverResult instanceof Common){
					if (!"200".equals(((Common)serverResult).getAck())) {
						CommUtil.showToastMessage(context,"举报失败");
					} else {
						if (dialog != null){
							dialog.dismiss();							
						}
						CommUtil.showToastMessage(context,"已举报");
					}
				}else{
					CommUtil.showToastMessage(context, serverResult.toString());
				}
			}
			@Override
			public void processView() {
			}
		});
	}
	
}
