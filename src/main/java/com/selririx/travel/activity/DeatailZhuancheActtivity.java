/*
 * Shows a route detail page: a guide's profile from the "userInfo" intent extra and a route
 * (ReleaseModel from the "model" extra) split into up to five tabs (scenery, food, activity, stay
 * and shopping). Each tab has a description and a three-column grid of thumbnails. loadViewLayout
 * must read the model before findViewById, which uses it to hide tabs that have no info.
 * processLogic then shows the scenery tab. Tapping a tab moves the cursor bar, rewrites the
 * description and rebuilds the grid in fl_pic. These steps share widthDispaly, which getImgList
 * sets and transportCursor reads.
 */
package com.selririx.travel.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.model.Dest;
import com.selririx.travel.model.GuideUserInfo;
import com.selririx.travel.model.Img;
import com.selririx.travel.model.ReleaseModel;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.ScreenTools;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DeatailZhuancheActtivity extends BaseActivity {

	private ImageView back_img, right_img, right_collect;
	private TextView title_tv, guideShare, score, tvCarType, tvTitle, tvFrDistance, tvWarmprompt, tvMaxMan;
	/**
	 * Holds only the tabs whose info is non-null, in the order scenery, food, activity, stay,
	 * shopping, as filled in findViewById.
	 */
	private List<TextView> tvTitles = new ArrayList<TextView>();
	private TextView tvScenery, tvFood, tvActivity, tvStay, tvShopping;
	private TextView tvName, tvDistance, tvExp, tvCursor, tvDateGuider, tvDes;
	private LinearLayout ll_title, llCursor;
	TextView tv;
	private CircularImage ivImg;
	private ImageView ivSex, ivScenery, ivCar;
	private Dest destItem;
	private View headView;
	private XListView lvShunfeng;
	private RelativeLayout rl_dis;
	private FrameLayout fl_pic;
	/**
	 * Screen width in pixels. getImgList sets it, and transportCursor uses it to place the cursor,
	 * so a tab tap relies on processLogic having already run getImgList.
	 */
	private int widthDispaly;
	ImageView ivItem;
	/**
	 * Grid cell of the image being placed. createImages reuses these fields, and ivItem, on each
	 * loop pass.
	 */
	int row, column;
	List<Img> imgs = null;
	private ReleaseModel releaseModel;
	private ImageLoader imageLoader;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_detail_zhuanche);
		// findViewById and processLogic dereference releaseModel without a null check, so the
		// "model" extra must be present.
		releaseModel = (ReleaseModel) getIntent().getSerializableExtra("model");
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("详情");
		title_tv.setVisibility(View.VISIBLE);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		tvScenery = (TextView) findViewById(R.id.tvScenery);
		tvFood = (TextView) findViewById(R.id.tvFood);
		tvActivity = (TextView) findViewById(R.id.tvActivity);
		tvStay = (TextView) findViewById(R.id.tvStay);
		tvShopping = (TextView) findViewById(R.id.tvShopping);
		tvCursor = (TextView) findViewById(R.id.tvCursor);
		llCursor = (LinearLayout) findViewById(R.id.llCursor);
		fl_pic = (FrameLayout) findViewById(R.id.fl_pic);
		guideShare = (TextView) findViewById(R.id.guideShare);
		tvFrDistance = (TextView) findViewById(R.id.tvFrDistance);
		tvWarmprompt = (TextView) findViewById(R.id.tvWarmprompt);
		// A tab with null info is removed from the layout with GONE and left out of tvTitles. Its
		// fixed cursor slot is still used, as the comment in transportCursor explains.
		if (releaseModel.getSceneInfo() != null) {
			tvTitles.add(tvScenery);
		} else {
			tvScenery.setVisibility(View.GONE);
		}
		if (releaseModel.getFoodInfo() != null) {
			tvTitles.add(tvFood);
		} else {
			tvFood.setVisibility(View.GONE);
		}
		if (releaseModel.getActivityInfo() != null) {
			tvTitles.add(tvActivity);
		} else {
			tvActivity.setVisibility(View.GONE);
		}
		if (releaseModel.getStayInfo() != null) {
			tvTitles.add(tvStay);
		} else {
			tvStay.setVisibility(View.GONE);
		}
		if (releaseModel.getShoppingInfo() != null) {
			tvTitles.add(tvShopping);
		} else {
			tvShopping.setVisibility(View.GONE);
		}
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
		case R.id.tvScenery:
			transportCursor(0);
			if (releaseModel != null) {
				// createImages only adds views, so the previous tab's thumbnails are cleared
				// first; otherwise the two grids would stack on top of each other.
				fl_pic.removeAllViews();
				imgs = releaseModel.getSceneInfo().getImgList();
				// showViews takes a 1-based tab number, while transportCursor above takes a
				// 0-based position.
				showViews(1);
				getImgList(imgs);
			}
			break;
		case R.id.tvFood:
			transportCursor(1);
			if (releaseModel != null) {
				fl_pic.removeAllViews();
				imgs = releaseModel.getFoodInfo().getImgList();
				showViews(2);
				getImgList(imgs);
			}
			break;
		case R.id.tvActivity:
			transportCursor(2);
			if (releaseModel != null) {
				fl_pic.removeAllViews();
				imgs = releaseModel.getActivityInfo().getImgList();
				showViews(3);
				getImgList(imgs);
			}
			break;
		case R.id.tvStay:
			transportCursor(3);
			if (releaseModel != null) {
				fl_pic.removeAllViews();
				imgs = releaseModel.getStayInfo().getImgList();
				showViews(4);
				getImgList(imgs);
			}
			break;
		case R.id.tvShopping:
			transportCursor(4);
			if (releaseModel != null) {
				fl_pic.removeAllViews();
				imgs = releaseModel.getShoppingInfo().getImgList();
				showViews(5);
				getImgList(imgs);
			}
			break;
		default:
			break;
		}
	}

	private void transportCursor(int position) {
		// Only the visible tabs are in tvTitles; position is the tab's fixed place among scenery,
		// food, activity, stay, shopping, which is also where its slot stays when hidden.
		for (int i = 0; i < tvTitles.size(); i++) {
			tv = tvTitles.get(i);
			// The match is by object identity against a fresh array of the five tabs, indexed by
			// the fixed position.
			if (tv == new TextView[] { tvScenery, tvFood, tvActivity, tvStay, tvShopping }[position]) {
				tv.setTextColor(Color.parseColor("#72CF88"));
			} else {
				tv.setTextColor(Color.parseColor("#8E8E8E"));
			}
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llCursor.getLayoutParams();
		// With a 1080 px screen and position 2 (activity), the margin is 1080 * 2 / 5 = 432, which
		// moves the cursor to the third of five equal slots.
		params.leftMargin = widthDispaly * position / 5;
		llCursor.setLayoutParams(params);
	}

	@Override
	protected void processLogic() {
		getIntent();
		imageLoader = ImageLoader.getInstance();
		// The scenery tab is shown first; a route without scenery shows no pictures until a tab
		// is tapped.
		showViews(1);
		showUserInfo();
		getImgList(releaseModel.getSceneInfo() != null ? releaseModel.getSceneInfo().getImgList() : null);
	}

	private void getImgList(List<Img> list) {
		// Screen width is read again on each call. The cursor bar is sized to one fifth of it, one
		// slot per possible tab.
		widthDispaly = ScreenTools.instance(this).getScreenWidth();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llCursor.getLayoutParams();
		params.width = widthDispaly / 5;
		llCursor.setLayoutParams(params);
		// Cell size is one third of the width, less 20 dp. For example, if that 20 dp converts to
		// 60 px on a 1080 px screen, each square cell is (1080 - 60) / 3 = 340 px.
		int width = (widthDispaly - CommUtil.dip2px(this, 20.0F)) / 3;
		if (list != null) {
			createImages(fl_pic, list, width, width);
		}
	}

	private void showUserInfo() {
		GuideUserInfo guideUserInfo = (GuideUserInfo) getIntent().getSerializableExtra("userInfo");
		if (guideUserInfo != null) {
			imageLoader.displayImage(guideUserInfo.getHeadImg(), ivImg);
			tvName.setText(guideUserInfo.getNickName());
			String sex = guideUserInfo.getSex() + "";
			// A sex value of 0 shows the girl icon. Any other value shows the man icon.
			if (sex != null && sex.equals("0")) {
				ivSex.setImageDrawable(getResources().getDrawable(R.drawable.girl));
			} else {
				ivSex.setImageDrawable(getResources().getDrawable(R.drawable.man));
			}
			// A distance whose string form is "-1" hides the distance row with INVISIBLE, which
			// keeps its space in the layout. Any other value is shown as text.
			if (String.valueOf(guideUserInfo.getDistance()).equals("-1")) {
				rl_dis.setVisibility(View.INVISIBLE);
			} else {
				tvDistance.setText(String.valueOf(guideUserInfo.getDistance()));
			}
			score.setText(String.valueOf(guideUserInfo.getStar()));
			tvExp.setText(guideUserInfo.getExps() + "");
			imageLoader.displayImage(guideUserInfo.getCarTypeUrl(), ivCar);
			tvCarType.setText(guideUserInfo.getCarModel());
			// Route title, seat count and tips are set only inside this block, so they stay unset
			// when no "userInfo" extra was passed.
			tvTitle.setText(releaseModel.getTitle());
			tvMaxMan.setText("可乘坐：\t" + releaseModel.getMaxNewMem() + "人");
			tvFrDistance.setText("目的地距离出发地" + guideUserInfo.getDistance() + "km");
			tvWarmprompt.setText(releaseModel.getTipsInfo());
		}
	}

	private void showViews(int status) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_share);
		ImageSpan span = new ImageSpan(this, bitmap);
		// The four-character placeholder is fully covered by the span, so the guide_share icon
		// shows in place of the text.
		SpannableString ss = new SpannableString("face");
		ss.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Setting the text replaces the previous tab's description, and the new description is
		// then appended after the icon.
		guideShare.setText(ss);
		if (status == 1) {
			// Only the scenery branch checks the info object for null, because processLogic calls
			// showViews(1) even when the route has no scenery. The other numbers are reached only
			// from taps on tabs that are visible.
			if (releaseModel.getSceneInfo() != null && releaseModel.getSceneInfo().getDes() != null) {
				guideShare.append(releaseModel.getSceneInfo().getDes());
			}
		} else if (status == 2) {
			if (releaseModel.getFoodInfo().getDes() != null) {
				guideShare.append(releaseModel.getFoodInfo().getDes());
			}
		} else if (status == 3) {
			if (releaseModel.getActivityInfo().getDes() != null) {
				guideShare.append(releaseModel.getActivityInfo().getDes());
			}
		} else if (status == 4) {
			if (releaseModel.getStayInfo().getDes() != null) {
				guideShare.append(releaseModel.getStayInfo().getDes());
			}
		} else if (status == 5) {
			if (releaseModel.getShoppingInfo().getDes() != null) {
				guideShare.append(releaseModel.getShoppingInfo().getDes());
			}
		}
	}

	@Override
	protected void setListener() {
		// Only the back button is wired here. The tab listeners are set in findViewById.
		back_img.setOnClickListener(this);
	}

	private void createImages(FrameLayout ll, List<Img> pics, int w, int h) {
		ImageLoader loader = ImageLoader.getInstance();
		int pading = CommUtil.dip2px(this, 5.0F);
		int len = pics.size();
		for (int i = 0; i < len; i++) {
			// Images fill rows of three from left to right. For example, i = 4 gives row 1 and
			// column 1, the middle cell of the second row.
			row = i / 3;
			column = i - row * 3;
			ivItem = new ImageView(this);
			ivItem.setPadding(pading, pading, pading, pading);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
			// Cells are placed by top and left margins inside the FrameLayout rather than by a
			// grid layout, so the cell sizes w and h also decide the positions.
			params.setMargins(column * w, row * h, 0, 0);
			ivItem.setLayoutParams(params);
			ivItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ll.addView(ivItem);
			// ImageLoader fills each view from its thumbnail URL, and the padding leaves a 5 dp
			// gap around each picture.
			loader.displayImage(pics.get(i).getThumbUrl(), ivItem);
		}
	}
}
