/*
 * Shows the signed-in user's own posted trips in a pull-to-refresh list under an ad carousel, and
 * lets the owner edit, delete or switch each trip online or offline. getPostedDestList fetches one
 * server response that carries the ads, the trip list and guide info. It rebuilds the ad views,
 * counts trips per drive type (100, 200, 300) for the release screen, and appends the trips to the
 * ArrayList that the fragment and its adapter share. Deleting, toggling, pull-to-refresh and the
 * release or edit broadcasts all clear that list and fetch it again. On view creation it also
 * compares the installed version with the server's and may show a forced or optional update
 * dialog, and a customer-service dialog offers chat with an online agent or a phone call.
 */
package com.selririx.travel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.activity.ChatActivity;
import com.selririx.travel.activity.EditTravelWayActivity;
import com.selririx.travel.activity.MainActivity;
import com.selririx.travel.activity.TravelTypeActivity;
import com.selririx.travel.adapter.MyAdListPagerAdapter;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.listener.MyOnPageChangeListener;
import com.selririx.travel.model.App;
import com.selririx.travel.model.DestModel;
import com.selririx.travel.model.GuideUserInfo;
import com.selririx.travel.model.Img;
import com.selririx.travel.model.OrderedUser;
import com.selririx.travel.parser.AppParser;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.parser.DestListParser;
import com.selririx.travel.parser.UserListParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.DialogUtils;
import com.selririx.travel.utils.DialogUtils.DialogCallback;
import com.selririx.travel.utils.FileUtil;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.view.InsideViewPage;
import com.selririx.travel.view.XListView;
import com.selririx.travel.vo.Common;
import com.selririx.travel.vo.Friend;
import com.selririx.travel.vo.RequestVo;
import com.selririx.travel.vo.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements GlobalConstant,
		OnClickListener, XListView.IXListViewListener {
	/**
	 * Returned by getFragmentName so the base class can identify this fragment.
	 */
	public static final String TAG = HomeFragment.class.getSimpleName();

	/**
	 * Host activity captured in onAttach; it is used for receiver registration, dialogs, intents
	 * and package queries, and it must be a MainActivity (see initViews).
	 */
	private Activity mActivity;
	/**
	 * Used only by onRefresh to delay the refetch by one second.
	 */
	private Handler mHandler = new Handler();

	private XListView homeList;
	private DestinationAdapter adapter;
	/**
	 * Same list object that the adapter was built with, so clearing or filling it here changes
	 * what the list shows after notifyDataSetChanged.
	 */
	private ArrayList<DestModel> destModels;
	private LinearLayout ll_release;
	/**
	 * Per-drive-type counts from the latest fetch (itemOne for 100, itemTwo for 200, itemThree for
	 * 300), sent to TravelTypeActivity when the release button is tapped.
	 */
	private Integer itemOne = 0;
	private Integer itemTwo = 0;
	private Integer itemThree = 0;

	private ImageLoader imageLoader;

	private Engine engine;

	/**
	 * List header that holds the ad pager, its dot indicator row and the empty-state layout
	 * ll_default.
	 */
	private View header;
	private LinearLayout ll_default;

	/**
	 * Registered in onViewCreated and unregistered in onDestroyView; the two calls must stay
	 * paired or the activity keeps a receiver that points at a dead view.
	 */
	private DestinationReceiver receiver;

	/**
	 * Binds each DestModel to a destination_item row; it reads the outer fragment's imageLoader,
	 * userInfo and mActivity, and its row buttons call the fragment's getDelPrivateCar and
	 * setOnLinePrivateCar.
	 */
	class DestinationAdapter extends BaseAdapter {
		private ImageLoader mImageLoader = null;
		private List<DestModel> destModels = null;
		private Context mContext;
		private Engine engine;

		public DestinationAdapter(Context context, ArrayList<DestModel> destModels) {
			mContext = context;
			this.destModels = destModels;
			mImageLoader = ImageLoader.getInstance();
			engine = Engine.getInstance();
		}

		@Override
		public int getCount() {
			return destModels.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the model; code that needs the model reads
			// destModels.get(position).
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 刷新列表
		 * 
		 * @param proList
		 */
		public void refreshList(ArrayList<DestModel> proList) {
			// Replaces the reference, so after this call the adapter no longer shares the
			// fragment's destModels list.
			destModels = proList;
			notifyDataSetChanged();
		}

		/**
		 * 刷新更多数据
		 * 
		 * @param beans
		 */
		public void addMoreData(List<DestModel> beans) {
			// Appends without removing duplicates, so callers clear the shared list before
			// refetching or rows would repeat.
			destModels.addAll(beans);
			notifyDataSetChanged();
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is created on every call, but for a recycled row it is replaced by
			// the tagged one, so the findViewById lookups run only when a row is first inflated.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.destination_item, null);

				holder.headImg = (CircularImage) convertView
						.findViewById(R.id.itemHead);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.imgSex = (ImageView) convertView
						.findViewById(R.id.imgSex);
				holder.tvScore = (TextView) convertView
						.findViewById(R.id.tvScore);
				holder.tvDistant = (TextView) convertView
						.findViewById(R.id.tvDistant);
				holder.tvExperience = (TextView) convertView
						.findViewById(R.id.tvExperience);
				holder.tvBance = (TextView) convertView
						.findViewById(R.id.tvBance);
				holder.contentImg = (ImageView) convertView
						.findViewById(R.id.contentImg);
				holder.sceneryImg = (ImageView) convertView
						.findViewById(R.id.sceneryImg);
				holder.imgCarType = (ImageView) convertView
						.findViewById(R.id.imgCarType);
				holder.imgOnline = (ImageView) convertView.findViewById(R.id.imgOnline);
				holder.imgOnlines = (ImageView) convertView.findViewById(R.id.imgOnlines);
				holder.tvOnlines = (TextView) convertView.findViewById(R.id.tvOnlines);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
				holder.tvGuideShare = (TextView) convertView.findViewById(R.id.tvGuideShare);
				holder.ll_dest_operation = (LinearLayout) convertView.findViewById(R.id.ll_dest_operation);
				holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
				holder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
				holder.ll_open_close = (LinearLayout) convertView.findViewById(R.id.ll_open_close);
				holder.ll_shunfengche_zijia = (LinearLayout) convertView.findViewById(R.id.ll_shunfengche_zijia);
				holder.rl_ride = (RelativeLayout) convertView.findViewById(R.id.rl_ride);
				
				holder.tvStart = (TextView) convertView.findViewById(R.id.tvStart);
				holder.tvEnd = (TextView) convertView.findViewById(R.id.tvEnd);
				
				holder.tvAbout = (TextView) convertView.findViewById(R.id.tvAbout);
				holder.tvAbouted = (TextView) convertView.findViewById(R.id.tvAbouted);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
				holder.ll_img = (LinearLayout) convertView.findViewById(R.id.ll_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Resources r = mContext.getResources();

			// Builds a span that swaps the four-character placeholder "face" (indices 0 to 4) for
			// the guide_share bitmap, so the guide text starts with an icon.
			int resourceId = R.drawable.guide_share;

			Bitmap bitmap = BitmapFactory.decodeResource(r, resourceId);

			// 创建ImageSpan
			ImageSpan imageSpan = new ImageSpan(mContext, bitmap);

			// 用ImageSpan替换face
			String content = "face";

			SpannableString spannableString = new SpannableString(content);

			spannableString.setSpan(imageSpan, 0, 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// setText resets any text appended for a previous item in a recycled row before the
			// share descriptions below are appended.
			holder.tvGuideShare.setText(spannableString);

			final DestModel model = destModels.get(position);

			holder.tvContent.setText(model.getTitle());
			
			// In each of the five info sections, the section description is appended once for
			// every image whose id equals the model's default image id. If the default id matches
			// two images, for example one in scenery and one in food, both descriptions are
			// appended, each with its own label. getImgId must not be null.
			if (model.getSceneInfo() != null) {
				for (int i = 0; i < model.getSceneInfo().getImgList().size(); i++) {
					Img img = model.getSceneInfo().getImgList().get(i);
					if (img.getImgId().equals(model.getDefaultImgId())) {
						holder.tvGuideShare.append("【向导分享】"+model.getSceneInfo().getDes());
					}
				}
			}
			if (model.getFoodInfo() != null) {
				for (int i = 0; i < model.getFoodInfo().getImgList().size(); i++) {
					Img img = model.getFoodInfo().getImgList().get(i);
					if (img.getImgId().equals(model.getDefaultImgId())) {
						holder.tvGuideShare.append("【向导分享】"+model.getFoodInfo().getDes());
					}
				}
			}
			if (model.getActivityInfo() != null) {
				for (int i = 0; i < model.getActivityInfo().getImgList().size(); i++) {
					Img img = model.getActivityInfo().getImgList().get(i);
					if (img.getImgId().equals(model.getDefaultImgId())) {
						holder.tvGuideShare.append("【向导分享】"+model.getActivityInfo().getDes());
					}
				}
			}
			if (model.getStayInfo() != null) {
				for (int i = 0; i < model.getStayInfo().getImgList().size(); i++) {
					Img img = model.getStayInfo().getImgList().get(i);
					if (img.getImgId().equals(model.getDefaultImgId())) {
						holder.tvGuideShare.append("【向导分享】"+model.getStayInfo().getDes());
					}
				}
			}
			if (model.getShoppingInfo() != null) {
				for (int i = 0; i < model.getShoppingInfo().getImgList().size(); i++) {
					Img img = model.getShoppingInfo().getImgList().get(i);
					if (img.getImgId().equals(model.getDefaultImgId())) {
						holder.tvGuideShare.append("【向导分享】"+model.getShoppingInfo().getDes());
					}
				}
			}
			
			// Shows at most two orderer avatars (indices 0 and 1), so five orderers still give two
			// heads. ll_img is emptied first because a recycled row keeps the avatars of its
			// previous item.
			if (model.getOrderedUserList() != null&&model.getOrderedUserList().size() != 0) {
				List<OrderedUser> orderedUsers = model.getOrderedUserList();
				if (holder.ll_img != null) {
					holder.ll_img.removeAllViews();
				}
				if (orderedUsers != null) {
					for (int i = 0; i < orderedUsers.size(); i++) {
						if (i <= 1) {
							OrderedUser user = orderedUsers.get(i);
							View view = LayoutInflater.from(mContext).inflate(R.layout.img_items, null);
							CircularImage image = (CircularImage) view.findViewById(R.id.head);
							// Uses the outer fragment's loader, which is assigned in onViewCreated
							// before the adapter exists.
							imageLoader.displayImage(user.getHeadImg(), image);
							holder.ll_img.addView(view);
						}
					}
				}
			}else{
				holder.ll_img.removeAllViews();
			}
			
			
			holder.tvNum.setText("可乘坐：" + model.getMaxNewMem() + "人");
			if (model.getDefaultImgUrl() != null) {
				mImageLoader.displayImage(model.getDefaultImgUrl(),
						holder.sceneryImg);
			}
			
			// The edit, delete and toggle row is shown only when the publisher id equals the
			// current user's id, and getPubUserId must not be null.
			if (model.getPubUserId().equals(engine.getUserId(mContext))) {
				holder.ll_dest_operation.setVisibility(View.VISIBLE);
			}else {
				holder.ll_dest_operation.setVisibility(View.GONE);
			}
			
			
			// The remaining count is max minus joined: for example max 4 and joined 1 gives 3. It
			// is written only when joined is non-null; otherwise a recycled row keeps its old
			// remaining text.
			holder.tvAbouted.setText("已约："+model.getMemJoined()+"人");
			if (model.getMemJoined() != null) {
				holder.tvAbout.setText("还可约："+(model.getMaxNewMem() - model.getMemJoined())+"人");
			}
			SimpleDateFormat sdf = null;
			if (sdf == null) {
				sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
			}
			// Depart and back times are epoch seconds kept as strings and multiplied by 1000 for
			// Date, so "1500000000" becomes 1500000000000 ms and is formatted in the device time
			// zone. Non-numeric text throws NumberFormatException, and null or empty text leaves
			// the previous row's value.
			String starttime = model.getDepartTime();
			if (starttime != null && !starttime.isEmpty()) {
				holder.tvStart.setText("出发："+sdf.format(new Date(Long.parseLong(starttime) * 1000L)));
			}
			String endtime = model.getBackTime();
			if (endtime != null && !endtime.isEmpty()) {
				holder.tvEnd.setText("返回："+sdf.format(new Date(Long.parseLong(endtime) * 1000L)));
			}
			if (model.getPriceOnePerson() != null) {
				holder.tvMoney.setText("￥"+model.getPriceOnePerson());
			}
			
			
			

			// isOnline：0 已关闭，1 已开启

			if (model.getIsOnline() == 0) {
				holder.imgOnline.setBackground(getResources().getDrawable(R.drawable.disonline_icon));
				holder.imgOnlines.setBackground(getResources().getDrawable(R.drawable.close_icon));
				holder.tvOnlines.setText("已关闭");
			} else if (model.getIsOnline() == 1) {
				holder.imgOnline.setBackground(getResources().getDrawable(R.drawable.online_icon));
				holder.imgOnlines.setBackground(getResources().getDrawable(R.drawable.open_icon));
				holder.tvOnlines.setText("已开启");
			}
			// Type 100 shows rl_ride and hides the hitchhike/self-drive layout; 200 and 300 do the
			// opposite; any other type leaves visibility unchanged.
			if (model.getDriveType()==100) {
				holder.ll_shunfengche_zijia.setVisibility(View.GONE);
				holder.rl_ride.setVisibility(View.VISIBLE);
			}else if(model.getDriveType()==200){
				holder.ll_shunfengche_zijia.setVisibility(View.VISIBLE);
				holder.rl_ride.setVisibility(View.GONE);
			}else if(model.getDriveType()==300){
				holder.ll_shunfengche_zijia.setVisibility(View.VISIBLE);
				holder.rl_ride.setVisibility(View.GONE);
			}
			
			
			// The edit screen gets a title chosen by drive type, the model, the guide info from
			// the last fetch (null before the first success) and the drive type. Types 200 and 300
			// are blocked once orderedCount is non-zero, and type 100 always opens.
			holder.ll_edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							EditTravelWayActivity.class);
					if(model.getDriveType()==100){
						intent.putExtra("title", "专车");
					}else if(model.getDriveType()==200){
						intent.putExtra("title", "顺风车");
					}else if(model.getDriveType()==300){
						intent.putExtra("title", "自驾");
					}
					if (model != null) {
						intent.putExtra("edit", model);
					}
					intent.putExtra("userInfo",userInfo);
					intent.putExtra("driveType", model.getDriveType());
					if(model.getDriveType()==200||model.getDriveType()==300){
						if(model.getOrderedCount()!=0){
							CommUtil.showToastMessage(mContext, "已有人预定，请勿编辑");
						}else{
							mContext.startActivity(intent);
						}
					}else{
						mContext.startActivity(intent);
					}
					
				}
			});
			
			// Asks for confirmation in a dialog on mActivity; only types 100, 200 and 300 reach
			// getDelPrivateCar, which picks the endpoint from the type.
			holder.ll_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new DialogUtils().showDialog(mActivity, "提示", "确认删除吗？", new DialogCallback() {
						
						@Override
						public void doSure() {
							if (model.getDriveType()==100) {
								getDelPrivateCar(model.getDriveType(),String.valueOf(model.getDestId()));
							}else if(model.getDriveType()==200){
								getDelPrivateCar(model.getDriveType(),String.valueOf(model.getDestId()));
							}else if(model.getDriveType()==300){
								getDelPrivateCar(model.getDriveType(),String.valueOf(model.getDestId()));
							}
						}
						
						@Override
						public void doDismiss() {
						}
					});
					
					
				}
			});
			
			
			// Requests the opposite state: a trip whose isOnline is 1 is sent 0, and any other
			// value is sent 1. Drive types outside 100, 200 and 300 send nothing.
			holder.ll_open_close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (model.getIsOnline()==1) {
						if (model.getDriveType()==100) {
							setOnLinePrivateCar(model.getDriveType(),String.valueOf(model.getDestId()),0);
						}else if(model.getDriveType()==200){
							setOnLinePrivateCar(model.getDriveType(),String.valueOf(model.getDestId()),0);
						}else if(model.getDriveType()==300){
							setOnLinePrivateCar(model.getDriveType(),String.valueOf(model.getDestId()),0);
						}
					}else{
						if (model.getDriveType()==100) {
							setOnLinePrivateCar(model.getDriveType(),String.valueOf(model.getDestId()),1);
						}else if(model.getDriveType()==200){
							setOnLinePrivateCar(model.getDriveType(),String.valueOf(model.getDestId()),1);
						}else if(model.getDriveType()==300){
							setOnLinePrivateCar(model.getDriveType(),String.valueOf(model.getDestId()),1);
						}
					}
					
					
				}
			});
			
			return convertView;
		}

		class ViewHolder {
			LinearLayout ll_dest_operation;
			CircularImage headImg;
			ImageView imgSex;
			TextView tvName;
			TextView tvScore;
			TextView tvDistant;
			TextView tvExperience;
			TextView tvBance;
			ImageView contentImg;
			TextView tvNum;
			ImageView sceneryImg;
			ImageView imgCarType;
			ImageView imgOnline;
			ImageView imgOnlines;
			TextView tvOnlines;
			TextView tvContent;
			TextView tvGuideShare;
			LinearLayout ll_edit;
			LinearLayout ll_delete;
			LinearLayout ll_open_close;
			LinearLayout ll_shunfengche_zijia;
			
			TextView tvStart;
			TextView tvEnd;
			TextView tvAbout;
			TextView tvAbouted;
			TextView tvMoney;
			RelativeLayout rl_ride;
			LinearLayout ll_img;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the fragment's lifetime because later callbacks and dialogs need an Activity
		// rather than the inflater's context.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.activity_home, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The engine supplies the user id, token and city for every request below.
		engine = Engine.getInstance();

		imageLoader = ImageLoader.getInstance();

		initViews(view);
		
		receiver = new DestinationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.RESLEASE_DEST);
		filter.addAction(Constant.EDIT_DEST);
		// Both the release and the edit action go to one receiver, which refetches the list in
		// each case.
		mActivity.registerReceiver(receiver, filter);

		// The response callback clears destModels and notifies the adapter, both of which are
		// assigned only a few lines below, so the response must be delivered after onViewCreated
		// returns.
		getPostedDestList();
		
		getVersionInfo();

		destModels = new ArrayList<DestModel>();
		adapter = new DestinationAdapter(mActivity, destModels);

		homeList.setAdapter(adapter);
		// Routes pull-to-refresh to onRefresh; Constant.DEST_LIST is passed through to XListView
		// as given.
		homeList.setXListViewListener(this, Constant.DEST_LIST);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	

	/**
	 * Casts the host to MainActivity to attach its tvcustomservice view to this fragment's
	 * onClick, so a different host activity would throw ClassCastException.
	 */
	private void initViews(View view) {
		
		((MainActivity)mActivity).tvcustomservice.setOnClickListener(this);
		
		homeList = (XListView) view.findViewById(R.id.homeList);
		ll_release = (LinearLayout) view.findViewById(R.id.ll_release);
		ll_release.setOnClickListener(this);
		
		
		
		// Inflated without a parent because it is attached through addHeaderView, which happens
		// here before onViewCreated sets the adapter.
		header = LayoutInflater.from(mActivity).inflate(R.layout.activity_home_header, null);
		llSelectedIndex = (LinearLayout) header
				.findViewById(R.id.llSelectedIndex);
		adViewPager = (InsideViewPage) header.findViewById(R.id.adViewPager);
		ll_default = (LinearLayout) header
				.findViewById(R.id.ll_default);
		
		
		// The page listener is given the dot row so it can mark the current ad page.
		adViewPager.setOnPageChangeListener(new MyOnPageChangeListener(llSelectedIndex));
		
		// Load-more is switched off, which is why onLoadMore has no body.
		homeList.setPullLoadEnable(false);
		
		homeList.addHeaderView(header);
		
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registration made in onViewCreated; the receiver calls adapter and view
		// methods that must not run after the view is destroyed.
		mActivity.unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	// 已发布行程
	private void getPostedDestList() {
		// Sends userId and token to user/getPostedDestList with DestListParser. A String result is
		// treated as an error and only closes the progress dialog.
		showProgressDialog("正在加载...");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/getPostedDestList";
		vo.context = context;
		vo.jsonParser = new DestListParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();
				if (!(serverResult instanceof String)) {
					JSONObject jsonObject = (JSONObject) serverResult;
					// The list is cleared and redrawn before parsing, so old rows disappear even
					// if the trip list turns out to be missing.
					destModels.clear();
					adapter.notifyDataSetChanged();
					JSONArray adList = null;
					try {
						// Each ad yields two views: a full-size ImageView whose tag holds the
						// image URL for the handler to load, and a 10 by 10 dot with a 5-pixel
						// left margin. Index i of viewList and of adWebUrls refers to the same ad.
						// The first dot gets page_unfocused and the rest page_focused.
						adList = jsonObject.getJSONArray("adList");
						if (adList != null) {
							viewList.clear();
							adWebUrls.clear();
							if (llSelectedIndex != null) {
								llSelectedIndex.removeAllViews();
							}
							for (int i = 0; i < adList.length(); i++) {
								JSONObject adJson = adList.getJSONObject(i);
								String imgUrl = adJson.getString("adUrl");
								ImageView imageView = new ImageView(mActivity);
								imageView.setScaleType(ScaleType.FIT_XY);
								imageView.setTag(imgUrl);
								viewList.add(imageView);
								
								String adWebUrl = adJson.getString("goUrl");
								adWebUrls.add(adWebUrl);
								ImageView iv = new ImageView(mActivity);
								LayoutParams lp =new LayoutParams (10, 10);
								lp.leftMargin = 5;
								iv.setLayoutParams(lp);
								if (i == 0) {
									iv.setBackgroundResource(R.drawable.page_unfocused);
								}else {
									iv.setBackgroundResource(R.drawable.page_focused);
								}
								
								llSelectedIndex.addView(iv);
							}
							// Image loading and the pager adapter swap are done in the handler
							// after both ad lists are filled. If adList is missing, the
							// JSONException skips this block and the old carousel stays.
							handler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						// Counts are reset and tallied per drive type. For example, types 100, 200
						// and 200 give itemOne 1, itemTwo 2 and itemThree 0, and other type values
						// are not counted.
						itemOne=0;
						itemTwo = 0;
						itemThree = 0;
						String destList = jsonObject.getString("destList");
						List<DestModel> parseArray = JSON.parseArray(destList,
								DestModel.class);
						
						for (int i = 0; i < parseArray.size(); i++) {
							DestModel model = parseArray.get(i);
							if(model.getDriveType()==100){
								itemOne++;
							}else if(model.getDriveType()==200){
								itemTwo++;
							}else if(model.getDriveType()==300){
								itemThree++;
							}
						}
						// A non-empty list is appended to the shared list and hides the empty
						// state; an empty "[]" list shows ll_default instead.
						if (parseArray != null && !parseArray.toString().equals("[]")) {
							adapter.addMoreData(parseArray);
							ll_default.setVisibility(View.GONE);
						} else {
							ll_default.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						// Keeps the guide info for the edit and release intents. If the key is
						// missing, the previous userInfo is left unchanged.
						String guideUserInfo = jsonObject.getString("guideUserInfo");
						userInfo = JSON.parseObject(guideUserInfo, GuideUserInfo.class);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	private void getDelPrivateCar(int driveType,final String destId) {
		// Deletes one trip, choosing the endpoint from the drive type (100, 200 or 300), and sends
		// userId, token, destId and the located city.
		showProgressDialog("正在删除...");
		RequestVo vo = new RequestVo();
		
		if(driveType==100){
			vo.requestUrl = "user/delPrivateCar";
		}else if(driveType==200){
			vo.requestUrl = "user/delHitchhike";
		}else if(driveType==300){
			vo.requestUrl = "user/delSelfDrive";
		}
		
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("destId", destId);
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(context));
		
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();
				if (serverResult instanceof Common) {

					Common common = (Common) serverResult;

					// Only an ack of "200" counts as success. On success the list is cleared and
					// refetched, and the immediate notify shows an empty list until the new
					// response arrives.
					if (!"200".equals(common.getAck())) {
						CommUtil.showToastMessage(mActivity, "删除失败");
					} else {
						CommUtil.showToastMessage(mActivity, "删除成功");
						destModels.clear();
						getPostedDestList();
						adapter.notifyDataSetChanged();
						
					}
				} else {
					// Any non-Common result, such as an error string, is shown as the toast text.
					CommUtil.showToastMessage(mActivity, serverResult.toString());
				}

			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	
	private void setOnLinePrivateCar(int driveType,final String destId,final int online) {
		// Same request pattern as getDelPrivateCar, with the target state sent as "0" or "1". The
		// captured online value selects the progress text and both result messages.
		if(online==1){
			showProgressDialog("正在上架...");
		}else{
			showProgressDialog("正在下架...");
		}
		RequestVo vo = new RequestVo();
		
		if(driveType==100){
			vo.requestUrl = "user/setOnLinePrivateCar";
		}else if(driveType==200){
			vo.requestUrl = "user/setOnLineHitchhike";
		}else if(driveType==300){
			vo.requestUrl = "user/setOnLineSelfDrive";
		}
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("destId", destId);
		vo.requestDataMap.put("online", online+"");
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(context));
		
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();
				if (serverResult instanceof Common) {

					Common common = (Common) serverResult;

					if (!"200".equals(common.getAck())) {
						if(online==1){
							CommUtil.showToastMessage(mActivity, "上架失败");
						}else{
							CommUtil.showToastMessage(mActivity, "下架失败");
						}
					} else {
						if(online==0){
							CommUtil.showToastMessage(mActivity, "下架成功");
						}else{
							CommUtil.showToastMessage(mActivity, "上架成功");
						}
						// A successful toggle reloads the whole list so each row's isOnline icon
						// reflects the server state.
						destModels.clear();
						getPostedDestList();
						adapter.notifyDataSetChanged();
						
					}
				} else {
					CommUtil.showToastMessage(mActivity, serverResult.toString());
				}

			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	
	/**
	 * 弹出客服对话框
	 */
	private void showCustomerServiceDialog() {
		// The custom layout is set on the dialog window after show(). Row two opens chat with an
		// online agent, and row three places a call to the hotline number shown in its text.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();

		dlg.show();
		
		Window window = dlg.getWindow();
		
		window.setContentView(R.layout.customerdialog);

		LinearLayout ll_content2=(LinearLayout) window.findViewById(R.id.ll_content2);
		
		LinearLayout ll_close=(LinearLayout) window.findViewById(R.id.ll_close);
		
		ll_close.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				
			}
		});
		
		TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
		tv_content2.setVisibility(View.VISIBLE);
		tv_content2.setText(R.string.customerService);
		
		
		ll_content2.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				searchOnlineCustomService(dlg);		
			}
			
		});
		
		TextView tv_content3 = (TextView) window.findViewById(R.id.tv_content3);
		tv_content3.setVisibility(View.VISIBLE);
		tv_content3.setText("拨打400-555-0100，全国免费");
		
		LinearLayout ll_content3=(LinearLayout)window.findViewById(R.id.ll_content3);
		ll_content3.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL dials straight away rather than opening the dialer, which needs the
				// CALL_PHONE permission at runtime.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+"400-555-0100"));
                startActivity(intent);
				dlg.dismiss();				
			}
			
		});
		
		
	}
	
	public void searchOnlineCustomService(final AlertDialog dlg) {

		// Asks the server for online agents and opens ChatActivity with the first one as a Friend.
		// An empty list does nothing and leaves the dialog open, and an error string is shown as a
		// toast.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/searchOnlineCustomService";
		vo.context = context;

		vo.jsonParser = new UserListParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));

		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();
				if (serverResult instanceof String) {
					// 请求回来错误的问题
					CommUtil.showToastMessage(context, serverResult.toString());
				} else {

					ArrayList<User> userListArray = (ArrayList<User>) serverResult;

					if (userListArray != null && userListArray.size() > 0) {
						
						Intent intent = new Intent(getActivity(),ChatActivity.class);
						Friend friend = new Friend();
						friend.setUserId(userListArray.get(0).getUserId());
						friend.setNickName(userListArray.get(0).getNickName());
						friend.setHeadImg(userListArray.get(0).getHeadImg());
						intent.putExtra("friend", friend);
						startActivity(intent);
						dlg.dismiss();
						
					}

				}

			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});

	}
	
	/**
	 * Both actions clear the list and refetch it; a released trip also shows the confirmation
	 * dialog first. The two checks are separate ifs, so each action is matched on its own.
	 */
	class DestinationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getAction();
			if (flag.equals(Constant.RESLEASE_DEST)) {
				showDestDialog();
				destModels.clear();
				getPostedDestList();
				adapter.notifyDataSetChanged();
			}
			if (flag.equals(Constant.EDIT_DEST)) {
				destModels.clear();
				getPostedDestList();
				adapter.notifyDataSetChanged();
			}
			
		}

	}
	
	@Override
	public void onClick(View v) {

		// tvcustomservice lives in MainActivity but is routed here by initViews. The release
		// button passes the guide info and the three per-type counts from the last fetch to
		// TravelTypeActivity.
		switch (v.getId()) {
		case R.id.tvcustomservice:
			showCustomerServiceDialog();
			break;

		case R.id.ll_release:
			Intent intent = new Intent(mActivity, TravelTypeActivity.class);
			intent.putExtra("userInfo", userInfo);
			intent.putExtra("itemOne", itemOne);
			intent.putExtra("itemTwo", itemTwo);
			intent.putExtra("itemThree", itemThree);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// After a one-second delay the refetch is issued and the refresh header is stopped at
		// once, without waiting for the server's response.
		mHandler.postDelayed(new Runnable() {

			public void run() {
				getPostedDestList();
				homeList.setRefreshTime("刚刚更新");
				homeList.stopRefresh();
			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * A single confirmation dialog; showDestDialog builds a new one only when none is showing, so
	 * repeated release broadcasts do not stack dialogs.
	 */
	private Dialog dialog;

	private void showDestDialog() {
		// The sure button dismisses whatever dialog the field holds at click time.
		if (dialog == null || !dialog.isShowing()) {
			View ppLayout = LayoutInflater.from(mActivity).inflate(
					R.layout.layout_destdialog, null);
			dialog = new Dialog(mActivity, R.style.Custom_Progress);
			dialog.setContentView(ppLayout);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			TextView tvSure = (TextView) ppLayout.findViewById(R.id.tvSure);
			tvSure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	protected void closeDestDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	
	
	/**
	 * Records which update path getVersionInfo chose, using one of the two constants below.
	 */
	private String action;
	private String UPDATE_OR_EXIT = "update_or_exit";
	private String UPDATE_OR_UNDO = "update_or_undo";
	private Dialog dialogUpdata;
	/**
	 * Installed version code, filled by getAppMsg just before each version comparison; it stays 0
	 * if the package lookup fails.
	 */
	private int cVersionCode;
	/**
	 * Ad image views and their target URLs, kept at matching indices and handed together to
	 * MyAdListPagerAdapter.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	private List<String> adWebUrls = new ArrayList<String>();
	
	private InsideViewPage adViewPager;
	private MyAdListPagerAdapter myAdPagerAdapter;
	private LinearLayout llSelectedIndex;
	
	
	/**
	 * Null until a fetch returns guideUserInfo; it is passed as-is to the edit and release
	 * screens.
	 */
	private GuideUserInfo userInfo = null;

	private void getVersionInfo() {
		// getAppMsg must run first so cVersionCode holds the installed code before the response is
		// compared.
		getAppMsg();
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/getVersionInfo";
		vo.context = mActivity;
		vo.jsonParser = new AppParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("type", "0");

		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void processData(Object serverResult, boolean hasResult) {

				closeProgressDialog();

				if (serverResult instanceof App) {
					App app = (App) serverResult;

					String log = app.getLog();
					// Both codes are trimmed and parsed as integers, so non-numeric text from the
					// server throws NumberFormatException here.
					int versionCode = Integer.parseInt(app.getVersionCode().trim());
					int minVersionCode = Integer.parseInt(app.getMinVersionCode().trim());
					final String downloadUrl = app.getDownLoadUrl();

					// With installed 5 and minimum 6 the update is forced. With installed 5,
					// minimum 3 and latest 7 it is offered. With installed 7 and latest 7 nothing
					// is shown.
					if (cVersionCode < minVersionCode) {// 小于这个版本号的强制更新
						action = UPDATE_OR_EXIT;
						showUpdateOrExitDialog(log,downloadUrl);
					} else {// 不存在强制更新(提示更新)
						if (versionCode > cVersionCode && cVersionCode >= minVersionCode) {
							action = UPDATE_OR_UNDO;
							new FileUtil().showUpdateDialog(mActivity, log, downloadUrl);
						}
					}

				} else {
					CommUtil.showToastMessage(context, serverResult.toString());
				}

			}

			@Override
			public void processView() {
				closeProgressDialog();
				// The base class's progress dialog reference is cleared after closing.
				progressDialog = null;
			}
		});
	}

	public void getAppMsg() {
		// On NameNotFoundException, cVersionCode stays 0, so any positive minimum version from the
		// server forces the update dialog.
		String pkName = mActivity.getPackageName();
		
		PackageManager pm = mActivity.getPackageManager();
		
		try {
			String versionName = pm.getPackageInfo(pkName, 0).versionName;
			cVersionCode = pm.getPackageInfo(pkName, 0).versionCode;
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	public Dialog showUpdateOrExitDialog(String log,String loadUrl) {
		Dialog dialog = null;
		final String downloadUrl = loadUrl;
		// Returns null with a toast when external storage is not mounted. Otherwise it returns the
		// shown dialog, which cannot be closed by touching outside it.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 没有sd卡
			Toast.makeText(context, "sd卡不可用,下载失败", Toast.LENGTH_LONG).show();

		} else {
			View Layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog_appupdate, null);
			dialogUpdata = new Dialog(context, R.style.MyDialogStyle);
			dialogUpdata.setContentView(Layout);
			dialogUpdata.setCanceledOnTouchOutside(false);
			dialogUpdata.show();
			
			final Button btnMakeSure = (Button)Layout.findViewById(R.id.btnSure);
			btnMakeSure.setText(context.getResources().getString(R.string.update_app));
			
			Button btnCancle = (Button)Layout.findViewById(R.id.btnCancle);
			btnCancle.setText(context.getResources().getString(R.string.eixt_app));
			
			TextView tv = (TextView) Layout.findViewById(R.id.tvToast);
			tv.setText(log);

			btnMakeSure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The update service is started by action name, and setPackage limits that
					// implicit intent to this app's own package.
					String action = "com.selririx.travel.service.updateApp";
					Intent itent = new Intent(action);
					itent.putExtra("appUrl", downloadUrl);
					itent.setPackage(context.getPackageName());
					context.startService(itent);
					dialogUpdata.dismiss();
				}
			});

			btnCancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogUpdata != null) {
						dialogUpdata.dismiss();
					}
					// Declining the forced update shuts the app down through MainActivity and then
					// finishes the host activity.
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().destorySelf(true,mActivity);
					}
					mActivity.finish();
					if (dialogUpdata != null) {
						dialogUpdata.dismiss();
					}
				}
			});
			
			dialog = dialogUpdata;
		}
		return dialog;
	}
	
	/**
	 * Runs on the looper of the thread that created the fragment. Each message loads every ad
	 * image from its tagged URL and installs a new pager adapter over the current viewList and
	 * adWebUrls.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			for (View views : viewList) {
				imageLoader.displayImage(views.getTag().toString(), (ImageView)views);
			}
			myAdPagerAdapter = new MyAdListPagerAdapter(viewList, mActivity, adWebUrls);
			adViewPager.setAdapter(myAdPagerAdapter);
		};
	};

}
