/*
 * Shows the signed-in user's own profile. It requests the record from user/getMyGuideInfo with the
 * token, user id and located city, then fills the avatar, name, sex icon, age, career, experience,
 * star rating, car, introduction, comment count and three verification labels from the parsed
 * UserInfo. The picture list becomes pager pages plus a row of small indicator dots; showImgList
 * builds them and a Handler message binds them to the pager. A receiver registered for
 * UPDATE_USERINFO fetches the profile again whenever that action is broadcast, and onDestroy
 * unregisters it. The edit icon opens EditInfoActivity with the last fetched record, so it does
 * nothing until a fetch has succeeded.
 */
package com.selririx.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.adapter.MyAdListPagerAdapter;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.listener.MyOnPageChangeListener;
import com.selririx.travel.parser.UserInfoParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.view.InsideViewPage;
import com.selririx.travel.vo.Pic;
import com.selririx.travel.vo.RequestVo;
import com.selririx.travel.vo.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeActivity extends BaseActivity implements GlobalConstant{

	/**
	 * Created and registered once in loadViewLayout; the null check there stops a second call from
	 * registering a second receiver, and onDestroy unregisters this same instance.
	 */
	private NormalReciever normalReviever = null;
	private ImageLoader imageLoader;
	private ImageView ivBack ,ivRight;
	private TextView tvTitle;
	
	private InsideViewPage adViewPager;
	private LinearLayout llSelectedIndex;
	/**
	 * Pager pages, one ImageView per picture, each tagged with its thumbnail URL so the handler
	 * can load the image later.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	/**
	 * Original-image URLs in the same order as viewList, so index i in both lists belongs to the
	 * same picture.
	 */
	private List<String> adWebUrls = new ArrayList<String>();
	private MyAdListPagerAdapter myAdPagerAdapter;
	private CircularImage head_img;
	private TextView tvName,tvAge,tvJobs,tvExperience,tvEvaluate;
	private ImageView imgSex,ivCar;
	private TextView tvCarType,tvCommentNum,tvIntroduce;
	private TextView tvIdcard,tvPhoneCard,tvCarCard;
	private RelativeLayout rl_comment; //评论
	private Engine engine;
	/**
	 * Last parsed profile; it stays null until a fetch returns a UserInfo, and the edit click is
	 * ignored while it is null.
	 */
	private UserInfo info = null;
	
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_me);
		engine = Engine.getInstance();
		imageLoader = ImageLoader.getInstance();
		if(normalReviever ==null){
			normalReviever = new NormalReciever();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Constant.UPDATE_USERINFO);
			registerReceiver(normalReviever,filter);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in loadViewLayout, so broadcasts no longer reach a
		// destroyed screen.
		unregisterReceiver(normalReviever);
	};
	

	@Override
	protected void findViewById() {
		ivBack = (ImageView)findViewById(R.id.back_img);
		tvTitle = (TextView)findViewById(R.id.title_tv);
		ivRight = (ImageView)findViewById(R.id.right_img);
		ivRight.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		ivRight.setBackground(getResources().getDrawable(R.drawable.iv_edit));
		tvTitle.setText("我的");
		head_img = (CircularImage)findViewById(R.id.head_img);
		imgSex = (ImageView)findViewById(R.id.imgSex);
		ivCar = (ImageView)findViewById(R.id.ivCar);
		tvName = (TextView)findViewById(R.id.tvName);
		tvAge = (TextView)findViewById(R.id.tvAge);
		tvJobs = (TextView)findViewById(R.id.tvJobs);
		tvExperience = (TextView)findViewById(R.id.tvExperience);
		tvEvaluate = (TextView)findViewById(R.id.tvEvaluate);
		
		tvCarType = (TextView)findViewById(R.id.tvCarType);
		tvCommentNum = (TextView)findViewById(R.id.tvCommentNum);
		tvIntroduce = (TextView)findViewById(R.id.tvIntroduce);
		rl_comment = (RelativeLayout)findViewById(R.id.rl_comment);
		
		tvIdcard = (TextView)findViewById(R.id.tvIdcard);
		tvPhoneCard = (TextView)findViewById(R.id.tvPhoneCard);
		tvCarCard = (TextView)findViewById(R.id.tvCarCard);
		llSelectedIndex = (LinearLayout)findViewById(R.id.llSelectedIndex);
		adViewPager = (InsideViewPage)findViewById(R.id.adViewPager);
		// The listener gets the dot container, which showImgList later fills with one dot per
		// picture.
		adViewPager.setOnPageChangeListener(new MyOnPageChangeListener(llSelectedIndex));
	}

	@Override
	protected void processLogic() {
		// First fetch; later fetches come only from the UPDATE_USERINFO broadcast.
		getUserInfo();
		
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		ivRight.setOnClickListener(this);
		rl_comment.setOnClickListener(this);
	}

	
	private void getUserInfo(){
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/getMyGuideInfo" ;
		vo.context = context;
		vo.jsonParser = new UserInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		// The token, user id and city are read from Engine on every call, so a fetch triggered by
		// a broadcast sends the current values.
		vo.requestDataMap.put("token",engine.getToken(this));
		vo.requestDataMap.put("userId",engine.getUserId(this));
		vo.requestDataMap.put("LocateCity",engine.getLocationCity(this));
		super.getDataFromServer(vo, new DataCallback<Object>() {
			
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();
				// Any result other than a UserInfo is treated as a message and shown as a toast,
				// and the screen keeps what it showed before.
				if(serverResult instanceof UserInfo){
					info = (UserInfo)serverResult;
					handleUserInfo((UserInfo)serverResult);
				}else{
					CommUtil.showToastMessage(context, serverResult.toString());
				}
			}
			
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	
	public void handleUserInfo(UserInfo info){
		imageLoader.displayImage(info.getHeadImg(), head_img);
		tvName.setText(info.getNickName());
		// Sex code 0 selects the girl icon; every other value selects the man icon.
		if(info.getSex()==0){
			imgSex.setBackground(getResources().getDrawable(R.drawable.girl));
		}else{
			imgSex.setBackground(getResources().getDrawable(R.drawable.sex_man));
		}
		// The age gets the 岁 suffix, so 28 becomes "28岁"; the star value is turned into text by
		// string concatenation.
		tvAge.setText(info.getAge()+"岁");
		tvJobs.setText(info.getCareer());
		tvExperience.setText("经验："+info.getExps());
		tvEvaluate.setText(info.getStar()+"");
		imageLoader.displayImage(info.getCarTypeUrl(), ivCar);
		tvCarType.setText(info.getCarModel());
		tvIntroduce.setText(info.getIntroduce());
		// The count is wrapped in brackets, so 12 becomes "(12)".
		tvCommentNum.setText("("+info.getOrderCommentCount()+")");
		
		// Each of the three verification flags counts as verified only when it equals exactly 1; 0
		// or any other value shows the not-verified label.
		if(info.getIdQualified()==1){
			//已认证
			tvIdcard.setText("身份已认证");
		}else{
			tvIdcard.setText("身份未认证");
		}
		
		if(info.getCarQualified()==1){
			//已认证
			tvCarCard.setText("车辆已认证");
		}else{
			tvCarCard.setText("车辆未认证");
		}
		if(info.getPhoneNumQualified()==1){
			tvPhoneCard.setText("手机已认证");
		}else{
			tvPhoneCard.setText("手机未认证");
		}
		showImgList(info);
	}
	
private void showImgList(UserInfo info) {
		
		List<Pic> adList = info.getPicList();
		
		// With no pictures the pager gets only a default background, and the method returns before
		// clearing, so pages and dots from an earlier fetch stay in place.
		if (adList == null || adList.size() == 0) {
			adViewPager.setBackground(getResources().getDrawable(R.drawable.me_bg_default));
			return;
		}
		
		// Both lists are cleared before refilling, so a later fetch replaces the pages instead of
		// appending to them.
		viewList.clear();
		adWebUrls.clear();
		
		if (llSelectedIndex != null)
			llSelectedIndex.removeAllViews();
		
		for (int i = 0; i < adList.size(); i++) {
			Pic pic = adList.get(i);
			
			String imgUrl = pic.getThumbUrl();
			
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setTag(imgUrl);
			viewList.add(image);
			
			String adWebUrl = pic.getOrientUrl();
			adWebUrls.add(adWebUrl);
			
			ImageView iv = new ImageView(this);
			// Each dot is 10 by 10 pixels with a 5 pixel gap on its left.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
			lp.leftMargin = 5;
			iv.setLayoutParams(lp);
			if (i == 0) {
				iv.setBackgroundResource(R.drawable.page_unfocused);
			} else {
				iv.setBackgroundResource(R.drawable.page_focused);
			}
			llSelectedIndex.addView(iv);
		}
		// 通知handler去更新view
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Created as an activity field, so it is bound to the main looper. The message from
	 * showImgList carries no data; on each message the handler loads every page's image from its
	 * tag URL and gives the pager a new adapter over the current lists.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			for (View v : viewList) {
				imageLoader.displayImage(v.getTag()
						.toString(), (ImageView) v);
			}
			
			// A new adapter is built each time rather than refreshing the old one, so the pager
			// always shows the lists just rebuilt.
			myAdPagerAdapter = new MyAdListPagerAdapter(viewList, MeActivity.this, adWebUrls);
			adViewPager.setAdapter(myAdPagerAdapter);
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_comment:
				Intent rlComment = new Intent(MeActivity.this, CommentActivity.class);
				startActivity(rlComment);
				break;
			case R.id.back_img:
				finish();
				break;
				//编辑个人信息
			case R.id.right_img:
				if(info!=null){
					Intent intent = new Intent(this,EditInfoActivity.class);
					// The whole record travels as an extra, which putExtra accepts only because
					// UserInfo is Serializable or Parcelable.
					intent.putExtra("info", info);
					// Request code 100; onActivityResult tests the result code, not this request
					// code.
					startActivityForResult(intent, 100);
				}
				break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 100 from any launched screen closes this one and starts a new
		// MeActivity, so the profile is loaded again from scratch.
		if(resultCode==100){
			finish();
			startActivity(new Intent(this, MeActivity.class));
		}
	}
	
	public class NormalReciever extends BroadcastReceiver{
		
		public void onReceive(Context receiverContext, Intent receivedIntent) {
			// Only the UPDATE_USERINFO action triggers a new fetch.
			if(Constant.UPDATE_USERINFO.equals(receivedIntent.getAction())){
				getUserInfo();
			}
		}
	}
}
