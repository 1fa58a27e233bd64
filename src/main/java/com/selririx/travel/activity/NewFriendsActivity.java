/*
 * Lists incoming friend requests in an XListView and exposes answerReq and deleteNewFriend as
 * public methods for acting on a single request. processLogic builds the adapter over the list all
 * and loads the first page. Pull-to-refresh starts over at page 1, while load-more sends
 * recentTime, the modify time of the last row of the previous full page, as a cursor. A successful
 * first page clears ContactsFragment.hasNewFreinds and broadcasts clear_show_unread_flag; the same
 * broadcast is also sent when leaving through the back button or the back key.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.adapter.NewFriendsLsitAdapter;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.fragment.ContactsFragment;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.parser.NewFriendsParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.view.XListView;
import com.selririx.travel.vo.Common;
import com.selririx.travel.vo.NewFriend;
import com.selririx.travel.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新的朋友列表
 *
 */
public class NewFriendsActivity extends BaseActivity implements XListView.IXListViewListener {
    private Handler mHandler;
    Engine engine;
    /**
     * Every row loaded so far: page 1 replaces it and later pages are appended.
     */
    private ArrayList<NewFriend> all;
    public XListView lv_newfriendslist;

    private TextView title_tv;
    private ImageView back_img;
    private NewFriendsLsitAdapter mAdapter;

