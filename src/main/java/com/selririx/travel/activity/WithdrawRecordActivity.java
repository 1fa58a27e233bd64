/*
 * Shows the user's withdrawal history as a paged list that the user can pull to refresh or to load
 * more. Each request sends pageIndex and pageSize. Pages after the first also send the modify time
 * of the last row already received. Page 1 replaces the list and later pages add to it. A page
 * shorter than pageSize turns off load-more, and an empty list is swapped for a no-data view.
 */
package com.selririx.travel.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.adapter.WithdrawRecordAdapter;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.model.WithdrawRecord;
import com.selririx.travel.parser.WithdrawRecordParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.view.XListView;
import com.selririx.travel.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 提现记录activity
 * 
 */

public class WithdrawRecordActivity extends BaseActivity implements
		GlobalConstant, XListView.IXListViewListener {

	private ImageView ivBack;
	private Engine engine;
	private TextView tvTitle,tv_no_data;
	private XListView recordList;
	/**
	 * Shared by onRefresh, which resets it to 1, and onLoadMore, which increments it before each
	 * request.
	 */
	private int pageIndex = 1;
	private int pageSize = 25;
	/**
	 * Modify time of the last row of the latest non-empty page, sent with later pages.
	 */
	private String recentTime;
	private WithdrawRecordAdapter adapter;
	/**
	 * The list given to the adapter; page 1 clears it before new rows are added.
	 */
	private List<WithdrawRecord> records = new ArrayList<WithdrawRecord>();
	private Handler mHandler = new Handler();
	private LinearLayout ll_no_data;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_withdrawrecord);
		engine = Engine.getInstance();
		
	}
	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		recordList = (XListView) findViewById(R.id.recordList);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		tv_no_data.setText("您还没有过提现");
		// Loads the first page as the screen is built.
		getUserApplyWithDrawHistory(pageIndex, pageSize);
		adapter = new WithdrawRecordAdapter(this, records);
		recordList.setAdapter(adapter);// 设置适配器
		recordList.setXListViewListener(this, Constant.RECORD_LIST);// 设置刷新监听器
		
		
		
	}
	
	/**
	 * 提现记录
	 * @param pageIndex 页码
	 * @param pageSize 每页条数
	 */
	private void getUserApplyWithDrawHistory(final int pageIndex, final int pageSize) {
		showProgressDialog("正在加载...");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "money/getUserApplyWithDrawHistory";
		vo.context = context;
		vo.jsonParser = new WithdrawRecordParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("pageIndex", pageIndex+"");
		vo.requestDataMap.put("pageSize", pageSize+"");
		// Page 1 never sends recentTime, so a refresh starts without it.
		if (pageIndex != 1
				&& recentTime != null)
			vo.requestDataMap.put("recentTime", recentTime);
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();
				if (serverResult instanceof List) {
					List<WithdrawRecord> withdrawRecord = (List<WithdrawRecord>) serverResult;
					if (withdrawRecord != null) {
						// A refresh starts from an empty list instead of adding its rows again.
						if (pageIndex == 1){

							records.clear();
						}
						adapter.addMoreData(withdrawRecord);

						// A full page of 25 rows keeps load-more on; 12 rows marks the last page
						// and turns it off.
						if (withdrawRecord.size() < pageSize)
							recordList.setPullLoadEnable(false);
						else
							recordList.setPullLoadEnable(true);

						// An empty page leaves recentTime at its earlier value.
						if (withdrawRecord.size() >= 1)
							recentTime = withdrawRecord.get(withdrawRecord.size() - 1)
									.getModifyTime();
					}
					// The no-data view appears only when the list is still empty after this page.
					if(records.isEmpty()){
						recordList.setVisibility(View.GONE);
						ll_no_data.setVisibility(View.VISIBLE);
					}

				} else {
					CommUtil.showToastMessage(context, serverResult.toString());
				}

			}

			@Override
			public void processView() {
			
			}

		});
	}



	@Override
	protected void processLogic() {
		tvTitle.setText("提现记录");
		ivBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		// Waits one second, then requests page 1; stopRefresh runs right after the request is
		// issued, not when its response arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getUserApplyWithDrawHistory(pageIndex, pageSize);				
				recordList.setRefreshTime("刚刚更新");
				recordList.stopRefresh();

			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Incremented inside the delayed task, so the page number moves only when the
				// request is actually made.
				pageIndex++;
				getUserApplyWithDrawHistory(pageIndex, pageSize);			
				recordList.stopLoadMore();
			}
		}, 1000);

	}
}
