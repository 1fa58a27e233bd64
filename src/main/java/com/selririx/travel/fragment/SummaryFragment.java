/*
 * Shows the reward totals. Once the view exists, a single request fetches a ShareRewardSum, and
 * its callback writes the three amounts and two counts into the text views found in onViewCreated.
 * The request uses context from BaseFragment.onAttach, so it must not run before the fragment is
 * attached.
 */
package com.selririx.travel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.model.ShareRewardSum;
import com.selririx.travel.parser.ShareRewardParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.vo.RequestVo;

import java.util.HashMap;

/**
 * 领取出游奖励：奖励汇总（累计奖励、注册奖励、出游奖励）
 */
public class SummaryFragment extends BaseFragment {

	private static final String TAG = SummaryFragment.class.getSimpleName();

	/**
	 * Filled only by the request callback; they keep their layout text until the request succeeds.
	 */
	private TextView tv_summoney, tv_regcount, tv_regmoney, tv_learncount, tv_learnmoney;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reward_summary, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tv_summoney = (TextView) view.findViewById(R.id.tv_summoney);
		tv_regcount = (TextView) view.findViewById(R.id.tv_regcount);
		tv_regmoney = (TextView) view.findViewById(R.id.tv_regmoney);
		tv_learncount = (TextView) view.findViewById(R.id.tv_learncount);
		tv_learnmoney = (TextView) view.findViewById(R.id.tv_learnmoney);
		// Sent only after all views are found, since the callback writes to them.
		getShareRewardSum();
	}

	/**
	 * 奖励汇总
	 * action：user/getShareRewardSum
	 */
	private void getShareRewardSum() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "user/getShareRewardSum";
		requestVo.context = context;
		requestVo.jsonParser = new ShareRewardParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		Engine engine = Engine.getInstance();
		String userId = engine.getUserId(context);
		String token = engine.getToken(context);
		// User id and token are added only when both are stored; otherwise the request carries no
		// parameters.
		if (userId != null && token != null) {
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		getDataFromServer(requestVo, new DataCallback<Object>() {
			@Override
			public void processData(Object object, boolean hasResult) {
				// Any other result is shown as a toast using its toString.
				if (object instanceof ShareRewardSum) {
					ShareRewardSum sum = (ShareRewardSum) object;
					// Amounts arrive as strings and are parsed, then formatted with two decimals,
					// e.g. "12.5" shows as "12.50" and "3" as "3.00".
					tv_summoney.setText(String.format("%.2f", Double.parseDouble(sum.getTotalEarnMoney())));
					tv_regmoney.setText(String.format("%.2f", Double.parseDouble(sum.getRegMoney())));
					tv_learnmoney.setText(String.format("%.2f", Double.parseDouble(sum.getStudyEarnMoney())));
					// Counts are turned into strings and inserted into the car_count string
					// resource.
					tv_regcount.setText(getString(R.string.car_count, sum.getRegUserCount() + ""));
					tv_learncount.setText(getString(R.string.car_count, sum.getStudyUserCount() + ""));
				} else {
					CommUtil.showToastMessage(context, object.toString());
				}
			}

			@Override
			public void processView() {
			}
		});
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
