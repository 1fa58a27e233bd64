/*
 * Shows the detail screen for one published trip or car listing held in a ReleaseModel.
 * processLogic takes the model from the launching intent. When the intent carries none,
 * getDestDetail requests it from the server by destId and its callback stores it. Either way,
 * setData then fills the guide card, the first category's image grid and description, the refund
 * rules and, unless driveType is 100, the booking times, meeting place and fees. Five category
 * tabs share one image container and one description view: a tab click re-highlights the tab
 * through tvTitles, clears fl_pic and redraws both from the chosen category. processLogic and
 * setData touch views that findViewById binds, so view binding must run before them.
 */
package com.selririx.travel.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.model.GuideUserInfo;
import com.selririx.travel.model.Img;
import com.selririx.travel.model.ReleaseModel;
import com.selririx.travel.parser.DestInfoParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.ScreenTools;
import com.selririx.travel.utils.Utils;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.vo.RequestVo;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DeatailZhuancheNetActtivity extends BaseActivity {
    //左上角返回按钮
    private ImageView back_img;
    //详情所对应的类型：1：景点、2：美食、3：活动、4：住宿交通、5.娱乐购物
    private TextView tvScenery, tvFood, tvActivity, tvStay, tvShopping;
    /**
     * Containers for each category. initText hides those whose category info is null, and nothing
     * in this class makes them visible again.
     */
    private LinearLayout llScenery, llFood, llActivity, llStay, llShopping;
    /**
     * Tabs in index order scenery 0, food 1, activity 2, stay 3, shopping 4. The position argument
     * of transportCursor indexes this list, so the add order in findViewById fixes the mapping.
     */
    private List<TextView> tvTitles = new ArrayList<TextView>();
    //退订规则
    private TextView tvRule1, tvRule2, tvRule3;
    //图片容器
    private FrameLayout fl_pic;
    //分享者描述
    private TextView guideShare;
    //屏幕宽度
    private int widthDispaly;
    //用户的信息
    private CircularImage ivImg;
    private TextView tvName;
    private ImageView ivSex;
    private TextView score;
    private TextView tvDistance;
    private RelativeLayout rl_dis;
    private TextView tvExp;
    private ImageView ivCar;
    private TextView tvCarType;
    private TextView tvTitle;
    private TextView tvMaxMan;
    /**
     * Listing being shown. It stays null until it arrives from the intent or from the server
     * callback, and while it is null a tab click only re-highlights the tab.
     */
    private ReleaseModel destModel;
    /**
     * Only read when the intent carries no destModel; it is sent as the destId request parameter.
     */
    private String destId;
    private ImageLoader imageLoader;
    private Engine engine;
    /**
     * Image list of the last tab clicked with category info; only written in onClick.
     */
    List<Img> imgs = null;
    private TextView tvFrDistance;
    private TextView tvWarmprompt;
    private int driveType;//标示约车详情还是专车详情：100为专车，其他为约车
    private LinearLayout ll_zhuanche;

    private TextView tvJoined;//已约人数
    private TextView tvJoinedleft;//还可约人数
    private LinearLayout ll_yue;
    private TextView tvDepartTime;
    private TextView tvBackTime;
    private TextView tvDepartPlace;
    private LinearLayout ll_time;
    private TextView tvPrice;
    private TextView tvPayInclude;
    private TextView tvPayUnInclude;
    private TextView tvOther;
    private LinearLayout ll_server;
    private TextView title_tv;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.layout_detail_zhuanche);
    }

    @Override
    protected void findViewById() {
        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setVisibility(View.VISIBLE);

        // A missing extra yields 0, which processLogic and setData treat like any non-100 value
        // and so show the booking layout.
        driveType = getIntent().getIntExtra("driveType", 0);

        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("详情");
        title_tv.setVisibility(View.VISIBLE);
        // 实例化控件：景点、美食、活动、住宿、购物
        tvScenery = (TextView) findViewById(R.id.tvScenery);
        //设置默认选择景点
        tvScenery.setSelected(true);
        tvFood = (TextView) findViewById(R.id.tvFood);
        tvActivity = (TextView) findViewById(R.id.tvActivity);
        tvStay = (TextView) findViewById(R.id.tvStay);
        tvShopping = (TextView) findViewById(R.id.tvShopping);
        //实例化容器
        llScenery = (LinearLayout) findViewById(R.id.llScenery);
        llFood = (LinearLayout) findViewById(R.id.llFood);
        llActivity = (LinearLayout) findViewById(R.id.llActivity);
        llStay = (LinearLayout) findViewById(R.id.llStay);
        llShopping = (LinearLayout) findViewById(R.id.llShopping);
        //实例化不同情况下的规定
        tvRule1 = (TextView) findViewById(R.id.tvRule1);
        tvRule2 = (TextView) findViewById(R.id.tvRule2);
        tvRule3 = (TextView) findViewById(R.id.tvRule3);
        //图片容器
        fl_pic = (FrameLayout) findViewById(R.id.fl_pic);
        //下方介绍
        guideShare = (TextView) findViewById(R.id.guideShare);
        tvFrDistance = (TextView) findViewById(R.id.tvFrDistance);
        tvWarmprompt = (TextView) findViewById(R.id.tvWarmprompt);
        tvJoined = (TextView) findViewById(R.id.tvJoined);//已约人数
        tvJoinedleft = (TextView) findViewById(R.id.tvJoinedleft);//还可约人
        tvDepartTime = (TextView) findViewById(R.id.tvDepartTime);//出发
        tvBackTime = (TextView) findViewById(R.id.tvBackTime);//回来
        tvDepartPlace = (TextView) findViewById(R.id.tvDepartPlace);//集合地
        tvPrice = (TextView) findViewById(R.id.tvPrice);//费用
        tvPayInclude = (TextView) findViewById(R.id.tvPayInclude);//费用包含项目
        tvPayUnInclude = (TextView) findViewById(R.id.tvPayUnInclude);//费用不包含项目
        tvOther = (TextView) findViewById(R.id.tvOther);//其他说明


        ll_zhuanche = (LinearLayout) findViewById(R.id.ll_zhuanche);//专车
        ll_yue = (LinearLayout) findViewById(R.id.ll_yue);//约车
        ll_time = (LinearLayout) findViewById(R.id.ll_time);//时间
        ll_server = (LinearLayout) findViewById(R.id.ll_server);//服务项目

        //保存情况
        tvTitles.add(tvScenery);
        tvTitles.add(tvFood);
        tvTitles.add(tvActivity);
        tvTitles.add(tvStay);
        tvTitles.add(tvShopping);
        //初始化用户的信息模块
        ivImg = (CircularImage) findViewById(R.id.ivImg);
        tvName = (TextView) findViewById(R.id.tvName);
        ivSex = (ImageView) findViewById(R.id.ivSex);
        score = (TextView) findViewById(R.id.score);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        rl_dis = (RelativeLayout) findViewById(R.id.rl_dis);
        tvExp = (TextView) findViewById(R.id.tvExp);
        ivCar = (ImageView) findViewById(R.id.ivCar);
        tvCarType = (TextView) findViewById(R.id.tvCarType);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMaxMan = (TextView) findViewById(R.id.tvMaxMan);

        // Tabs route their clicks to onClick; the back button is wired separately in setListener.
        tvScenery.setOnClickListener(this);
        tvFood.setOnClickListener(this);
        tvActivity.setOnClickListener(this);
        tvStay.setOnClickListener(this);
        tvShopping.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_img:
                finish();
                break;

            // Each tab case follows the same steps: highlight the tab, then, only once destModel
            // is loaded, empty the shared picture container and, if the category has info, rebuild
            // its description and image grid. The container is emptied even when the category has
            // no info, which leaves the picture area blank.
            case R.id.tvScenery://景点
                transportCursor(0);
                if (destModel != null) {
                    fl_pic.removeAllViews();
                    //显示照片
                    if (destModel.getSceneInfo() != null) {
                        imgs = destModel.getSceneInfo().getImgList();
                        showViews(1);
                        getImgList(imgs);
                        guideShare.setVisibility(View.VISIBLE);
                    } else {
                        guideShare.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tvFood://美食
                transportCursor(1);
                if (destModel != null) {
                    fl_pic.removeAllViews();
                    if (destModel.getFoodInfo() != null) {
                        imgs = destModel.getFoodInfo().getImgList();
                        showViews(2);
                        getImgList(imgs);
                        guideShare.setVisibility(View.VISIBLE);
                    } else {
                        guideShare.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tvActivity://活动
                transportCursor(2);
                if (destModel != null) {
                    fl_pic.removeAllViews();
                    if (destModel.getActivityInfo() != null) {
                        imgs = destModel.getActivityInfo().getImgList();
                        showViews(3);
                        getImgList(imgs);
                        guideShare.setVisibility(View.VISIBLE);
                    } else {
                        guideShare.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tvStay://住宿
                transportCursor(3);
                if (destModel != null) {
                    fl_pic.removeAllViews();
                    if (destModel.getStayInfo() != null) {
                        imgs = destModel.getStayInfo().getImgList();
                        showViews(4);
                        getImgList(imgs);
                        guideShare.setVisibility(View.VISIBLE);
                    } else {
                        guideShare.setVisibility(View.GONE);
                    }

                }
                break;
            case R.id.tvShopping://购物
                transportCursor(4);
                if (destModel != null) {
                    fl_pic.removeAllViews();
                    if (destModel.getShoppingInfo() != null) {
                        imgs = destModel.getShoppingInfo().getImgList();
                        getImgList(imgs);
                        showViews(5);
                        guideShare.setVisibility(View.VISIBLE);
                    } else {
                        guideShare.setVisibility(View.GONE);
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Scratch reference reused by the loop in transportCursor.
     */
    TextView tv;

    /**
     * 切换标题所选图条
     *
     * @param position
     */
    private void transportCursor(int position) {
        // Selects exactly the tab at position and clears the rest; a position outside 0 to 4
        // clears all five.
        for (int i = 0; i < tvTitles.size(); i++) {
            tv = tvTitles.get(i);
            if (i == position) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }
        }

    }

    @Override
    protected void processLogic() {
        engine = Engine.getInstance();
        imageLoader = ImageLoader.getInstance();
        // The passed model is preferred. Fetching by destId is asynchronous, so in that case
        // setData runs later from the request callback instead of here.
        destModel = (ReleaseModel) getIntent().getSerializableExtra("destModel");
        if (destModel == null) {
            destId = getIntent().getStringExtra("destId");
            getDestDetail();
        } else {
            setData();
        }

        // Only the value 100 shows the 专车 block; every other value shows the booking, time and
        // service blocks. This runs right away, whether or not the model has arrived yet.
        if (driveType == 100) {
            ll_zhuanche.setVisibility(View.VISIBLE);
            ll_yue.setVisibility(View.GONE);
            ll_time.setVisibility(View.GONE);
            ll_server.setVisibility(View.GONE);
        } else {
            ll_zhuanche.setVisibility(View.GONE);
            ll_yue.setVisibility(View.VISIBLE);
            ll_time.setVisibility(View.VISIBLE);
            ll_server.setVisibility(View.VISIBLE);
        }
    }

    private void initText() {
        // Requires destModel to be non-null; each category whose info is null has its container
        // hidden.
        if (destModel.getSceneInfo() == null) {
            llScenery.setVisibility(View.GONE);
        }
        if (destModel.getFoodInfo() == null) {
            llFood.setVisibility(View.GONE);
        }
        if (destModel.getActivityInfo() == null) {
            llActivity.setVisibility(View.GONE);
        }
        if (destModel.getShoppingInfo() == null) {
            llShopping.setVisibility(View.GONE);
        }
        if (destModel.getStayInfo() == null) {
            llStay.setVisibility(View.GONE);
        }
    }

    /**
     * 完整填充数据
     */
    private void setData() {
        //默认首个图层操作
        showViews(1);
        //隐藏没有数据的分类
        initText();
        //用户信息
        showUserInfo();
        // The grid shows the first category with info in the order scenery, food, activity, stay,
        // shopping. The description from showViews(1) is always the scenery one, and the scenery
        // tab keeps the highlight set in findViewById.
        if (destModel.getSceneInfo() != null) {
            getImgList(destModel.getSceneInfo().getImgList());
        } else if (destModel.getFoodInfo() != null) {
            getImgList(destModel.getFoodInfo().getImgList());
        } else if (destModel.getActivityInfo() != null) {
            getImgList(destModel.getActivityInfo().getImgList());
        } else if (destModel.getStayInfo() != null) {
            getImgList(destModel.getStayInfo().getImgList());
        } else if (destModel.getShoppingInfo() != null) {
            getImgList(destModel.getShoppingInfo().getImgList());
        } else {
            //清空原来的容器
            fl_pic.removeAllViews();
        }

        // Refund types 1, 2 and 3 each pick a set of three refund tiers; null or any other value
        // leaves the three rule views with whatever text they already had.
        if (destModel.getRefundType() != null) {
            if (destModel.getRefundType() == 1) {
                tvRule1.setText("行程开始前1天以上退订,退还已付费用的100%");
                tvRule2.setText("行程开始前12小时-1天退订,退还已付费用的50%");
                tvRule3.setText("行程开始前12小时以内退订,已付费用不予退还");
            } else if (destModel.getRefundType() == 2) {
                tvRule1.setText("行程开始前3天以上退订,退还已付费用的100%");
                tvRule2.setText("行程开始前1天-3天退订,退还已付费用的50%");
                tvRule3.setText("行程开始前1天以内退订,已付费用不予退还");
            } else if (destModel.getRefundType() == 3) {
                tvRule1.setText("行程开始前5天以上退订,退还已付费用的100%");
                tvRule2.setText("行程开始前3天-5天退订,退还已付费用的50%");
                tvRule3.setText("行程开始前3天以内退订,已付费用不予退还");
            }

        }
        // 约车的已约人数、时间、集合地与费用（专车不显示这些块）
        if (driveType != 100) {
            tvJoined.setText("已约：" + 0 + "人");
            tvJoinedleft.setText("还可约：" + destModel.getMaxNewMem() + "人");

            // 时间为以1970年为起点的秒数
            SimpleDateFormat sdf = null;
            if (sdf == null) {
                sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
            }
            // Times are decimal strings of epoch seconds, and multiplying by 1000 gives the
            // milliseconds Date expects, so "1000" becomes 1000000 ms. The text is formatted in
            // the device's default time zone. A non-numeric string makes Long.parseLong throw
            // NumberFormatException.
            String starttime = destModel.getDepartTime();
            if (starttime != null && !starttime.isEmpty()) {
                tvDepartTime.setText("出发：" + sdf.format(new Date(Long.parseLong(starttime) * 1000)));
            }
            String endtime = destModel.getBackTime();
            if (endtime != null && !endtime.isEmpty()) {
                tvBackTime.setText("返回：" + sdf.format(new Date(Long.parseLong(endtime) * 1000)));
            }
            // Each remaining field overwrites its view only when non-null, so missing values keep
            // the text from the layout.
            if (destModel.getDepartPlace() != null) {
                tvDepartPlace.setText("集合地：" + destModel.getDepartPlace());
            }
            if (destModel.getPriceOnePerson() != null) {
                tvPrice.setText("￥" + destModel.getPriceOnePerson());
            }
            if (destModel.getFeeIncluding() != null) {
                tvPayInclude.setText("费用包含项目：" + destModel.getFeeIncluding());
            }
            if (destModel.getFeeNotIncluding() != null) {
                tvPayUnInclude.setText("费用不包含项目：" + destModel.getFeeNotIncluding());
            }
            if (destModel.getGuideFeeDes() != null) {
                tvOther.setText(destModel.getGuideFeeDes());
            }
        }
    }

    /**
     * 图层显示位置
     */
    int row;
    int column;
    ImageView ivItem;

    /**
     * 图片的宽、高
     */
    private void getImgList(List<Img> imgList) {
        // Three square tiles share the screen width minus 20dp. For example, a 1080 px screen
        // where dip2px returns 60 gives (1080 - 60) / 3 = 340 px per side, which is passed as both
        // width and height.
        widthDispaly = ScreenTools.instance(DeatailZhuancheNetActtivity.this).getScreenWidth();
        int width = (widthDispaly - CommUtil.dip2px(DeatailZhuancheNetActtivity.this, 20)) / 3;
        // A null list adds nothing. This method does not empty fl_pic, so callers that switch
        // categories clear it first.
        if (imgList != null) {
            createImages(fl_pic, imgList, width, width);
        }
    }

    /**
     * 改变guide的信息
     */
    private void showUserInfo() {

        // 用户信息
        GuideUserInfo guideUserInfo = (GuideUserInfo) getIntent().getSerializableExtra("userInfo");
        // An explicit userInfo extra in the intent wins over the guide info embedded in the model.
        if (guideUserInfo == null) {
            guideUserInfo = destModel.getGuideUserInfo();
        }
        if (guideUserInfo != null) {
            imageLoader.displayImage(guideUserInfo.getHeadImg(), ivImg);
            tvName.setText(guideUserInfo.getNickName());
            // Concatenation turns the value into a string that is never null. Only the text "0"
            // selects the girl icon; anything else, including "null", selects the man icon.
            String sex = guideUserInfo.getSex() + "";
            if (sex != null && sex.equals("0")) {
                ivSex.setImageDrawable(getResources().getDrawable(R.drawable.girl));
            } else {
                ivSex.setImageDrawable(getResources().getDrawable(R.drawable.man));
            }
            // A distance of -1 hides the distance row with INVISIBLE, so the row still takes up
            // its space.
            if ((guideUserInfo.getDistance() + "").equals("-1")) {
                rl_dis.setVisibility(View.INVISIBLE);
            } else {
                tvDistance.setText(Utils.showDistance(guideUserInfo.getDistance() + ""));
            }
            score.setText(guideUserInfo.getStar() + "");
            tvExp.setText(guideUserInfo.getExps() + "");

            imageLoader.displayImage(guideUserInfo.getCarTypeUrl(), ivCar);
            tvCarType.setText(guideUserInfo.getCarModel());
            // These listing fields are filled only when some guide info exists, because they sit
            // inside this null check.
            tvTitle.setText(destModel.getTitle());
            tvMaxMan.setText("可乘坐：\t" + destModel.getMaxNewMem() + "人");
            // The distance string is parsed as an int and integer-divided by 1000, so "12500"
            // shows 12 KM. A null or non-numeric value throws NumberFormatException.
            tvFrDistance.setText("目的地距离出发地" + Integer.parseInt(destModel.getDestDistance()) / 1000 + "KM");
            tvWarmprompt.setText(destModel.getTipsInfo());
        }
    }

    /**
     * 切换显示标题图片
     *
     * @param status //1：景点、2：美食、3：活动、4：住宿交通、5.娱乐购物
     */
    private void showViews(int status) {

        // The description starts with the guide_share drawable. An ImageSpan covers all four
        // characters of the placeholder "face", so the view shows the icon instead of the word,
        // and the category description is appended after it.
        int resourceId = R.drawable.guide_share;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        ImageSpan imageSpan = new ImageSpan(this, bitmap);
        SpannableString spannableString = new SpannableString("face");
        spannableString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        guideShare.setText(spannableString);
        // Status 1 to 5 maps to scenery, food, activity, stay and shopping, and destModel must be
        // non-null. When the category info is null, the view keeps only the icon and its
        // visibility is left as it was. A null description hides the view.
        if (status == 1) {
            if (destModel.getSceneInfo() != null) {
                if (destModel.getSceneInfo().getDes() != null) {
                    guideShare.append("【向导分享】" + destModel.getSceneInfo().getDes());
                    guideShare.setVisibility(View.VISIBLE);
                } else {
                    guideShare.setVisibility(View.GONE);
                }
            }
        } else if (status == 2) {
            if (destModel.getFoodInfo() != null) {
                if (destModel.getFoodInfo().getDes() != null) {
                    guideShare.append("【向导分享】" + destModel.getFoodInfo().getDes());
                    guideShare.setVisibility(View.VISIBLE);
                } else {
                    guideShare.setVisibility(View.GONE);
                }
            }
        } else if (status == 3) {
            if (destModel.getActivityInfo() != null) {
                if (destModel.getActivityInfo().getDes() != null) {
                    guideShare.append("【向导分享】" + destModel.getActivityInfo().getDes());
                    guideShare.setVisibility(View.VISIBLE);
                } else {
                    guideShare.setVisibility(View.GONE);
                }
            }
        } else if (status == 4) {
            if (destModel.getStayInfo() != null) {
                if (destModel.getStayInfo().getDes() != null) {
                    guideShare.append("【向导分享】" + destModel.getStayInfo().getDes());
                    guideShare.setVisibility(View.VISIBLE);
                } else {
                    guideShare.setVisibility(View.GONE);
                }
            }
        } else if (status == 5) {
            if (destModel.getShoppingInfo() != null) {
                if (destModel.getShoppingInfo().getDes() != null) {
                    guideShare.append("【向导分享】" + destModel.getShoppingInfo().getDes());
                    guideShare.setVisibility(View.VISIBLE);
                } else {
                    guideShare.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void setListener() {
        // Only the back button is wired here; onClick finishes the activity when it is pressed.
        back_img.setOnClickListener(this);
    }

    /**
     * 生成图片
     *
     * @param container
     * @param pics
     * @param width
     * @param heigh
     */
    private void createImages(final FrameLayout container, final List<Img> pics, int width, int heigh) {
        // Lays pictures out on a three-column grid using absolute margins inside the FrameLayout,
        // with a 5dp gap converted to pixels. The fields row, column and ivItem are reused across
        // iterations.
        final ImageLoader loader = ImageLoader.getInstance();
        final int pading = CommUtil.dip2px(DeatailZhuancheNetActtivity.this, 5);
        int len = pics.size();
        for (int i = 0; i < len; i++) {
            // row is i / 3 and column is i % 3. With width 340 and pading 15, picture i = 4 gives
            // row 1 and column 1, so its left margin is 340 + 2 * 15 = 370 and its top margin is
            // 340 + 15 = 355. Each column gets a gap before its tile, while rows only get a gap
            // between tiles.
            row = i / 3;
            column = i - row * 3;
            ivItem = new ImageView(DeatailZhuancheNetActtivity.this);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, heigh);

            params.setMargins(column * width + (column + 1) * pading, row * width + row * pading, 0, 0);
            ivItem.setLayoutParams(params);
            ivItem.setVisibility(View.VISIBLE);
            ivItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(ivItem);
            // A thumbnail URL, when present, is loaded through ImageLoader; otherwise the local
            // file path is used.
            if (pics.get(i).getThumbUrl() != null) {

                loader.displayImage(pics.get(i).getThumbUrl(), ivItem);
            } else {
                if (pics.get(i).getProfile().getPath() != null) {// 本地图片路径存在时显示
                    // The local file is handed to BitmapUtils and also decoded here at half width
                    // and height (inSampleSize 2). The decoded bitmap is rotated by the degree
                    // Utils.readPictureDegree returns for that file and set directly on the tile.
                    BitmapUtils utils = new BitmapUtils(DeatailZhuancheNetActtivity.this);
                    utils.display(ivItem, pics.get(i).getProfile().getPath());

                    //压缩比例
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    //先取样，后解析，防止内存溢出
                    options.inSampleSize = 9;
                    File file = new File(pics.get(i).getProfile().getPath());
                    int degree = Utils.readPictureDegree(file.getAbsolutePath());
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 2;
                    Bitmap cbitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                    Bitmap newbitmap = Utils.rotaingImageView(degree, cbitmap);
                    ivItem.setImageBitmap(newbitmap);

                }
            }
        }



    }

    /**
     * 获取地址的详细内容
     */
    private void getDestDetail() {

        // Builds a request to common/getDestDetail, whose response DestInfoParser turns into the
        // result object.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "common/getDestDetail";
        requestVo.context = context;
        requestVo.jsonParser = new DestInfoParser();
        requestVo.requestDataMap = new HashMap<>();

        String userId = engine.getUserId(context);
        String token = engine.getToken(context);
        // The credentials are sent only when both userId and token are present, while destId is
        // always put into the map.
        if (userId != null && token != null) {
            requestVo.requestDataMap.put("userId", userId);
            requestVo.requestDataMap.put("token", token);
        }
        //前台传来的目的地ID
        requestVo.requestDataMap.put("destId", destId);

        showProgressDialog(getString(R.string.LoadContent));
        // The progress dialog shown before the call is closed in both callbacks. Only a
        // ReleaseModel result is stored and rendered; any other result is shown to the user as a
        // toast of its string form, and destModel stays as it was.
        getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processData(Object serverResult, boolean hasResult) {
                closeProgressDialog();
                if (serverResult instanceof ReleaseModel) {
                    destModel = (ReleaseModel) serverResult;
                    setData();
                } else {
                    CommUtil.showToastMessage(context, serverResult.toString());
                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
            }
        });

    }
}
