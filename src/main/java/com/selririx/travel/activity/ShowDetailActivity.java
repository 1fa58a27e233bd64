/*
 * Shows one post with its comments. It loads the post detail from the server, fills a list header
 * through a handler message, and pages comments into an XListView with pull-to-refresh and
 * load-more. The user can praise, share, comment on, reply to, delete or report the post, and can
 * pick expressions from a paged grid that inserts image spans into the reply box. The callbacks
 * share postData/bbsItem (one object after loading), commentList, the counters, pageIndex and
 * parentId. Broadcasts carry comment delete and reply actions in, and send the updated post back
 * to the list screen that opened it.
 */
package com.selririx.travel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.adapter.CommentAdapter;
import com.selririx.travel.adapter.ExpressionImageAdapter;
import com.selririx.travel.adapter.MyPagerAdapter;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.listener.MyOnPageChangeListener;
import com.selririx.travel.model.Expression;
import com.selririx.travel.model.PostData;
import com.selririx.travel.model.PostInfo;
import com.selririx.travel.model.StudyInfo;
import com.selririx.travel.parser.CommentParser;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.parser.ExpressionParser;
import com.selririx.travel.parser.PostDataParser;
import com.selririx.travel.photoview.image.ImagePagerActivity;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.DateUtil;
import com.selririx.travel.utils.DialogUtils;
import com.selririx.travel.utils.ShareUtil;
import com.selririx.travel.utils.StringUtil;
import com.selririx.travel.utils.Utils;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.view.CustomImageView;
import com.selririx.travel.view.NineGridlayout;
import com.selririx.travel.view.XListView;
import com.selririx.travel.vo.Comment;
import com.selririx.travel.vo.Common;
import com.selririx.travel.vo.Image;
import com.selririx.travel.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements XListView.IXListViewListener so the comment list calls onRefresh and onLoadMore on
 * pull gestures.
 */
