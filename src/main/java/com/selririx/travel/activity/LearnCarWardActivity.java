/*
 * Shows the user's invite rewards on two tabs: a summary of earnings and a paged detail list.
 * processLogic fetches the summary and the first page together. The summary is cached in
 * shareRewardSum and shown through mHandler message 1, and switching back to the summary tab
 * reuses that cache. The detail list pages through pageIndex, pageSize and a recentTime cursor.
 * Pull-to-refresh and load-more run their fetch one second later via mHandler, and the reply
 * decides hasMore and the footer hint.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.adapter.RewardDetailAdapter;
import com.selririx.travel.model.ShareRewardDetail;
import com.selririx.travel.model.ShareRewardSum;
import com.selririx.travel.parser.RewardDetailParser;
import com.selririx.travel.parser.ShareRewardParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.view.XListView;
import com.selririx.travel.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 学车奖励页面
 */
public class LearnCarWardActivity extends BaseActivity implements XListView.IXListViewListener {

    private TextView tv_title, tv_right, tv_ticketdetail, tv_ticketsum, tv_regcount, tv_regmoney,
            tv_learnmoney, tv_learncount, tv_summoney;
    private ImageView iv_back;
    private LinearLayout ll_wardsum;
    private XListView lv_cardetail;
    private Button btn_get;
    private Engine engine;

