/*
 * Shows reward details a page at a time. getShareRewardList sends pageIndex and pageSize, and
 * after the first page it also sends the modifyTime of the last item loaded so far. Its callback
 * replaces the list on page 1 and appends on later pages, then sets hasMore, the footer and the
 * empty header. Pull to refresh resets to page 1 and load-more advances the page, each after a
 * one-second delay.
 */
package com.selririx.travel.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.adapter.RewardDetailAdapter;
import com.selririx.travel.model.ShareRewardDetail;
import com.selririx.travel.parser.RewardDetailParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.view.XListView;
import com.selririx.travel.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 领取出游奖励：奖励明细列表
 */
public class RewardDetailFragment extends BaseFragment implements XListView.IXListViewListener {

	private static final String TAG = RewardDetailFragment.class.getSimpleName();

	private Activity mActivity;
	private Engine engine;
	private XListView cashList;
	private View emptyView;
	private RewardDetailAdapter adapter;
	private ArrayList<ShareRewardDetail> rewardList = new ArrayList<ShareRewardDetail>();
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Load-more advances the page only while this is true.
	 */
	private boolean hasMore = false;
	/**
	 * The last item's modifyTime from the most recent full page, sent as the paging anchor for
	 * later pages.
	 */
	private String recentTime = "";
	private Handler mHandler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reward_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		engine = Engine.getInstance();
		cashList = (XListView) view.findViewById(R.id.cashList);
		// The footer stays hidden until some data has loaded.
		cashList.toHideFooView();
		// Not attached to the list until a load leaves it empty; it is then added as a header.
		emptyView = LayoutInflater.from(mActivity).inflate(R.layout.listview_empty_view, null);
		TextView emptyText = (TextView) emptyView.findViewById(R.id.tv_empty);
		emptyText.setText("还没有奖励哦！");
		adapter = new RewardDetailAdapter(mActivity);
		cashList.setAdapter(adapter);
		cashList.setXListViewListener(this, 9);
		getShareRewardList();
	}

	/**
	 * 奖励明细
	 * action：user/getShareRewardList
	 */
	private void getShareRewardList() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "user/getShareRewardList";
		requestVo.context = mActivity;
		requestVo.jsonParser = new RewardDetailParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		String userId = engine.getUserId(mActivity);
		String token = engine.getToken(mActivity);
		// User id and token are sent only when both are stored.
		if (userId != null && token != null) {
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		requestVo.requestDataMap.put("pageIndex", pageIndex + "");
		requestVo.requestDataMap.put("pageSize", pageSize + "");
		if (pageIndex != 1) {
			requestVo.requestDataMap.put("recentTime", recentTime);
		}
		getDataFromServer(requestVo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object object, boolean hasResult) {
				if (object instanceof ArrayList<?>) {
					ArrayList<ShareRewardDetail> items = (ArrayList<ShareRewardDetail>) object;
					// Page 1 starts over and removes the empty header so that it is never added
					// twice.
					if (pageIndex == 1) {
						rewardList.clear();
						cashList.removeHeaderView(emptyView);
					}
					rewardList.addAll(items);
					if (rewardList.isEmpty()) {
						cashList.addHeaderView(emptyView);
					}
					// A short page ends paging, e.g. 7 items with pageSize 10 turns pull-load off.
					// Exactly 10 keeps it on and records the last item's time, even if no more
					// items exist.
					if (items.size() < pageSize) {
						cashList.setPullLoadEnable(false);
						hasMore = false;
					} else {
						cashList.setPullLoadEnable(true);
						recentTime = rewardList.get(rewardList.size() - 1).getModifyTime();
						hasMore = true;
					}
					// The footer hint shows "more" or "no more" only when there is data.
					if (!rewardList.isEmpty()) {
						cashList.toShowFooView();
						cashList.setFootHint(getResources().getString(hasMore
								? R.string.xlistview_footer_hint_normal
								: R.string.xlistview_footer_hint_no_more));
					}
					adapter.update(rewardList);
				} else {
					CommUtil.showToastMessage(mActivity, object.toString());
				}
			}

			@Override
			public void processView() {
			}
		});
	}

	@Override
	public void onRefresh() {
		// Reset before the delayed call so that the reload replaces the list.
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getShareRewardList();
				cashList.setRefreshTime("刚刚更新");
				cashList.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page number advances only when hasMore is set; otherwise a no-more toast is
				// shown.
				if (hasMore) {
					pageIndex++;
					getShareRewardList();
				} else {
					CommUtil.showToastIdMessage(mActivity, R.string.no_more_data);
				}
				cashList.stopLoadMore();
			}
		}, 1000);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