public class ShowDetailActivity extends BaseActivity implements
        GlobalConstant, XListView.IXListViewListener {

    /**
     * Pager of expression grids; each page is one GridView built by InitViewPager, with a dot in
     * ll_selected_index.
     */
    private ViewPager vp_expression;
    MyPagerAdapter myPagerAdapter;
    /**
     * One GridView per expression page, in the same order as the lists returned by
     * initGridViewData.
     */
    ArrayList<GridView> grids;
    private LinearLayout ll_selected_index;
    /**
     * 6 columns by 3 rows gives 18 cells, room for one page of 17 expressions plus the backspace
     * cell.
     */
    int columns = 6;
    int rows = 3;
    private TextView tv_title, tv_right, tv_receive, tv_zan, tv_transmit, tv_nickName, tv_phone, tv_content, tv_time, tv_btitle;
    private EditText et_reply;
    private TextView tv_send;
    private ImageView iv_back, iv_share, iv_good, iv_expresion, iv_sex;
    private LinearLayout ll_oper, ll_expression;
    /**
     * Post images from the detail response; one image uses ivOne, several use the nine-grid, none
     * shows neither.
     */
    private List<Image> imgList = new ArrayList<Image>();
    private XListView lv_comment;
    /**
     * After getDetail this is the same list object the post carries, so getComment's clear and
     * addAll change the post's list as well.
     */
    private List<Comment> commentList = new ArrayList<Comment>();
    private CommentAdapter commentAdapter;
    /**
     * One-based comment page number; reset to 1 on refresh or after a new comment, raised by
     * load-more and rolled back when a page fails.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * True when the last response suggested another page exists; gates onLoadMore's request and
     * the footer hint.
     */
    boolean hasMore = false;
    private CircularImage iv_user;
    private RelativeLayout rl_empty;
    /**
     * True only when page 1 came back with no comments; the footer is refreshed only when this is
     * false.
     */
    private boolean isEmpty = false;

    /**
     * Comment id that the next comment replies to; set by the reply broadcast and emptied after a
     * successful post.
     */
    String parentId;
    private String showId;
    private String type;
    /**
     * Row of this post in the opening list, echoed back in broadcasts; -1 when the intent did not
     * carry it.
     */
    private int position;

    /**
     * Local mirrors of the post's counters, parsed in the handler and then changed by the praise,
     * share and comment callbacks.
     */
    int commentCount, praiseCount, shareCount;

    /**
     * Modify time of the last comment on the latest full page; static, so it is shared by all
     * instances.
     */
    public static String recentTime = "";

    private CustomImageView ivOne;

    private NineGridlayout ivMore;

    /**
     * Static so the report buttons' callbacks and reportSomeBody reach the dialog shown by
     * reportSomeBodyDialog.
     */
    private static Dialog dialog;

    /**
     * Expressions per grid page; initGridViewData adds a backspace cell to each page after these.
     */
    int pageExpressionCount = 17;
    ExpressionParser expressionParser;
    public List<Expression> expressionList = new ArrayList<Expression>();
    /**
     * Keeps the full-size decoded bitmap of each inserted expression before it is scaled for the
     * span.
     */
    private List<Bitmap> bitUserList = new ArrayList<Bitmap>();

    private BBSBroadcastReceiver bbsBroadcastReceiver;
    private Engine engine;
    /**
     * getDetail points both names at the same PostData, so updates made through either one are
     * seen by the other.
     */
    private PostData postData,bbsItem;

    /**
     * Message 1 is sent by getDetail once postData is set, and fills the header views from it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    tv_right.setVisibility(View.VISIBLE);
                    // The right title button deletes when the post's author is the signed-in user,
                    // otherwise it reports; onClick picks its action from this label.
                    if (bbsItem.getUserInfo().getUserId().equals(engine.getUserId(ShowDetailActivity.this)))
                        tv_right.setText("删除");
                    else tv_right.setText("举报");
                    final StudyInfo user = postData.getUserInfo();
                    if(user!=null){
                        ImageLoader.getInstance().displayImage(user.getHeadImg(), iv_user);
                        iv_user.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the avatar opens the own profile screen for the current
                                // user, or the other user's screen with targetUserId.
                                if (user.getUserId().equals(
                                        Engine.getInstance().getUserId(context))) {
                                    context.startActivity(new Intent(context,
                                            MeActivity.class));
                                } else {
                                    Intent intent = new Intent(context,
                                            UserInfoActivity.class);
                                    intent.putExtra("targetUserId",
                                            user.getUserId());
                                    context.startActivity(intent);
                                }
                            }
                        });
                        tv_nickName.setText(user.getNickName());
                        // Sex 1 shows the boy icon; any other value shows the girl icon.
                        iv_sex.setImageBitmap((user.getSex()==1)?BitmapFactory
                                .decodeResource(context.getResources(),
                                        R.drawable.boy):BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.girl));

                    }

                    // isPraised 0 shows the empty praise icon; any other value shows the filled
                    // one.
                    if (postData.getIsPraised() == 0)
                        iv_good.setImageBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.icon_bbs_good));
                    else
                        iv_good.setImageBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.icon_bbs_goodok));

                    tv_time.setText(DateUtil.getStandardDate(postData.getModifyTime()));
                    tv_phone.setText("来自" + postData.getPhoneType());
                    tv_btitle.setText(postData.getTitle());
                    tv_content.setText(postData.getTopicContent());
                    // The count strings must be decimal integers, because Integer.valueOf throws
                    // on anything else.
                    commentCount = Integer.valueOf(postData.getCommentCount());
                    tv_receive.setText("帖子回复 (" + commentCount + ")");
                    shareCount = Integer.valueOf(postData.getShareCount());

                    tv_transmit.setText("分享 " + shareCount);

                    praiseCount = Integer.valueOf(postData.getPraiseCount());
                    tv_zan.setText("赞 " + praiseCount);

                    // Exactly one image gets the single-image view; two or more go to the
                    // nine-grid; an empty list shows neither.
                    if (imgList!=null&&imgList.size() == 1) {
                        ivOne.setVisibility(View.VISIBLE);
                        handlerOneImage(imgList.get(0));
                    } else if(imgList!=null&&imgList.size() > 1){
                        ivMore.setVisibility(View.VISIBLE);
                        ivMore.setImagesData(imgList);
                    }
                    break;
            }
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_bbs_detail);
    }

    @Override
    protected void findViewById() {
        // Extras are read first: showId keys every request, type decides which broadcasts are
        // sent, and position is echoed back.
        engine = Engine.getInstance();
        showId = getIntent().getStringExtra("showId");
        type = getIntent().getStringExtra("type");
        // An absent type becomes empty, so the later type.equals checks and type.length() never
        // see null.
        if (type == null) type = "";
        position = getIntent().getIntExtra("position", -1);
        iv_back = (ImageView) this.findViewById(R.id.back_img);
        iv_back.setVisibility(View.VISIBLE);
        tv_title = (TextView) this.findViewById(R.id.title_tv);
        tv_title.setText("帖子详情");
        tv_right = (TextView) this.findViewById(R.id.tvTitleRight);
        lv_comment = (XListView) findViewById(R.id.lv_bbs_detail);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_good = (ImageView) findViewById(R.id.iv_good);
        et_reply = (EditText) findViewById(R.id.et_reply);
        tv_send = (TextView) findViewById(R.id.tv_send);
        iv_expresion = (ImageView) findViewById(R.id.iv_expresion);
        ll_oper = (LinearLayout) findViewById(R.id.ll_oper);
        // 表情选择
        ll_expression = (LinearLayout) (findViewById(R.id.ll_expression));
        ll_selected_index = (LinearLayout) findViewById(R.id.ll_selected_index);
        vp_expression = (ViewPager) findViewById(R.id.vp_expression);

        // The post body is a list header inflated with no parent, so comments scroll beneath it;
        // it is added before setAdapter.
        View headView = LayoutInflater.from(this).inflate(
                R.layout.activity_bbs_details_head, null);

        iv_user = (CircularImage) headView.findViewById(R.id.user_img);
        tv_nickName = (TextView) headView.findViewById(R.id.tv_nickname);
        tv_time = (TextView) headView.findViewById(R.id.tv_time);
        tv_phone = (TextView) headView.findViewById(R.id.tv_phonetype);
        tv_content = (TextView) headView.findViewById(R.id.tv_content);
        tv_btitle = (TextView) headView.findViewById(R.id.tv_title);
        tv_receive = (TextView) headView.findViewById(R.id.tv_receive);
        tv_transmit = (TextView) headView.findViewById(R.id.tv_transmit);
        tv_zan = (TextView) headView.findViewById(R.id.tv_good);
        iv_sex = (ImageView) headView.findViewById(R.id.iv_sex);
        rl_empty = (RelativeLayout) headView.findViewById(R.id.rl_empty);
        ivMore = (NineGridlayout) headView.findViewById(R.id.iv_ngrid_layout);//多张图
        ivOne = (CustomImageView) headView.findViewById(R.id.iv_oneimage);//一张图

        lv_comment.addHeaderView(headView);
        // The detail request starts before commentAdapter is created below; its callback is what
        // uses the adapter.
        getDetail();

        commentAdapter = new CommentAdapter(this, commentList);
        lv_comment.setAdapter(commentAdapter);
    }


    /**
     * Shows the thumbnail at its own size; a tap opens the pager with just the original-size URL
     * at index 0.
     */
    private void handlerOneImage(final Image image) {
        ViewGroup.LayoutParams layoutParams = ivOne.getLayoutParams();
        // Both dimensions are forced to wrap_content so the view takes the thumbnail's size
        // instead of its layout size.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        ivOne.setLayoutParams(layoutParams);
        ivOne.setClickable(true);
        ivOne.setScaleType(ImageView.ScaleType.FIT_XY);
        ivOne.setImageUrl(image.getThumbUrl());
        ivOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subOrientUrl = image.getOrientUrl();
                ArrayList<String> imageUrlList = new ArrayList<String>();
                imageUrlList.add(subOrientUrl);
                Intent intent = new Intent(ShowDetailActivity.this, ImagePagerActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("picList", imageUrlList);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads the post and its first comments. On a PostInfo result it stores the post, swaps in its
     * comment list, sets the empty state and pull-load, then signals the handler to fill the
     * header. Any other result is shown as a toast and the screen closes.
     */
    private void getDetail() {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "common/getShowDetail";
        vo.context = context;
        vo.jsonParser = new PostDataParser();
        vo.requestDataMap = new HashMap<String, String>();
        String userId = engine.getUserId(context);
        String token = engine.getToken(context);
        // The session pair is sent only when both parts exist; otherwise the request goes out with
        // just showId.
        if (userId != null && token != null) {
            vo.requestDataMap.put("userId", userId);
            vo.requestDataMap.put("token", token);
        }
        vo.requestDataMap.put("showId", showId);

        showProgressDialog(getString(R.string.LoadContent));
        getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object object, boolean hasResult) {
                if (object instanceof PostInfo) {
                    postData = ((PostInfo) object).getPostInfo();
                    bbsItem=postData;
                    imgList = postData.getImgList();
                    commentList = postData.getCommentList();
                    if (commentList.size() == 0 && pageIndex == 1) {
                        rl_empty.setVisibility(View.VISIBLE);
                        isEmpty = true;
                    } else {
                        rl_empty.setVisibility(View.GONE);
                        isEmpty = false;
                    }
                    commentAdapter.setList(commentList,
                            postData.getUserInfo().getUserId());
                    // More comments exist when the total exceeds one page: for example, a count of
                    // 25 with pageSize 10 enables pull-load; a count of 10 does not.
                    if (Integer.valueOf(postData.getCommentCount()) > pageSize) {
                        lv_comment.setPullLoadEnable(true);
                        hasMore = true;
                    } else {
                        lv_comment.setPullLoadEnable(false);
                        hasMore = false;
                    }

                    // The header is filled through the handler so it runs as a queued message
                    // after this callback finishes.
                    mHandler.sendEmptyMessage(1);
                    closeProgressDialog();
                    if (!isEmpty) onRefleshFinish();
                } else {
                    CommUtil.showToastMessage(context, object.toString());// 错误提示
                    finish();
                }
            }
            @Override
            public void processView() {
                closeProgressDialog();
            }
        });
    }

    /**
     * Fetches page pageIndex of comments. Page 1 replaces the list and a later page is appended. A
     * short page ends paging, and a failed page steps pageIndex back so the next load asks for it
     * again.
     */
    private void getComment() {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "common/getShowComments";
        vo.context = context;
        vo.jsonParser = new CommentParser();
        vo.requestDataMap = new HashMap<String, String>();
        String userId = engine.getUserId(context);
        String token = engine.getToken(context);
        if (userId != null && token != null) {
            vo.requestDataMap.put("userId", userId);
            vo.requestDataMap.put("token", token);
        }
        vo.requestDataMap.put("showId", showId);
        vo.requestDataMap.put("pageIndex", pageIndex + "");
        vo.requestDataMap.put("pageSize", pageSize + "");

        getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object object, boolean hasResult) {
                // The comment parser is expected to yield an ArrayList of comments; any other
                // result is treated as an error message.
                if (object instanceof ArrayList) {
                    List<Comment> commentlist = (ArrayList<Comment>) object;
                    // 获取数据成功
                    if (pageIndex == 1)
                        commentList.clear();

                    // The empty placeholder only appears when the first page is empty; an empty
                    // later page leaves it hidden.
                    if (commentlist.size() == 0
                            && pageIndex == 1) {
                        rl_empty.setVisibility(View.VISIBLE);
                        isEmpty = true;
                    } else {
                        rl_empty.setVisibility(View.GONE);
                        isEmpty = false;
                    }

                    if (commentlist != null) {
                        commentList.addAll(commentlist);
                        commentAdapter.setList(commentList,
                                postData.getUserInfo().getUserId());
                        // 根据是否可以加载更多来设置显示
                        if (commentlist.size() < pageSize) {
                            hasMore = false;
                            lv_comment.setPullLoadEnable(false);
                        } else {
                            // With a full page, the last comment's modify time is stored in
                            // recentTime.
                            recentTime = commentlist.get(commentlist.size() - 1).getModifyTime();
                            lv_comment.setPullLoadEnable(true);
                            hasMore = true;
                        }
                        if (!isEmpty) onRefleshFinish();
                    }
                } else {
                    CommUtil.showToastMessage(context, object.toString());// 错误提示
                    if (pageIndex > 1) pageIndex--; // 这一页没取到，下次再取它
                }
            }

            @Override
            public void processView() {
                // processView applies the same rollback as the error branch, lowering pageIndex
                // when it is above 1.
                if (pageIndex > 1) pageIndex--;
            }
        });

    }

    /**
     * One click handler serves every view registered in setListener, chosen by view id.
     */
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.iv_expresion: // 切换表情和输入法
                // The keyboard is hidden before the panel toggles, so the expression grid and the
                // keyboard are never both open from this button.
                CommUtil.hideSoftKeybord(this);
                if (ll_expression.getVisibility() == View.GONE)
                    ll_expression.setVisibility(View.VISIBLE);
                else
                    ll_expression.setVisibility(View.GONE);
                break;
            case R.id.iv_share: //分享
                // Share and praise do nothing until the detail has arrived, because both need the
                // loaded post.
                if (bbsItem == null) break; // 详情还没取回
                ShareUtil shareUtil = new ShareUtil(this);
                shareUtil.showShareDialog(this,
                        replaceSpaceToCode(bbsItem.getTitle()), bbsItem, 0,bbsItem.getShowId(),false);
                break;

            case R.id.iv_good: //赞
                if (postData == null) break; // 详情还没取回
                // The icon flips at once, and praisePost or unPraisePost set isPraised before
                // their request; the counter changes only after the server acknowledges.
                if (postData.getIsPraised() == 1) {
                    unPraisePost();
                    iv_good.setImageBitmap(BitmapFactory.decodeResource(
                            getResources(), R.drawable.icon_bbs_good));
                } else {
                    praisePost();
                    iv_good.setImageBitmap(BitmapFactory.decodeResource(
                            getResources(), R.drawable.icon_bbs_goodok));
                }
                break;

            case R.id.tv_send:// 发表评论
                // Blank or whitespace-only input is refused with a toast and nothing is sent.
                String comment = et_reply.getText().toString().trim();
                if (StringUtil.isEmpty(comment)) {
                    CommUtil.showToastMessage(context, "说点什么吧");
                    return;
                }
                // The box is cleared and its hint reset to replying to the post's author. parentId
                // itself is only cleared after a successful post in newBBSComment.
                et_reply.setText(null);
                et_reply.setHint("回复 楼主");
                CommUtil.hideSoftKeybord(this);
                ll_expression.setVisibility(View.GONE);
                newBBSComment(comment);
                et_reply.clearFocus();
                break;

            case R.id.back_img: //返回
                // Only the two list types listed here get the updated post and its position back
                // through the travel_show_comment broadcast; other openers get nothing.
                if (type.equals("travel_show_delete")
                        || type.equals("travel_my_show_list")) {
                    Intent intent = new Intent();
                    intent.putExtra("bbsItem", bbsItem);
                    intent.putExtra("position", position);
                    intent.setAction("travel_show_comment");
                    context.sendBroadcast(intent);
                }
                finish();
                break;
            case R.id.tvTitleRight: //删除或举报
                // The label set in the handler decides the action: "删除" asks to delete, any other
                // label reports.
                if (tv_right.getText().toString().equals("删除")) {
                    DialogUtils dUtils = new DialogUtils();
                    dUtils.showDialog(context, "是否删除该帖子？", "",
                            new DialogUtils.DialogCallback() {
                                @Override
                                public void doSure() {
                                    if (type.length() == 0) { // 没有列表接收删除广播（如从订单通知打开），本页自己删除
                                        delBBS();
                                        return;
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("position", position);
                                    // When a list opened this page, the broadcast action is that
                                    // list's type, so that list receives the position and removes
                                    // the post.
                                    intent.setAction(type);
                                    context.sendBroadcast(intent);
                                    finish();
                                }

                                @Override
                                public void doDismiss() {
                                }
                            });
                } else {
                    reportBBS();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A hardware back press sends the same update broadcast as the title back button, then
        // lets the base class handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (type.equals("travel_show_delete")
                    || type.equals("travel_my_show_list")) {
                Intent intent = new Intent();
                intent.putExtra("bbsItem", bbsItem);
                intent.putExtra("position", position);
                intent.setAction("travel_show_comment");
                context.sendBroadcast(intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports the post's author, using the loaded post's nickname and user id and the current
     * showId.
     */
    public void reportBBS() {
        reportSomeBodyDialog(bbsItem.getUserInfo().getNickName(), showId,
                bbsItem.getUserInfo().getUserId());
    }

    /**
     * Shows a reason dialog. Each reason button sends a prefix, which holds the post id, user id
     * and name, followed by the button's own label. A failed report leaves the dialog open; only
     * success or cancel closes it.
     */
    public void reportSomeBodyDialog(String userName, final String targetId,
                                     final String targetUserId) {
        View ppLayout = LayoutInflater.from(context).inflate(
                R.layout.layout_reportbody_dialog, null);
        dialog = new Dialog(context, R.style.Custom_Progress);
        dialog.setContentView(ppLayout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final String pre = "举报了帖子id：" + targetId + "，(用户id:" + targetUserId + "，用户名:"
                + userName + ")的帖子涉嫌";

        final TextView btn_descover = (TextView) ppLayout.findViewById(R.id.btn_descover);
        btn_descover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSomeBody(pre + btn_descover.getText().toString(), targetUserId, targetId);
            }
        });
        final TextView btn_yanlun = (TextView) ppLayout.findViewById(R.id.btn_yanlun);
        btn_yanlun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSomeBody(pre + btn_yanlun.getText().toString(), targetUserId, targetId);
            }
        });
        final TextView btn_feifa = (TextView) ppLayout.findViewById(R.id.btn_feifa);
        btn_feifa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSomeBody(pre + btn_feifa.getText().toString(), targetUserId, targetId);
            }
        });
        final TextView btn_chuanbo = (TextView) ppLayout.findViewById(R.id.btn_chuanbo);
        btn_chuanbo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSomeBody(pre + btn_chuanbo.getText().toString(), targetUserId, targetId);
            }
        });
        final TextView btn_lajiguanggao = (TextView) ppLayout.findViewById(R.id.btn_lajiguanggao);
        btn_lajiguanggao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSomeBody(pre + btn_lajiguanggao.getText().toString(), targetUserId, targetId);
            }
        });
        TextView btn_cancel = (TextView) ppLayout.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

    }

    /**
     * Sends a report; the post id reaches the server only inside the content text, as written by
     * reportSomeBodyDialog.
     */
    public void reportSomeBody(String content, String targetUserId, String id) {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "report/reportSomeBody";
        vo.context = context;
        vo.jsonParser = new CommonParser();
        vo.requestDataMap = new HashMap<String, String>();
        String userId = Engine.getInstance().getUserId(context);
        String token = Engine.getInstance().getToken(context);
        vo.requestDataMap.put("userId", userId);
        vo.requestDataMap.put("token", token);
        vo.requestDataMap.put("targetUserId", targetUserId);
        vo.requestDataMap.put("content", content);

        getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object object, boolean hasResult) {
                if (object instanceof Common) {
                    // Only an ack of "200" counts as success; any other Common result shows a
                    // failure toast and keeps the dialog open.
                    if (!"200".equals(((Common) object).getAck())) {
                        CommUtil.showToastMessage(context, "举报失败");
                    } else {
                        if (dialog != null)
                            dialog.dismiss();
                        CommUtil.showToastMessage(context, "已举报");
                    }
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
     * Marks the post praised right away, then asks the server. Only a "200" ack raises praiseCount
     * and updates the label; a failed ack leaves the local flag set.
     */
    private void praisePost() {
        postData.setIsPraised(1);

        RequestVo vo = new RequestVo();
        vo.requestUrl = "show/praiseShow";
        vo.context = context;
        vo.jsonParser = new CommonParser();
        vo.requestDataMap = new HashMap<String, String>();
        String userId = engine.getUserId(context);
        String token = engine.getToken(context);
        if (userId != null && token != null) {
            vo.requestDataMap.put("userId", userId);
            vo.requestDataMap.put("token", token);
        }
        vo.requestDataMap.put("showId", showId);
        getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object object, boolean hasResult) {
                if (object instanceof Common) {
                    if ("200".equals(((Common) object).getAck())) {
                        // praiseCount was parsed from the post in the handler, so a count of 4
                        // becomes 5 and is also written back to bbsItem as "5".
                        praiseCount++;
                        bbsItem.setPraiseCount(praiseCount
                                + "");
                        bbsItem.setIsPraised(1);
                        tv_zan.setText("赞" + praiseCount);
                        CommUtil.showToastMessage(context, "赞+1");
                    }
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
     * Mirror of praisePost: clears the flag at once and lowers praiseCount by one only on a "200"
     * ack.
     */
    private void unPraisePost() {
        postData.setIsPraised(0);

        RequestVo vo = new RequestVo();
        vo.requestUrl = "show/unpraiseShow";
        vo.context = context;
        vo.jsonParser = new CommonParser();
        vo.requestDataMap = new HashMap<String, String>();
        String userId = engine.getUserId(context);
        String token = engine.getToken(context);
        if (userId != null && token != null) {
            vo.requestDataMap.put("userId", userId);
            vo.requestDataMap.put("token", token);
        }
        vo.requestDataMap.put("showId", showId);
        getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object object, boolean hasResult) {
                if (object instanceof Common) {
                    if ("200".equals(((Common) object).getAck())) {
                        praiseCount--;
                        bbsItem.setPraiseCount(praiseCount
                                + "");
                        tv_zan.setText("赞" + praiseCount);
                        bbsItem.setIsPraised(0);
                        CommUtil.showToastMessage(context, "取消赞");
                    }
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
     * Records a share on the given platform; the share count and label go up by one only on a
     * "200" ack.
     */
    public void shareShow(int platType) {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "show/shareShow";
        vo.context = context;
        vo.jsonParser = new CommonParser();
        vo.requestDataMap = new HashMap<String, String>();
        String userId = engine.getUserId(context);
        String token = engine.getToken(context);
        if (userId != null && token != null) {
            vo.requestDataMap.put("userId", userId);
            vo.requestDataMap.put("token", token);
        }
        vo.requestDataMap.put("showId", showId);
        vo.requestDataMap.put("platType", platType + "");
        getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object object, boolean hasResult) {
                if (object instanceof Common) {
                    if ("200".equals(((Common) object).getAck())) {
                        shareCount++;

                        bbsItem.setShareCount(shareCount
                                + "");

                        tv_transmit.setText("分享" + shareCount);
                        CommUtil.showToastMessage(context, "分享成功");
                    }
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
     * Posts a comment, adding parentId when a reply target was chosen. On success it resets to
     * page 1, bumps the count, reloads comments with getComment and clears parentId, so the next
     * comment is top-level.
     */
    public void newBBSComment(String comment) {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "comment/newShowComment";
        vo.context = context;
        vo.jsonParser = new CommonParser();
        vo.requestDataMap = new HashMap<String, String>();
        String userId = engine.getUserId(context);
        String token = engine.getToken(context);
        if (userId != null && token != null) {
            vo.requestDataMap.put("userId", userId);
            vo.requestDataMap.put("token", token);
        }
        vo.requestDataMap.put("showId", showId);
        if (StringUtil.isNotEmpty(parentId))
            vo.requestDataMap.put("parentId", parentId);
        vo.requestDataMap.put("comment", comment);
        getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object object, boolean hasResult) {
                if (object instanceof Common) {
                    if ("200".equals(((Common) object).getAck())) {
                        CommUtil.showToastMessage(context, "评论成功");
                        pageIndex = 1;
                        commentCount++;


                        bbsItem.setCommentCount(commentCount
                                + "");


                        // commentList is stored on the post now; getComment then clears and
                        // refills that same list object when page 1 arrives.
                        bbsItem.setCommentList(commentList);
                        getComment();
                        parentId = "";
                        tv_receive.setText("帖子回复 (" + commentCount + ")");

                    }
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
     * Deletes the comment at the given adapter position, taking its id from commentList. A "200"
     * ack lowers the count, removes the row and refreshes the adapter; any other result shows a
     * failure toast.
     */
    public void delBBSComment(final int position) {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "show/delShowComment";
        vo.context = this;
        vo.jsonParser = new CommonParser();
        vo.requestDataMap = new HashMap<String, String>();
        vo.requestDataMap.put("userId", Engine.getInstance().getUserId(this));
        vo.requestDataMap.put("token", Engine.getInstance().getToken(this));
        vo.requestDataMap.put("commentId", commentList.get(position).getCommentId());
        getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object object, boolean hasResult) {
                if (object instanceof Common && "200".equals(((Common) object).getAck())) {
                    CommUtil.showToastMessage(ShowDetailActivity.this, "删除成功");
                    commentCount--;
                    bbsItem.setCommentCount(commentCount
                            + "");
                    commentList.remove(position);
                    bbsItem.setCommentList(commentList);
                    tv_receive.setText("帖子回复 (" + commentCount + ")");
                    commentAdapter.setList(commentList, postData.getUserInfo().getUserId());
                    // The list's header view takes row 0, so comment position p sits at list row p
                    // + 1.
                    lv_comment.setSelection(position + 1);
                } else {
                    CommUtil.showToastMessage(ShowDetailActivity.this, "删除失败");
                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
            }
        });
    }


    /**
     * 删除帖子，成功后关闭本页
     */
    private void delBBS() {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "show/delShow";
        vo.context = context;
        vo.jsonParser = new CommonParser();
        vo.requestDataMap = new HashMap<String, String>();
        vo.requestDataMap.put("userId", engine.getUserId(context));
        vo.requestDataMap.put("token", engine.getToken(context));
        vo.requestDataMap.put("showId", showId);
        getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object object, boolean hasResult) {
                if (!(object instanceof Common)) {
                    CommUtil.showToastMessage(context, object.toString());
                } else if ("200".equals(((Common) object).getAck())) {
                    CommUtil.showToastMessage(context, "删除成功");
                    finish();
                } else {
                    CommUtil.showToastMessage(context, "删除失败");
                }
            }

            @Override
            public void processView() {
            }
        });
    }

    /**
     * Comment rows signal through broadcasts: the delete action removes the comment at position,
     * and the add action makes that comment the reply target. A missing position defaults to 0.
     */
    class BBSBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int position = intent.getIntExtra("position", 0);
            if (action.equals("travel_comment_detail_del")) {
                delBBSComment(position);
            } else if (action.equals("travel_comment_detail_add")) {
                Comment comment = commentList.get(position);
                // Replying sets the hint to the commenter's nickname, focuses the box and stores
                // that comment's id as parentId for newBBSComment.
                et_reply.setHint("回复 " + comment.getCommentNickName() + "：");
                et_reply.requestFocus();
                parentId = comment.getCommentId();
            }
        }
    }

    @Override
    protected void processLogic() {
        bbsBroadcastReceiver = new BBSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("travel_comment_detail_del");
        intentFilter.addAction("travel_comment_detail_add");
        // From API 33 the receiver is registered as not exported; older versions require senders
        // to hold Constant.PRIVATE_BROADCAST instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bbsBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bbsBroadcastReceiver, intentFilter, Constant.PRIVATE_BROADCAST, null);
        }

        // The parser's expressions are copied into expressionList, which initGridViewData splits
        // into pages.
        expressionParser = new ExpressionParser(this);
        expressionList.addAll(expressionParser.expressionList);
        // The pager is built only once; an existing adapter is reused and reset to its first page.
        if (myPagerAdapter == null) {
            InitViewPager();
        } else {
            vp_expression.setCurrentItem(0);
        }
        vp_expression.setAdapter(myPagerAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered in processLogic is removed here; it must be registered once for
        // each call to this method.
        expressionList.clear();
        unregisterReceiver(bbsBroadcastReceiver);
    }

    @Override
    protected void setListener() {
        tv_right.setOnClickListener(this);
        // Constant.SHOW_DETAIL is passed with the listener to the XListView.
        lv_comment.setXListViewListener(this, Constant.SHOW_DETAIL);// 监听
        et_reply.setOnFocusChangeListener(new FocusChangeListener());
        et_reply.addTextChangedListener(new TextChangeListener());
        et_reply.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the input closes the expression panel. Returning false lets the
                // EditText still take the touch for focus and the cursor.
                if (ll_expression.getVisibility() == View.VISIBLE)
                    ll_expression.setVisibility(View.GONE);
                return false;
            }
        });
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_good.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_expresion.setOnClickListener(this);
        vp_expression.setOnPageChangeListener(new MyOnPageChangeListener(
                ll_selected_index));
    }

    /**
     * A focused input shows the expression and send buttons and hides the operation bar; losing
     * focus swaps them back.
     */
    private class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View arg0, boolean hasFocus) {
            if (hasFocus) {
                iv_expresion.setVisibility(View.VISIBLE);
                tv_send.setVisibility(View.VISIBLE);
                ll_oper.setVisibility(View.GONE);
            } else {
                iv_expresion.setVisibility(View.GONE);
                tv_send.setVisibility(View.GONE);
                ll_oper.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 输入框监听类
     */
    private class TextChangeListener implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Text that is not blank keeps the send controls visible; whitespace-only text hides
            // them like an empty box.
            if (s.toString().trim().length() != 0) {
                iv_expresion.setVisibility(View.VISIBLE);
                tv_send.setVisibility(View.VISIBLE);
                ll_oper.setVisibility(View.GONE);
            } else {
                iv_expresion.setVisibility(View.GONE);
                tv_send.setVisibility(View.GONE);
                ll_oper.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Page 1 is set at once; after a one-second delay the first page is requested and the
        // refresh header is stopped.
        pageIndex = 1;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getComment();
                lv_comment.setRefreshTime("刚刚更新");
                lv_comment.stopRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // pageIndex goes up before the delayed check; with hasMore false no request is made and
        // only a toast appears.
        pageIndex++;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (hasMore)
                    getComment();
                else
                    CommUtil.showToastIdMessage(context,
                            R.string.no_more_data);
                lv_comment.stopLoadMore();
            }
        }, 1000);
    }

    /**
     * Shows the footer, with a hint that depends on whether more pages are expected.
     */
    protected void onRefleshFinish() {
        lv_comment.toShowFooView();
        if (hasMore)
            lv_comment.setFootHint(getResources().getString(
                    R.string.xlistview_footer_hint_normal));
        else
            lv_comment.setFootHint(getResources().getString(
                    R.string.xlistview_footer_hint_no_more));
    }

    /**
     * Turns a title into HTML-safe text for sharing: spaces become &nbsp; and line breaks become
     * <br/>. Since \n is replaced before \r, "a b\r\nc" becomes "a&nbsp;b<br/><br/>c". Null is
     * returned unchanged.
     */
    public String replaceSpaceToCode(String str) {
        String result = str;
        if (result != null) {
            result = result.replace(" ", "&nbsp;");
            result = result.replace("\n", "<br/>");
            result = result.replace("\r", "<br/>");
        }
        return result;
    }

    /**
     * Builds one six-column GridView per expression page, each with a click handler that edits
     * et_reply, plus one indicator dot per page, then wraps the grids in the pager adapter.
     */
    private void InitViewPager() {

        List<List<Expression>> lists = initGridViewData();
        grids = new ArrayList<GridView>();
        int gv_padding_lr = (int) getResources().getDimension(
                R.dimen.chat_gv_padding_lr);
        int gv_padding_bt = (int) getResources().getDimension(
                R.dimen.chat_gv_padding_bt);
        int gv_spacing = (int) getResources().getDimension(
                R.dimen.chat_gv_spacing);

        int chat_dot_margin_lr = (int) getResources().getDimension(
                R.dimen.chat_dot_margin_lr);
        int chat_dot_wh = (int) getResources().getDimension(
                R.dimen.chat_dot_wh);

        for (int i = 0; i < lists.size(); i++) {
            final List<Expression> l = lists.get(i);
            if (l != null) {
                final GridView gv = new GridView(this);
                gv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                gv.setNumColumns(columns);
                gv.setGravity(Gravity.CENTER);
                gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
                gv.setHorizontalSpacing(gv_spacing);
                gv.setVerticalSpacing(gv_spacing);
                ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(
                        this, l);
                gv.setAdapter(expressionImageAdapter);
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int index, long id) {
                        Expression e = (Expression) gv
                                .getItemAtPosition(index);
                        // A negative drawable id marks the backspace cell, built with -1 in
                        // initGridViewData. It deletes before the cursor and does nothing at
                        // position 0.
                        if (e.getDrableId() < 0) {
                            int selection = et_reply.getSelectionStart();
                            String text = et_reply.getEditableText().toString();
                            if (selection > 0) {
                                // 光标前一个字符
                                String charBefore = text.substring(selection - 1, selection);
                                // A whole expression code is removed at once: in "ab[smile]" with
                                // the cursor at 9, the last '[' before it is at 2, so delete(2, 9)
                                // leaves "ab". Without a '[', only one character is removed.
                                if ("]".equals(charBefore)) {
                                    int start = text.lastIndexOf("[", selection - 1);
                                    int end = selection;
                                    if (start >= 0) {
                                        et_reply.getText().delete(start, end);
                                        return;
                                    }
                                }
                                et_reply.getText().delete(selection - 1,
                                        selection);
                            }
                        } else {
                            Bitmap bitmap = null;
                            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                            bitmapOptions.inPurgeable = true; // 同时设置才会有效
                            bitmapOptions.inInputShareable = true; // 当系统内存不够时候图片自动被回收

                            bitmap = BitmapFactory
                                    .decodeResource(getResources(),
                                                    e.getDrableId(), bitmapOptions);

                            if (bitmap != null) {
                                bitUserList.add(bitmap);
                                int rawHeigh = bitmap.getHeight();
                                int rawWidth = bitmap.getWidth();
                                // Expressions are scaled to 20dp square: a 60×60 drawable on a
                                // screen where 20dp is 40 pixels gets a factor of 40/60, about
                                // 0.67, on each axis.
                                int newHeight = Utils.dip2px(
                                        ShowDetailActivity.this, 20);
                                int newWidth = Utils.dip2px(
                                        ShowDetailActivity.this, 20);
                                // 计算缩放因子
                                float heightScale = ((float) newHeight) / rawHeigh;
                                float widthScale = ((float) newWidth) / rawWidth;
                                // 新建立矩阵
                                Matrix matrix = new Matrix();
                                matrix.postScale(widthScale, heightScale);
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                        rawWidth, rawHeigh, matrix, true);
                                ImageSpan imageSpan = new ImageSpan(
                                        ShowDetailActivity.this, bitmap);
                                String code = e.getCode();
                                SpannableString spannableString = new SpannableString(
                                        code);
                                // The image covers only the code's span from '[' through ']', so
                                // the text still holds the code while the picture is shown.
                                spannableString.setSpan(imageSpan,
                                        code.indexOf('['),
                                        code.indexOf(']') + 1,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // 编辑框设置数据
                                int insertIndex = et_reply.getSelectionStart();
                                Editable edit = et_reply.getEditableText();
                                // A cursor that is missing or at the end appends the span;
                                // otherwise it is inserted at the cursor.
                                if (insertIndex < 0 || insertIndex >= edit.length()) {
                                    edit.append(spannableString);
                                } else {
                                    edit.insert(insertIndex, spannableString);
                                }
                            } else {
                                // If the drawable cannot be decoded, the code is inserted as plain
                                // text at the cursor, and the cursor moves just past it.
                                String ori = et_reply.getText().toString();
                                int cursorIndex = et_reply.getSelectionStart();
                                StringBuilder stringBuilder = new StringBuilder(
                                        ori);
                                // 插入表情
                                stringBuilder.insert(cursorIndex, e.getCode());
                                et_reply.setText(stringBuilder.toString());
                                et_reply.setSelection(cursorIndex
                                        + e.getCode().length());
                            }
                        }
                    }
                });
                grids.add(gv);
                ImageView iv = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        chat_dot_wh, chat_dot_wh);
                lp.leftMargin = chat_dot_margin_lr;
                lp.rightMargin = chat_dot_margin_lr;
                iv.setLayoutParams(lp);
                // The first page's dot gets page_unfocused and every later dot gets page_focused;
                // MyOnPageChangeListener updates them on page change.
                if (i == 0) {
                    // 默认选中第一张图片
                    iv.setBackgroundResource(R.drawable.page_unfocused);
                } else {
                    iv.setBackgroundResource(R.drawable.page_focused);
                }
                ll_selected_index.addView(iv);
            }
        }
        myPagerAdapter = new MyPagerAdapter(grids);
    }

    /**
     * Splits expressionList into pages of pageExpressionCount and adds a backspace entry to each
     * page. With 40 expressions, new pages start at indexes 0, 17 and 34, giving pages of 17, 17
     * and 6 plus backspace. An empty list gives no pages.
     */
    private List<List<Expression>> initGridViewData() {
        List<List<Expression>> lists = new ArrayList<List<Expression>>();
        List<Expression> list = null;
        for (int i = 0; i < expressionList.size(); i++) {
            // Reaching a page boundary closes the previous page with its backspace before starting
            // a new one; at index 0 there is no previous page.
            if (i % (pageExpressionCount) == 0) {
                if (list != null) {
                    list.add(new Expression(-1, "backSpace"));
                    lists.add(list);
                }
                list = new ArrayList<Expression>();
            }

            list.add(expressionList.get(i));
            // The last expression closes the current page even when it is short, so every page
            // ends with exactly one backspace cell.
            if (i >= expressionList.size() - 1) {
                list.add(new Expression(-1, "backSpace"));
                lists.add(list);
            }
        }
        return lists;
    }
}