    boolean hasMore = false;
    int pageIndex = 1;
    /**
     * A page with fewer than 25 rows ends load-more.
     */
    int pageSize = 25;
    public LinearLayout ll_have_no;
    private LinearLayout headView;
    private TextView tv_show;
    /**
     * Paging cursor holding the modify time of the last row of the most recent full page. For
     * every page after the first it is sent instead of pageIndex.
     */
    String recentTime;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_new_friendslist);
    }

    @Override
    protected void findViewById() {
        back_img = (ImageView) findViewById(R.id.back_img);
        title_tv = (TextView) findViewById(R.id.title_tv);
        ll_have_no = (LinearLayout) findViewById(R.id.ll_have_no);
        lv_newfriendslist = (XListView) findViewById(R.id.lv_newfriendslist);
        // Load-more stays off until a full first page arrives.
        lv_newfriendslist.setPullLoadEnable(false);
    }

    @Override
    public void onClick(View v) {
        CommUtil.hideSoftKeybord(this);
        switch (v.getId()) {
            case R.id.back_img:
                // Broadcasts clear_show_unread_flag before closing, the same as the back key does
                // in onKeyDown.
                sendBroadcast(new Intent("clear_show_unread_flag"));
                finish();
                break;

        }
    }

    @Override
    protected void processLogic() {
        back_img.setVisibility(View.VISIBLE);
        title_tv.setText(getString(R.string.new_friends));
        engine = Engine.getInstance();
        mHandler = new Handler();
        all = new ArrayList<>();
        mAdapter = new NewFriendsLsitAdapter(this, all);
        lv_newfriendslist.setAdapter(mAdapter);
        lv_newfriendslist.setXListViewListener(this, Constant.NEW_FRIENDS_LIST);
        getNewFriendList(pageIndex, pageSize);

    }

    /**
     * 获取新的朋友列表
     *
     * @param pageIndex
     * @param pageSize
     */
    private void getNewFriendList(final int pageIndex, final int pageSize) {

        // The pageIndex and pageSize parameters shadow the fields, so the callback uses the values
        // of this call, not later changes to the fields.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "user/getNewFriendList";
        requestVo.context = context;
        requestVo.jsonParser = new NewFriendsParser();
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("userId", engine.getUserId(context));
        requestVo.requestDataMap.put("token", engine.getToken(context));
        requestVo.requestDataMap.put("pageSize", String.valueOf(pageSize));

        // Page 1 is addressed by pageIndex. Later pages are addressed by the recentTime cursor
        // alone, and no page number is sent.
        if (pageIndex != 1) {
            requestVo.requestDataMap.put("recentTime", recentTime);
        } else {
            requestVo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
        }

        getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processData(Object serverResult, boolean hasResult) {
                closeProgressDialog();
                // A String result is an error message to show; anything else is treated as the
                // parsed list of requests.
                if (serverResult instanceof String) {
                    CommUtil.showToastMessage(context, serverResult.toString());
                } else {
                    ArrayList<NewFriend> newFriendlist = (ArrayList<NewFriend>) serverResult;
                    // Page 1 counts as having seen all requests: the unread flag is cleared both
                    // locally and by broadcast, and the old rows are dropped.
                    if (pageIndex == 1) {
                        ContactsFragment.hasNewFreinds = false;
                        sendBroadcast(new Intent("clear_show_unread_flag"));
                        all.clear();
                    }

                    if (newFriendlist != null) {
                        all.addAll(newFriendlist);
                    }
                    // With pageSize 25, a page of 25 rows enables load-more and moves recentTime
                    // to the last row's time. A page of 24 or fewer disables load-more and leaves
                    // recentTime as it was.
                    if (newFriendlist.size() < pageSize) {
                        lv_newfriendslist.setPullLoadEnable(false);
                    } else {
                        lv_newfriendslist.setPullLoadEnable(true);
                        recentTime = newFriendlist.get(newFriendlist.size()-1).getModifyTime();
                    }
                    // An empty list swaps the list view for the ll_have_no placeholder. The list
                    // view is switched back only when it had been hidden.
                    if (all == null || all.size() == 0) {
                        ll_have_no.setVisibility(View.VISIBLE);
                        lv_newfriendslist.setVisibility(View.GONE);
                    } else {
                        if (lv_newfriendslist.getVisibility() == View.GONE) {
                            lv_newfriendslist.setVisibility(View.VISIBLE);
                            ll_have_no.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
                progressDialog = null;
            }
        });
    }

    /**
     * 同意或拒绝加为新朋友
     *
     * @param newfriend
     */
    public void answerReq(final NewFriend newfriend, final int status) {
        // The local status changes only after ack "200": request status 0 becomes 4, 1 becomes 2,
        // and 2 becomes 3. Any other value leaves the row as it was before the redraw.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "user/answerReq";
        requestVo.context = context;
        requestVo.jsonParser = new CommonParser();
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("userId", engine.getUserId(context));
        requestVo.requestDataMap.put("token", engine.getToken(context));
        requestVo.requestDataMap.put("id", newfriend.getId());
        requestVo.requestDataMap.put("status", String.valueOf(status));
        showProgressDialog(getString(R.string.LoadContent));
        getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processData(Object serverResult, boolean hasResult) {
                closeProgressDialog();
                if (serverResult instanceof Common) {
                    Common common = (Common) serverResult;
                    if ("200".equals(common.getAck())) {
                        if (status == 0) {
                            newfriend.setStatus(4);
                        } else if (status == 1) {
                            newfriend.setStatus(2);
                        } else if (status == 2) {
                            newfriend.setStatus(3);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    CommUtil.showToastMessage(context, serverResult.toString());
                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
                progressDialog = null;
            }
        });
    }

    /**
     * 删除新朋友记录
     *
     * @param newFriend
     */
    public void deleteNewFriend(final NewFriend newFriend) {
        // The row leaves the adapter only after the server acks "200". On any other ack nothing
        // changes and no message is shown.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "user/deleteNewFriend";
        requestVo.context = context;
        requestVo.jsonParser = new CommonParser();
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("userId", engine.getUserId(context));
        requestVo.requestDataMap.put("token", engine.getToken(context));
        requestVo.requestDataMap.put("id", newFriend.getId());
        showProgressDialog(getString(R.string.LoadContent));
        getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processData(Object serverResult, boolean hasResult) {
                closeProgressDialog();
                if (serverResult instanceof Common) {
                    Common common = (Common) serverResult;
                    if ("200".equals(common.getAck())) {
                        mAdapter.delData(newFriend);
                    }
                } else {
                    CommUtil.showToastMessage(context, serverResult.toString());
                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
                progressDialog = null;
            }
        });
    }

    @Override
    protected void setListener() {
        back_img.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Page 1 is requested one second later on mHandler and replaces all. The refresh header
        // stops right after the request is sent.
        pageIndex = 1;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getNewFriendList(pageIndex, pageSize);
                lv_newfriendslist.setRefreshTime("刚刚更新");
                lv_newfriendslist.stopRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Any value above 1 makes getNewFriendList send recentTime instead of a page number.
        pageIndex++;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getNewFriendList(pageIndex, pageSize);
                lv_newfriendslist.stopLoadMore();
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key sends the broadcast, and the event is still passed to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendBroadcast(new Intent("clear_show_unread_flag"));
        }
        return super.onKeyDown(keyCode, event);
    }

}
