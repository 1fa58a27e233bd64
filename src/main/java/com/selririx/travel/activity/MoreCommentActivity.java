/*
 * Lists comments for one destination, passed in as the destId extra, in pages of 25 from
 * common/getCommentAboutDest, shown in an XListView with pull-to-refresh and load-more.
 * getCommentMore builds the request and, when the result is a list, appends it through the
 * adapter. pageIndex, hasMore and recentTime are state shared between getCommentMore and the two
 * list callbacks. A page shorter than pageSize ends paging; a full page turns load-more on and
 * saves its last comment's modify time as recentTime for the next request. Refresh goes back to
 * page 1 and clears recentTime, and both callbacks wait one second on mHandler before acting.
 */
package com.selririx.travel.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.adapter.MoreCommentAdapter;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.parser.CommentParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.view.XListView;
import com.selririx.travel.vo.Comment;
import com.selririx.travel.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreCommentActivity extends BaseActivity implements GlobalConstant,XListView.IXListViewListener{

	private Engine engine;
	/**
	 * Read from the intent with 0 as the default; 0 means no id was given, and then no request is
	 * made when the screen loads.
	 */
	private Integer destId;
	private ImageView ivBack;
	private TextView tvTitle;
	private Handler mHandler;
	//评论时间
	private String recentTime;
	private XListView listView;
	private MoreCommentAdapter adapter;
	private ArrayList<Comment> comments;
	private int pageSize = 25; //一次加载的最大数目
	private int pageIndex = 1; //起始页
	private boolean hasMore = false; //是否拥有更多
	
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_more_comment);
		mHandler = new Handler();
		engine = Engine.getInstance();
		destId = getIntent().getIntExtra("destId", 0);
		if(destId!=0){
			getCommentMore(pageIndex,pageSize);
		}
		comments = new ArrayList<Comment>();
		adapter = new MoreCommentAdapter(MoreCommentActivity.this, comments);
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView)findViewById(R.id.back_img);
		tvTitle = (TextView)findViewById(R.id.title_tv);
		listView = (XListView)findViewById(R.id.listView);
		// Load-more starts off and is turned on only after a full page arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this, 1);
		listView.setAdapter(adapter);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("更多评价");
	}
	
	/**
	 * The pageIndex parameter shadows the field; the field takes this value only when a list
	 * result comes back.
	 */
	private void getCommentMore(final int pageIndex, int pageSize) {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "common/getCommentAboutDest";
		requestVo.context = context;
		requestVo.jsonParser = new CommentParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", engine.getToken(this));
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		requestVo.requestDataMap.put("destId", destId + "");
		requestVo.requestDataMap.put("pageIndex",pageIndex+"");
		requestVo.requestDataMap.put("pageSize",pageSize+"");
		// recentTime is sent only after a full page has set it; it is null on the first load and
		// after a refresh.
		if (recentTime != null) {
			requestVo.requestDataMap.put("recentTime", recentTime);
		}
		
		super.getDataFromServer(requestVo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean isSuccess) {
				closeProgressDialog();
				// A Comment or String result is only shown as a toast; neither the list nor the
				// paging state changes.
				if (result instanceof Comment) {
					CommUtil.showToastMessage(context, result.toString());
				} else if (result instanceof String) {
					// 没有数据直接进行提示
					CommUtil.showToastMessage(context, result.toString());
				} else {
					// 获取数据成功
					MoreCommentActivity.this.pageIndex = pageIndex;
					// Page 1 replaces the list: the backing list given to the adapter is emptied
					// before the new comments are added.
					if (pageIndex == 1) {
						comments.clear();
					}
					@SuppressWarnings("unchecked")
					ArrayList<Comment> commentList = (ArrayList<Comment>) result;
					if (commentList != null) {
						adapter.addMoreData(commentList);
						// With pageSize 25, a page of 25 comments keeps paging on and saves the
						// 25th comment's modify time; 24 or fewer turn load-more off.
						if (commentList.size() < MoreCommentActivity.this.pageSize) {
							listView.setPullLoadEnable(false);
							hasMore = false;
						} else {
							hasMore = true;
							if (commentList.size() > 0) {
								recentTime = commentList.get(commentList.size() - 1).getModifyTime();
							}
							listView.setPullLoadEnable(true);
						}
					}
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	
	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_img:
				finish();
				break;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// 刷新已下
	///////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 重新加载数据
	 */
	public void onRefresh() {
		pageIndex = 1;
		// Clearing recentTime makes the page-1 request go out without it.
		recentTime = null;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getCommentMore(pageIndex, pageSize);
				listView.setRefreshTime("刚刚更新");
				// stopRefresh runs right after the request is issued, not when its answer arrives.
				listView.stopRefresh();
			}
		}, 1000);
	}

	/**
	 * 加载更多数据
	 */
	public void onLoadMore() {
		// The next page is asked for; the index advances only when it has come back, so a failed
		// page is asked for again.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// With hasMore false, the user only sees the no_more_data toast and no request is
				// sent.
				if (hasMore) {
					getCommentMore(pageIndex + 1, pageSize);
				} else {
					CommUtil.showToastIdMessage(context,R.string.no_more_data);
				}
				listView.stopLoadMore();
			}
		}, 1000);
	}

}
