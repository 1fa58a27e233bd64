/*
 * Shows a paged list of shared posts in an XListView with pull-to-refresh and load-more. The list
 * is the signed-in user's own posts when targetUserId is empty, or another user's posts when the
 * targetUserId extra is set. processLogic builds the adapter and calls getBBSList, whose callback
 * merges each page into postList and sends message 1 so mHandler passes the list to ShowAdapter. A
 * receiver registered in loadViewLayout and unregistered in onDestroy lets other screens ask this
 * one to delete a row, reload from page 1, copy new counts into a row, or open the report dialog.
 * pageIndex, hasMore and postList are shared by the list callback, the refresh handlers and the
 * receiver.
 */
package com.selririx.travel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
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

/**
 * 我的晒场列表
 *
 */
public class MyShowActivity extends BaseActivity implements GlobalConstant, XListView.IXListViewListener {
    /**
     * Modify time of the last row loaded so far, refreshed after every successful page. Because it
     * is public and static, the value is shared by all instances and can be read from outside this
     * class.
     */
    public static String recentTime = "";
    private BBSBroadcastReceiver bbsBroadcastReceiver;
    private TextView title_tv;
    private ImageView back_img;
    private XListView lv_bbs;
    private List<PostData> postList;
    private Engine engine;
    private BBSData bbsData;
    private ShowAdapter showAdapter;
    /**
     * The 1-based page that getBBSList requests next. Refresh and the travel_show_add broadcast
     * reset it to 1, onLoadMore raises it, and a failed page lowers it again.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Set when the last page came back full (pageSize rows), meaning more rows may exist.
     * onLoadMore only sends a request while it is set.
     */
    private boolean hasMore = false;
    /**
     * An empty value means the current user's own list. Any other value selects
     * common/getUserShowList and is sent as the targetUserId parameter.
     */
    private String targetUserId;

