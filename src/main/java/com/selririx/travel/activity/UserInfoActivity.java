/*
 * Shows another user's profile, fetched from the server for the targetUserId given in the
 * launching intent. processLogic reads that id and calls getUserInfo. Its callback stores the
 * result in userInfo and fills the header, the sex icon, the friend or message button and a row of
 * tappable photo thumbnails. The send-message click reads userInfo, so it depends on that load
 * having succeeded. sayHello posts a friend request and closes the screen once it is accepted.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.model.Img;
import com.selririx.travel.model.UserOtherInfo;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.parser.UserOtherParser;
import com.selririx.travel.photoview.image.ImagePagerActivity;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.Utils;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.vo.Common;
import com.selririx.travel.vo.Friend;
import com.selririx.travel.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
		GlobalConstant {
	private ImageView ivBg, iv_back, sexView;
	private CircularImage head_img;
	private TextView tvName, tvAge, tvCareer, tvIntro;
	private LinearLayout  ll_add_friend;
	private RelativeLayout rl_photo;
	private Engine engine; 
	private LinearLayout  llShaichang;
	
	/**
	 * Read from the intent in processLogic; used by both requests and passed on to the photo
	 * screen.
	 */
	private String targetUserId;
	
	/**
	 * Assigned only in getUserInfo's callback when the server returns a UserOtherInfo.
	 */
	private UserOtherInfo userInfo;

	private FrameLayout fl_wall;
	private LinearLayout ll_send_msg;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_user_friend);
		engine = Engine.getInstance(); 
	}

	@Override
	protected void findViewById() {
		fl_wall = (FrameLayout) findViewById(R.id.photo_wall);
		head_img = (CircularImage) findViewById(R.id.head_img);
		tvName = (TextView) findViewById(R.id.tvName);
		tvAge = (TextView) findViewById(R.id.tvAge);
		tvCareer = (TextView) findViewById(R.id.tvJobs);
		tvIntro = (TextView) findViewById(R.id.tv_intro);
		ivBg = (ImageView) findViewById(R.id.ivBg);
		sexView = (ImageView) findViewById(R.id.imgSex);
		llShaichang = (LinearLayout)findViewById(R.id.home_image_list);
		ll_add_friend = (LinearLayout)findViewById(R.id.ll_add_friend);
		ll_send_msg = (LinearLayout)findViewById(R.id.ll_send_msg);
		rl_photo = (RelativeLayout)findViewById(R.id.rl_photo);
		iv_back = (ImageView) findViewById(R.id.ivBack);
		iv_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_photo:
			// The photo screen receives the same targetUserId so it shows this user's photos.
			Intent showIntent = new Intent(this, MyShowActivity.class);
			showIntent.putExtra("targetUserId", targetUserId);
			startActivity(showIntent);
			break;
		case R.id.ivBack: 
			finish();
			break; 
		case R.id.ll_add_friend: //添加好友
			sayHello();
			break;
		case R.id.ll_send_msg: //发消息
			Intent inent = new Intent(this, ChatActivity.class);
			// Builds a Friend from the loaded profile's id, nickname and head image to hand to the
			// chat screen.
			Friend friend = new Friend();
			friend.setUserId(userInfo.getUserId());
			friend.setNickName(userInfo.getNickName());
			friend.setHeadImg(userInfo.getHeadImg());
			inent.putExtra("friend",friend);
			
			startActivity(inent);
			break; 
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		targetUserId = getIntent().getStringExtra("targetUserId");
		getUserInfo();
	}

	@Override
	protected void setListener() {
		ll_send_msg.setOnClickListener(this);
		ll_add_friend.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rl_photo.setOnClickListener(this);
	}
	
	/**
	 * 0 shows only the add-friend button and 1 shows only the send-message button; any other value
	 * leaves both as the layout set them.
	 */
	void showButton(int isFriend){
		switch (isFriend) {
		case 0: //未添加为好友
			ll_add_friend.setVisibility(View.VISIBLE);
			ll_send_msg.setVisibility(View.GONE);
			break;
		case 1: //已添加为好友
			ll_add_friend.setVisibility(View.GONE);
			ll_send_msg.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Sends the caller's id and token, the target id and a fixed greeting to user/sayHello behind
	 * a progress dialog.
	 */
	public void sayHello() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/sayHello";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));

		vo.requestDataMap.put("friendUserId", targetUserId);
		vo.requestDataMap.put("content", "交个朋友吧。");

		showProgressDialog(getString(R.string.LoadContent));

		getDataFromServer(vo, new DataCallback<Object>() {
			public void processData(Object result, boolean flag) {
				closeProgressDialog();
				// A Common result counts as success: toast and close the screen. Any other result
				// is shown as a message through its toString.
				if(result instanceof Common){
					CommUtil.showToastMessage(context, "已发送申请");
					finish();
				}else {
					CommUtil.showToastMessage(context, result.toString());
				}
			} 

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * 描述 :获取数据
	 */
	public void getUserInfo() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/getUserInfo";
		vo.context = this;
		vo.jsonParser = new UserOtherParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(this));
		// The request carries the viewer's own id and token as well as the profile id.
		vo.requestDataMap.put("targetUserId", this.targetUserId);
		vo.requestDataMap.put("token", engine.getToken(this));

		showProgressDialog(getString(R.string.LoadContent));

		super.getDataFromServer(vo, new DataCallback<Object>() {
			public void processData(Object result, boolean flag) {
				closeProgressDialog();
				// Results of any other type only close the dialog and leave the screen unfilled.
				if (result instanceof UserOtherInfo) {
					userInfo = (UserOtherInfo) result;
					ImageLoader.getInstance().displayImage(
							userInfo.getBackGroupImg(), ivBg);
					ImageLoader.getInstance().displayImage(
							userInfo.getHeadImg(), head_img);
					tvName.setText(userInfo.getNickName());
					// Concatenating with an empty string turns the age into text; setText with a
					// bare int would treat it as a string resource id.
					tvAge.setText(userInfo.getAge()+"");
					tvCareer.setText(userInfo.getCareer());
					tvIntro.setText(Utils.toURLDecoded(userInfo.getIntroduce()));

					//判断按钮显示
					showButton(userInfo.getIsFriend());
					
					// The value "1" shows the boy icon, "0" the girl icon and "-1" hides the icon;
					// any other value keeps whatever the layout shows.
					if (userInfo.getSex().equals("1")) {
						sexView.setImageBitmap(BitmapFactory.decodeResource(
								context.getResources(), R.drawable.boy));
					} else if (userInfo.getSex().equals("0")) {
						sexView.setImageBitmap(BitmapFactory.decodeResource(
								context.getResources(), R.drawable.girl));
					} else if (userInfo.getSex().equals("-1")) {
						sexView.setVisibility(View.GONE);
					}
					//显示照片墙
					List<Img> imgList = userInfo.getShowImgList();
					
					// Each photo becomes a 50 dp square, centre-cropped thumbnail appended to the
					// horizontal row.
					for(int i=0; i<imgList.size(); i++){
						final Img imgItem = imgList.get(i);
						final int pos=i;
						ImageView imageView = new ImageView(context);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								Utils.dip2px(context, 50), Utils.dip2px(context, 50));
						// Every image except the last gets a 5 dp right margin. The i == 0 branch
						// is reached only when the first image is also the last, so a single photo
						// gets 5 dp on both sides. With three photos, items 0 and 1 get the right
						// margin and item 2 gets none.
						if (i != imgList.size()-1){
							params.setMargins(0, 0,
									Utils.dip2px(context, 5), 0);
						}else if (i == 0) {                     
							params.setMargins(Utils.dip2px(context, 5), 0,
									Utils.dip2px(context, 5), 0);
						}
						imageView.setLayoutParams(params);
						String thumbUrl = imgItem.getThumbUrl();
						ImageLoader.getInstance().displayImage(thumbUrl,imageView);
						llShaichang.addView(imageView);
						// The list of full-size URLs is rebuilt for every thumbnail, so each click
						// handler holds its own list with the same contents, plus pos, the index
						// of the tapped image.
						final ArrayList<String> list = new ArrayList<String>();
						for (int j = 0; j < imgList.size(); j++) {
							final String url = imgList.get(j).getOrientUrl();

							// The pager gets the getOrientUrl addresses, while the row itself
							// shows the smaller thumbUrl images.
							list.add(url);
						}
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(context, ImagePagerActivity.class);
								i.putExtra("position", pos);
								i.putExtra("picList", list);
								startActivity(i);
							}
						});

					}
				}

			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
}
