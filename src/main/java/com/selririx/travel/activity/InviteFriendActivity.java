/*
 * Builds the invite-friends screen: it shows a highlighted tip, fetches the user's invite earn
 * rate, and shares an invite through one of four social platforms. processLogic obtains the Engine
 * singleton, sets the static text and calls getInviteInfo. That request's callback stores
 * inviteInfo and posts message 1 to mHandler, which formats the rate into tv_rate. Each share
 * click first checks that the platform's client app is installed; if it is, a new ShareUtil built
 * with this activity sends the share, and otherwise the user gets a toast and a browser page.
 * shareReceive reports a share to the server and toasts only when the reply's ack is "200".
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.model.Coupon;
import com.selririx.travel.model.InviteInfo;
import com.selririx.travel.parser.CouponParser;
import com.selririx.travel.parser.InviteParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.ShareUtil;
import com.selririx.travel.vo.RequestVo;

import java.util.HashMap;

/**
 * 邀请好友页面
 */
public class InviteFriendActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title, tv_rate, tv_tip, tv_ward;
    private LinearLayout ll_weixin, ll_wetchat, ll_qq, ll_qzone;
    /**
     * Only assigned in processLogic, so onClick and both requests depend on processLogic having
     * run before them.
     */
    private Engine engine;
    /**
     * Written by the getInviteInfo callback just before message 1 is posted, so the handler reads
     * a non-null value.
     */
    private InviteInfo inviteInfo;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_invite_friend);
    }

    @Override
    protected void findViewById() {
        iv_back = (ImageView) findViewById(R.id.back_img);
        tv_title = (TextView) findViewById(R.id.title_tv);
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_ward = (TextView) findViewById(R.id.tv_ward);
        ll_weixin = (LinearLayout) findViewById(R.id.layout_weixin);
        ll_wetchat = (LinearLayout) findViewById(R.id.layout_pengyouquan);
        ll_qq = (LinearLayout) findViewById(R.id.layout_qq);
        ll_qzone = (LinearLayout) findViewById(R.id.layout_qzone);
    }

    @Override
    public void onClick(View v) {

        // Read before the switch, so it is fetched even for the back and rule clicks that never
        // use it.
        String userId = engine.getUserId(context);

        switch (v.getId()) {

            case R.id.tv_ward:
                Intent rule = new Intent(context, RewardRuleActivity.class);
                startActivity(rule);
                break;

            case R.id.layout_weixin:

                Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
                // When the client is missing, the branch toasts, opens the download page in a
                // browser and returns early, so no ShareUtil is created.
                if (!wechat.isClientValid()) {
                    CommUtil.showToastMessage(context, "您还没安装微信客户端，请自行下载");
                    Uri uri = Uri.parse("http://weixin.qq.com/m");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    return;
                }

                // ShareUtil receives this activity rather than only the context; the share content
                // comes from a string resource and the user id is passed along.
                ShareUtil shareUtil = new ShareUtil(this);
                shareUtil.showWechatFriend(context, getString(R.string.share_content),
                        null, 1, userId, true);
                break;

            case R.id.layout_pengyouquan:

                // The moments share checks the same Wechat.NAME platform as the friend share,
                // because both go through one client app.
                Platform wechatMoments = ShareSDK.getPlatform(context, Wechat.NAME);
                if (!wechatMoments.isClientValid()) {
                    CommUtil.showToastMessage(context, "您还没安装微信客户端，请自行下载");
                    Uri uri = Uri.parse("http://weixin.qq.com/m");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    return;
                }

                ShareUtil momentsShareUtil = new ShareUtil(this);
                momentsShareUtil.showWechatComment(context, getString(R.string.share_content),
                        null, 1, userId, true);
                break;

            case R.id.layout_qq:

                Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
                if (!qq.isClientValid()) {
                    CommUtil.showToastMessage(context, "您还没安装QQ客户端，请自行下载");
                    Uri uri = Uri.parse("http://im.qq.com");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    return;
                }

                ShareUtil qqShareUtil = new ShareUtil(this);
                qqShareUtil.showQQ(context, getString(R.string.share_content),
                        null, 1, userId, true);
                break;

            case R.id.layout_qzone:
                // The install check uses QZone.NAME, but its fallback toast and page are the same
                // as in the QQ case.
                Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
                if (!qzone.isClientValid()) {
                    CommUtil.showToastMessage(context, "您还没安装QQ客户端，请自行下载");
                    Uri uri = Uri.parse("http://im.qq.com");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    return;
                }

                ShareUtil qzoneShareUtil = new ShareUtil(this);
                qzoneShareUtil.showQzone(context, getString(R.string.share_content),
                        null, 1, userId, true);
                break;

            case R.id.back_img:

                finish();
                break;

        }

    }

    @Override
    protected void processLogic() {
        tv_title.setText("邀请好友");
        iv_back.setVisibility(View.VISIBLE);


        engine = Engine.getInstance();

        // invite_msg4 is formatted with two HTML font fragments, and Html.fromHtml turns them into
        // orange spans inside the tip.
        tv_tip.setText(Html.fromHtml(getString(R.string.invite_msg4,
                "<font color=#ff9c53>1000元出游</font>",
                "<font color=#ff9c53>1元学车</font>")));

        getInviteInfo();
    }

    /**
     * 获取用户的邀请信息(返利比例)
     */
    private void getInviteInfo() {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "user/getInviteInfo";
        requestVo.context = context;
        requestVo.jsonParser = new InviteParser();
        requestVo.requestDataMap = new HashMap<String, String>();

        String userId = engine.getUserId(context);
        String token = engine.getToken(context);

        // Credentials go into the request only when both are non-null; otherwise the request is
        // still sent, just without userId and token.
        if (userId != null && token != null) {
            requestVo.requestDataMap.put("userId", userId);
            requestVo.requestDataMap.put("token", token);
        }

        getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processData(Object object, boolean hasResult) {
                // Replies of any other type, such as an error, are dropped silently and tv_rate
                // keeps its layout text.
                if (object instanceof InviteInfo) {
                    inviteInfo = (InviteInfo) object;
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void processView() {

            }
        });
    }

    /**
     * Created in a field initializer on the UI thread, so the default Handler is bound to the main
     * looper and handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // For an earn rate of 5 the argument becomes "<font color=#ff9c53>5%</font>",
                    // which is shown orange inside the invite_msg2 text.
                    tv_rate.setText(Html.fromHtml(getString(R.string.invite_msg2, "<font color=#ff9c53>" + inviteInfo.getEarnRate() + "%</font>")));
                    break;
            }
        }
    };

    /**
     * 确认分享成功后，通知服务端
     * @param type 分享类型
     */
    public void shareReceive(String type) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "user/shareReceive";
        requestVo.context = context;
        requestVo.jsonParser = new CouponParser();
        requestVo.requestDataMap = new HashMap<String, String>();

        String userId = engine.getUserId(context);
        String token = engine.getToken(context);

        if (userId != null && token != null) {
            requestVo.requestDataMap.put("userId", userId);
            requestVo.requestDataMap.put("token", token);
        }

        // The type is added even when the credentials are missing, so the server always receives
        // which share kind was done.
        requestVo.requestDataMap.put("type", type);

        getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processData(Object object, boolean hasResult) {
                if (object instanceof Coupon) {
                    // A Coupon whose ack is anything other than "200" produces no feedback at all.
                    if ("200".equals(((Coupon) object).getAck())) {
                        CommUtil.showToastMessage(context, "分享成功");
                    }
                }
            }

            @Override
            public void processView() {

            }
        });
    }


    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        tv_ward.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_wetchat.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        ll_qzone.setOnClickListener(this);
    }

}