    /**
     * Cursor taken from the last loaded item's modify time; it is sent only for pages after the
     * first.
     */
    private String recentTime = "";
    private int pageIndex = 1;
    private int pageSize = 10;
    private List<ShareRewardDetail> rewardList = new ArrayList<ShareRewardDetail>();
    private RewardDetailAdapter adapter;
    private ShareRewardSum shareRewardSum;
    /**
     * True only after a reply filled a whole page, which means another page may exist.
     */
    private Boolean hasMore = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_learncarward);
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.title_tv);
        iv_back = (ImageView) findViewById(R.id.back_img);
        tv_right = (TextView) findViewById(R.id.tvTitleRight);
        tv_ticketdetail = (TextView) findViewById(R.id.tv_ticketdetail);
        tv_ticketsum = (TextView) findViewById(R.id.tv_ticketsum);
        ll_wardsum = (LinearLayout) findViewById(R.id.ll_wardsum);
        lv_cardetail = (XListView) findViewById(R.id.lv_cardetail);
        btn_get = (Button) findViewById(R.id.btn_get);
        tv_summoney = (TextView) findViewById(R.id.tv_summoney);
        tv_regcount = (TextView) findViewById(R.id.tv_regcount);
        tv_regmoney = (TextView) findViewById(R.id.tv_regmoney);
        tv_learnmoney = (TextView) findViewById(R.id.tv_learnmoney);
        tv_learncount = (TextView) findViewById(R.id.tv_learncount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_ticketsum:
                tv_ticketsum.setSelected(true);
                tv_ticketdetail.setSelected(false);
                ll_wardsum.setVisibility(View.VISIBLE);
                lv_cardetail.setVisibility(View.GONE);

                // The summary is requested only if no earlier reply has been cached; otherwise the
                // cached values are simply redrawn.
                if (shareRewardSum == null) {
                    getShareRewardSum();
                } else {
                    mHandler.sendEmptyMessage(1);
                }
                break;
            case R.id.tv_ticketdetail:
                tv_ticketsum.setSelected(false);
                tv_ticketdetail.setSelected(true);
                ll_wardsum.setVisibility(View.GONE);
                lv_cardetail.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_get:
                Intent invite = new Intent(context, InviteFriendActivity.class);
                startActivity(invite);
                break;
            case R.id.back_img:
                finish();
                break;
            case R.id.tvTitleRight:
                Intent rule = new Intent(context, RewardRuleActivity.class);
                startActivity(rule);
                break;
        }
    }

    /**
     * Message 1 needs a non-null shareRewardSum, because it is posted only after that field is
     * set.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Amounts come as numeric strings and are shown with two decimals, e.g. "12.5"
                    // becomes "12.50"; parseDouble throws on a null or non-numeric value.
                    tv_summoney.setText(String.format("%.2f", Double.parseDouble(shareRewardSum.getTotalEarnMoney())));
                    tv_learnmoney.setText(String.format("%.2f", Double.parseDouble(shareRewardSum.getStudyEarnMoney())));
                    tv_regmoney.setText(String.format("%.2f", Double.parseDouble(shareRewardSum.getRegMoney())));
                    // The counts are turned into strings and placed into the car_count resource
                    // template.
                    tv_learncount.setText(getString(R.string.car_count, shareRewardSum.getStudyUserCount() + ""));
                    tv_regcount.setText(getString(R.string.car_count, shareRewardSum.getRegUserCount() + ""));
                    break;
            }
        }
    };

    @Override
    protected void processLogic() {
        tv_title.setText("领取出游奖励");
        tv_right.setText("奖励规则");
        iv_back.setVisibility(View.VISIBLE);
        tv_right.setVisibility(View.VISIBLE);
        tv_ticketsum.setSelected(true);

        adapter = new RewardDetailAdapter(context);
        lv_cardetail.setAdapter(adapter);

        engine = Engine.getInstance();

        // Both requests are sent at once and finish independently; the summary tab starts
        // selected, so its result is what the user sees first.
        getShareRewardSum();

        getShareRewardList();
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        tv_ticketdetail.setOnClickListener(this);
        tv_ticketsum.setOnClickListener(this);
        btn_get.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        lv_cardetail.setXListViewListener(this, 9);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the next reply clear the list and omit recentTime.
        pageIndex = 1;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getShareRewardList();
                lv_cardetail.setRefreshTime("刚刚更新");
                // stopRefresh runs right after the request is sent, not when the reply arrives, so
                // the header closes before new data is shown.
                lv_cardetail.stopRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // pageIndex is incremented before hasMore is checked, so it rises even when no request is
        // made.
        pageIndex++;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasMore)
                    getShareRewardList();
                else
                    CommUtil.showToastIdMessage(context, R.string.no_more_data);

                lv_cardetail.stopLoadMore();
            }
        }, 1000);
    }

    /**
     * Called after each non-null page reply; it shows the footer and sets its hint from hasMore.
     */
    protected void onRefleshFinish() {
        lv_cardetail.toShowFooView();
        if (hasMore) {
            lv_cardetail.setFootHint(getResources().getString(R.string.xlistview_footer_hint_normal));
        } else {
            lv_cardetail.setFootHint(getResources().getString(R.string.xlistview_footer_hint_no_more));
        }
    }


    /**
     * 统计分享获利次数和收益余额
     */
    private void getShareRewardSum() {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "user/getShareRewardSum";
        requestVo.context = context;
        requestVo.jsonParser = new ShareRewardParser();
        requestVo.requestDataMap = new HashMap<String, String>();

        String userId = engine.getUserId(context);
        String token = engine.getToken(context);

        if (userId != null && token != null) {
            requestVo.requestDataMap.put("userId", userId);
            requestVo.requestDataMap.put("token", token);
        }

        getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processData(Object object, boolean hasResult) {
                if (object instanceof ShareRewardSum) {
                    shareRewardSum = (ShareRewardSum) object;

                    mHandler.sendEmptyMessage(1);

                } else {
                    CommUtil.showToastMessage(context, object.toString());
                }

            }

            @Override
            public void processView() {

            }
        });
    }


    /**
     * 分享获利详单
     */
    private void getShareRewardList() {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "user/getShareRewardList";
        requestVo.context = context;
        requestVo.jsonParser = new RewardDetailParser();
        requestVo.requestDataMap = new HashMap<String, String>();

        String userId = engine.getUserId(context);
        String token = engine.getToken(context);

        if (userId != null && token != null) {
            requestVo.requestDataMap.put("userId", userId);
            requestVo.requestDataMap.put("token", token);
        }

        requestVo.requestDataMap.put("pageIndex", pageIndex + "");
        requestVo.requestDataMap.put("pageSize", pageSize + "");

        // Page 1 is sent without a cursor so the server starts from the newest entries; later
        // pages pass recentTime from the previous full page.
        if (pageIndex != 1)
            requestVo.requestDataMap.put("recentTime", recentTime);

        getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processData(Object object, boolean hasResult) {
                if (object instanceof ArrayList<?>) {
                    ArrayList<ShareRewardDetail> items = (ArrayList<ShareRewardDetail>) object;
                    // A page-1 reply replaces the list, and later pages append to it.
                    if (rewardList != null && pageIndex == 1) {
                        rewardList.clear();
                    }
                    if (items != null) {
                        rewardList.addAll(items);
                        // A short page ends paging. For example, a first page of 10 items sets
                        // hasMore and takes recentTime from item 10, and a next page of 4 items
                        // clears hasMore and keeps the old cursor.
                        if (items.size() < pageSize) {
                            lv_cardetail.setPullLoadEnable(false);
                            hasMore = false;
                        } else {
                            lv_cardetail.setPullLoadEnable(true);
                            recentTime = rewardList.get(rewardList.size() - 1).getModifyTime();
                            hasMore = true;
                        }
                        onRefleshFinish();
                        adapter.update(rewardList);
                    }

                } else {
                    // Replies that are not lists are treated as messages and shown as a toast.
                    CommUtil.showToastMessage(context, object.toString());
                }

            }

            @Override
            public void processView() {

            }
        });
    }

}