    /**
     * Message 1 hands the current postList to the adapter, and getBBSList sends it after merging a
     * page. The same handler also runs the delayed refresh and load-more tasks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showAdapter.update(postList);
                    break;
            }
        }

    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_my_show);
        // The receiver handles four actions: travel_my_show_list deletes a row, travel_show_add
        // reloads, travel_show_comment updates counts, and travel_my_show_report opens the report
        // dialog.
        bbsBroadcastReceiver = new BBSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("travel_show_add");
        intentFilter.addAction("travel_my_show_list");
        intentFilter.addAction("travel_show_comment");
        intentFilter.addAction("travel_my_show_report");
        // From API 33 the receiver is registered as not exported, so only this app can reach it.
        // Below that, senders must hold the Constant.PRIVATE_BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bbsBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bbsBroadcastReceiver, intentFilter, Constant.PRIVATE_BROADCAST, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in loadViewLayout. Without it the receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(bbsBroadcastReceiver);
    }

    @Override
    protected void findViewById() {
        engine = Engine.getInstance();
        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setVisibility(View.VISIBLE);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("个人晒场");
        lv_bbs = (XListView) findViewById(R.id.lv_show);
        View emptyView = findViewById(R.id.ll_empty);
        lv_bbs.setEmptyView(emptyView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
        }
    }

    @Override
    protected void processLogic() {
        Intent intent = getIntent();
        // A missing extra becomes an empty string, so getBBSList can call isEmpty() without a null
        // check.
        targetUserId = intent.getStringExtra("targetUserId");
        if (targetUserId == null)
            targetUserId = "";
        postList = new ArrayList<>();
        // The same action name is the delete action this screen's receiver handles and the type
        // passed to ShowDetailActivity.
        showAdapter = new ShowAdapter(this, postList, "travel_my_show_list");
        lv_bbs.setXListViewListener(this, Constant.SHAICHANG_FRAGMENT);
        lv_bbs.setAdapter(showAdapter);
        getBBSList();
        lv_bbs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyShowActivity.this, ShowDetailActivity.class);
                // List positions are one ahead of postList indexes because row 0 is the list
                // header, so position 1 maps to index 0. That index is also passed on as position,
                // so broadcasts sent back can address this row.
                intent.putExtra("showId", postList.get(position - 1).getShowId());
                intent.putExtra("type", "travel_my_show_list");
                intent.putExtra("position", position - 1);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests page pageIndex of pageSize posts and merges it into postList: page 1 replaces the
     * list and later pages are appended. A page shorter than pageSize turns off load-more and
     * clears hasMore. On a non-BBSData result, pageIndex is stepped back once (never below 1) so
     * the next load-more asks for the same page. For example, if page 3 fails, pageIndex drops to
     * 2 and the next onLoadMore raises it back to 3.
     */
    private void getBBSList() {

        RequestVo requestVo = new RequestVo();

        if (targetUserId.isEmpty()) {
            requestVo.requestUrl = "user/getMyShowList";
        } else {
            requestVo.requestUrl = "common/getUserShowList";
        }
        requestVo.context = context;
        requestVo.jsonParser = new BBSDataParser();
        requestVo.requestDataMap = new HashMap<>();
        String userId = engine.getUserId(context);
        String token = engine.getToken(context);
        // userId and token are sent only when both are non-null; otherwise the request goes
        // without them.
        if (userId != null && token != null) {
            requestVo.requestDataMap.put("userId", userId);
            requestVo.requestDataMap.put("token", token);
        }
        requestVo.requestDataMap.put("pageIndex", pageIndex + "");
        requestVo.requestDataMap.put("pageSize", pageSize + "");
        if (!targetUserId.isEmpty()) {
            requestVo.requestDataMap.put("targetUserId", targetUserId);
        }
        showProgressDialog(getString(R.string.LoadContent));
        getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processData(Object serverResult, boolean hasResult) {
                if (serverResult instanceof BBSData) {
                    bbsData = (BBSData) serverResult;
                    List<PostData> pList = bbsData.getPostList();
                    // Page 1 replaces whatever was shown, for example after a refresh, instead of
                    // appending to it.
                    if (pageIndex == 1) {
                        postList.clear();
                    }
                    postList.addAll(pList);
                    //最后一条的时间记入recentTime
                    if (postList.size() > 0) {
                        recentTime = postList.get(postList.size() - 1).getModifyTime();
                    }
                    // A short page means nothing follows it. With pageSize 10, a page of 7 rows
                    // disables pull-to-load and clears hasMore, while exactly 10 rows keeps both
                    // on.
                    if (pList.size() < pageSize) {
                        lv_bbs.setPullLoadEnable(false);
                        hasMore = false;
                    } else {
                        lv_bbs.setPullLoadEnable(true);
                        hasMore = true;
                    }
                    mHandler.sendEmptyMessage(1);
                    // Sets the footer hint from hasMore, which was set just above, so this call
                    // has to come after that step.
                    onRefleshFinish();
                    closeProgressDialog();
                } else {
                    CommUtil.showToastMessage(context, serverResult.toString());
                    if (pageIndex > 1) pageIndex--; // 这一页没取到，下次再取它
                }

            }

            @Override
            public void processView() {
                closeProgressDialog();
                // Hides the progress dialog and steps pageIndex back by one (never below 1), the
                // same as the non-BBSData branch.
                if (pageIndex > 1) pageIndex--;
            }
        });
    }

    /**
     * 删除晒场
     *
     * @param position
     */
    protected void deleteBBS(final int position) {
        // position is a postList index taken from the delete broadcast. The row is removed locally
        // only after the server acks "200", so a failed delete leaves the list as it was.
        String showId = postList.get(position).getShowId();
        Engine engine = Engine.getInstance();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "show/delShow";
        requestVo.context = context;
        requestVo.jsonParser = new CommonParser();
        requestVo.requestDataMap = new HashMap<>();
        String userId = engine.getUserId(context);
        String token = engine.getToken(context);
        if (userId != null && token != null) {
            requestVo.requestDataMap.put("userId", userId);
            requestVo.requestDataMap.put("token", token);
        }
        requestVo.requestDataMap.put("showId", showId);
        getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processData(Object serverResult, boolean hasResult) {
                if (serverResult instanceof Common) {
                    Common common = (Common) serverResult;
                    if ("200".equals(common.getAck())) {
                        postList.remove(position);
                        showAdapter.update(postList);
                        // The list position is the index plus one for the header row, so this
                        // scrolls to the row that moved into the deleted row's place.
                        lv_bbs.setSelection(position + 1);
                        CommUtil.showToastMessage(context, "删除成功");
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
    public void onRefresh() {
        // The reset must come first so the delayed getBBSList asks for page 1 and replaces the
        // list. The request runs one second later on mHandler, and the refresh header stops right
        // after the request is sent, not when its reply arrives.
        pageIndex = 1;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getBBSList();
                lv_bbs.setRefreshTime("刚刚更新");
                lv_bbs.stopRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // The next page number is taken here. The delayed task fetches it only while hasMore is
        // set; otherwise it shows the no-more-data message.
        pageIndex++;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasMore) {
                    getBBSList();
                } else {
                    CommUtil.showToastIdMessage(context, R.string.no_more_data);
                }
                lv_bbs.stopLoadMore();
            }
        }, 1000);
    }

    /**
     * 刷新和加载更多处理
     */
    protected void onRefleshFinish() {
        // Shows the footer and picks its hint from hasMore, so it has to run after getBBSList has
        // updated hasMore.
        lv_bbs.toShowFooView();
        if (hasMore) {
            lv_bbs.setFootHint(getResources().getString(R.string.xlistview_footer_hint_normal));
        } else {
            lv_bbs.setFootHint(getResources().getString(R.string.xlistview_footer_hint_no_more));
        }
    }


    /**
     * 注册监听事件
     */
    @Override
    protected void setListener() {
        back_img.setOnClickListener(this);
    }

    /**
     * Dispatches on the action. position is the postList index the sender attached, and it
     * defaults to 0 when the extra is absent.
     */
    class BBSBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int position = intent.getIntExtra("position", 0);
            if (action.equals("travel_my_show_list")) {
                deleteBBS(position);
            } else if (action.equals("travel_show_add")) {
                // A new post changes the first page, so the list is emptied and page 1 is fetched
                // again.
                pageIndex = 1;
                postList.clear();
                getBBSList();
            } else if (action.equals("travel_show_comment")) {
                PostData bbsItem = (PostData) intent.getSerializableExtra("bbsItem");
                // 只更新同一帖子的行（position 可能是另一个列表的）
                if (bbsItem == null || position < 0 || position >= postList.size()
                        || !bbsItem.getShowId().equals(postList.get(position).getShowId())) return;
                // Only the three counters and the praised flag are copied; the rest of the row
                // keeps its current data, and notifyDataSetChanged redraws it.
                postList.get(position).setCommentCount(bbsItem.getCommentCount());
                postList.get(position).setShareCount(bbsItem.getShareCount());
                postList.get(position).setPraiseCount(bbsItem.getPraiseCount());
                postList.get(position).setIsPraised(bbsItem.getIsPraised());
                showAdapter.notifyDataSetChanged();
            } else if (action.equals("travel_my_show_report")) {
                reportBBS(postList.get(position));
            }
        }
    }

    /**
     * Static so the dialog built in reportBBS can be dismissed from reportSomeBody's callback. It
     * is replaced each time a report dialog opens.
     */
    private static Dialog dialog;

    /**
     * 举报帖子：选择原因后提交
     */
    private void reportBBS(PostData post) {
        // The prefix pre carries the post id and the author's id and nickname. Tapping one of the
        // five reason buttons sends pre followed by that button's label as the report text.
        View ppLayout = LayoutInflater.from(context).inflate(R.layout.layout_reportbody_dialog, null);
        dialog = new Dialog(context, R.style.Custom_Progress);
        dialog.setContentView(ppLayout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final StudyInfo user = post.getUserInfo();
        final String pre = "举报了帖子id：" + post.getShowId() + "，(用户id:" + user.getUserId()
                + "，用户名:" + user.getNickName() + ")的帖子涉嫌";
        // Each reason button gets its own listener that captures its TextView, so the submitted
        // text is the label of the button actually tapped.
        int[] reasons = {R.id.btn_descover, R.id.btn_yanlun, R.id.btn_feifa, R.id.btn_chuanbo, R.id.btn_lajiguanggao};
        for (int id : reasons) {
            final TextView reason = (TextView) ppLayout.findViewById(id);
            reason.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportSomeBody(pre + reason.getText().toString(), user.getUserId());
                }
            });
        }
        ppLayout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The targetUserId parameter shadows the field; it carries the post author's id. The dialog is
     * dismissed only on ack "200", so after a failure it stays open for another try.
     */
    private void reportSomeBody(String content, String targetUserId) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "report/reportSomeBody";
        requestVo.context = context;
        requestVo.jsonParser = new CommonParser();
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("userId", engine.getUserId(context));
        requestVo.requestDataMap.put("token", engine.getToken(context));
        requestVo.requestDataMap.put("targetUserId", targetUserId);
        requestVo.requestDataMap.put("content", content);
        getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processData(Object serverResult, boolean hasResult) {
                if (!(serverResult instanceof Common)) {
                    CommUtil.showToastMessage(context, serverResult.toString());
                } else if ("200".equals(((Common) serverResult).getAck())) {
                    dialog.dismiss();
                    CommUtil.showToastMessage(context, "已举报");
                } else {
                    CommUtil.showToastMessage(context, "举报失败");
                }
            }

            @Override
            public void processView() {
            }
        });
    }

}
