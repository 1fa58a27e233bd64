/*
 * Loads, from the server endpoint user/getPostedHavingCommentDest, the destinations that have
 * comments for the user whose token and id Engine returns, and shows them in an
 * ExpandableListView. The server callback hands a list of DestModel to initListView, which appends
 * them to the shared list field that MyAdapter and the group click listener read by position. Each
 * group row draws the destination's title, a share icon followed by its description, its default
 * image and its first two comments inline. Tapping a group with more than two comments opens
 * MoreCommentActivity for that destination, and a result that is not a list is shown as a toast.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.model.DestModel;
import com.selririx.travel.parser.CommentParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.vo.Comment;
import com.selririx.travel.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CommentActivity extends BaseActivity implements GlobalConstant{

	private ExpandableListView expandableListView;
	private TextView tvTitle;
	private ImageView ivBack;
	private MyAdapter adapter;
	/**
	 * Backing data for MyAdapter, filled by initListView; group positions from the adapter and the
	 * click listener index straight into it.
	 */
	private List<DestModel> list = new ArrayList<DestModel>();
	private Engine engine;
	/**
	 * Assigned in initListView; every adapter view method inflates through it, so it must be set
	 * before the list holds any rows.
	 */
	private LayoutInflater inflater; 
	private ImageLoader imageLoader; 

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_comment);
		// Engine supplies the token and user id for the request, and the ImageLoader singleton
		// loads the avatar and destination images in the adapter.
		engine = Engine.getInstance();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView)findViewById(R.id.back_img);
		tvTitle = (TextView)findViewById(R.id.title_tv);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("评价");
		expandableListView = (ExpandableListView)findViewById(R.id.expandableListView);
	}

	@Override
	protected void processLogic() {
		// The dialog is closed again in both callback methods of getComment.
		showProgressDialog("正在加载中...");
		getComment();
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,int arg2, long arg3) {
				// Only destinations with more than two comments lead anywhere, the same condition
				// under which getGroupView shows the "more" label; with a count of 2 or less the
				// tap does nothing.
				if(list.get(arg2).getCommentCount() > 2){
					Intent toMoreComment  = new Intent(CommentActivity.this, MoreCommentActivity.class);
					toMoreComment.putExtra("destId", list.get(arg2).getDestId());
					startActivity(toMoreComment);
				}
				// Returning true consumes the click, so the ExpandableListView does not expand the
				// group; comments appear through the two rows drawn inside the group view.
				return true;
			}
		});

	}
	
	
	private void getComment(){
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/getPostedHavingCommentDest";
		vo.context = context;
		vo.jsonParser = new CommentParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("userId", engine.getUserId(this));
		super.getDataFromServer(vo, new DataCallback<Object>() {
			

			@Override
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();
				// The list of destinations is shown; a msg is shown as a toast message.
				if(serverResult instanceof ArrayList){
					@SuppressWarnings("unchecked")
					ArrayList<DestModel> destModels = (ArrayList<DestModel>)serverResult;
					initListView(destModels);	
				}else{
					CommUtil.showToastMessage(context,serverResult.toString());
				}				
			}
			@Override
			public void processView() {
				// processView closes the progress dialog as well, so it is dismissed whichever of
				// the two callbacks BaseActivity invokes.
				closeProgressDialog();
			}
		});
	}
	
	
	
	private void initListView(ArrayList<DestModel> destModels){
		adapter = new MyAdapter();
		// With the indicator set to null, groups are drawn without the expand arrow.
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(adapter);
		inflater = LayoutInflater.from(this);
		// addAll appends to whatever the list already holds; the adapter is told to redraw only
		// after the rows are in place and the inflater is set.
		list.addAll(destModels);
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Fills one inflated comment_items view from a Comment: avatar through ImageLoader, nickname,
	 * formatted time and text. getGroupView calls it for each of the first two comments of a
	 * destination.
	 */
	private void showSignupItem(View view, Comment comment) {
			CircularImage img = (CircularImage) view.findViewById(R.id.head);
			ImageLoader.getInstance().displayImage(comment.getHeadImg(), img);
			
			TextView name = (TextView) view.findViewById(R.id.tvUserName);
			name.setText(comment.getCommentNickName());
			
			TextView time = (TextView) view.findViewById(R.id.tvTime);			
			SimpleDateFormat sdf = null;
			if(sdf==null){
				sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
			}
			// The modify time is a string of seconds since the epoch; multiplied by 1000 it
			// becomes the milliseconds Date expects, so "90" becomes 90000 ms. A null or empty
			// value leaves the time view as inflated, and a non-numeric one makes parseLong throw
			// NumberFormatException.
			String modify = comment.getModifyTime();
			if(modify!=null && !modify.isEmpty()){
				time.setText(sdf.format(new Date(Long.parseLong(modify)*1000L)));
			}
			
			TextView tvComment = (TextView) view.findViewById(R.id.tvComment);
			tvComment.setText(comment.getComment());
		}
	
	
	/**
	 * Adapter over the shared list: each DestModel is a group and its comment list supplies the
	 * children. Each view method inflates a new layout on every call.
	 */
	class MyAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Both positions index straight into list and the group's comment list, so both must
			// be in range.
			return list.get(groupPosition).getCommentList().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup arg4) {
			View view = inflater.inflate(R.layout.comment_items, null);
			TextView tvUserName = (TextView)view.findViewById(R.id.tvUserName);
			TextView tvComment = (TextView)view.findViewById(R.id.tvComment);
			TextView tvTime = (TextView)view.findViewById(R.id.tvTime);
			CircularImage head = (CircularImage)view.findViewById(R.id.head);
			tvUserName.setText(list.get(groupPosition).getCommentList().get(childPosition).getCommentNickName());
			tvComment.setText(list.get(groupPosition).getCommentList().get(childPosition).getComment());
			SimpleDateFormat sdf = null;
			if(sdf==null){
				sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
			}
			// Same seconds-to-milliseconds conversion as in showSignupItem.
			String modify = list.get(groupPosition).getCommentList().get(childPosition).getModifyTime();
			if(modify!=null && !modify.isEmpty()){
				tvTime.setText(sdf.format(new Date(Long.parseLong(modify)*1000L)));
			}
			// The avatar URL is stored as the view's tag before ImageLoader loads it into the same
			// view.
			head.setTag(list.get(groupPosition).getCommentList().get(childPosition).getHeadImg());
	        imageLoader.displayImage(list.get(groupPosition).getCommentList().get(childPosition).getHeadImg(), head);
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return list.get(groupPosition).getCommentList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			DestModel model = list.get(groupPosition);
			View view = inflater.inflate(R.layout.comment_item, null);
			TextView tvMore = (TextView)view.findViewById(R.id.tvMore);
			TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
			TextView tvContent = (TextView)view.findViewById(R.id.tvContent);
			ImageView defaultImg = (ImageView)view.findViewById(R.id.defaultImg);
			LinearLayout ll_signup = (LinearLayout) view.findViewById(R.id.signup_container);
			
			// The share drawable becomes an ImageSpan over all four characters of the placeholder
			// "face", so the TextView shows the icon in place of that word; the description is
			// then appended after it.
			int resourceId = R.drawable.guide_share;
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
			ImageSpan  is = new ImageSpan(CommentActivity.this, bitmap);
			SpannableString ss = new SpannableString("face");
			ss.setSpan(is, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tvContent.setText(ss);
			
			tvTitle.setText(model.getTitle());
			// Only the first non-null info among scene, food, activity, stay and shopping supplies
			// the description, tested in that order; when all are null, setText("") also removes
			// the icon.
			if(model.getSceneInfo() != null){
				tvContent.append("【向导分享】" + model.getSceneInfo().getDes());
			}else if(model.getFoodInfo() != null){
				tvContent.append("【向导分享】" + model.getFoodInfo().getDes());
			}else if(model.getActivityInfo() != null){
				tvContent.append("【向导分享】" + model.getActivityInfo().getDes());
			}else if(model.getStayInfo() != null){
				tvContent.append("【向导分享】" + model.getStayInfo().getDes());
			}else if(model.getShoppingInfo() != null){
				tvContent.append("【向导分享】" + model.getShoppingInfo().getDes());
			}else{
				tvContent.setText("");
			}
			
			imageLoader.displayImage(model.getDefaultImgUrl(), defaultImg);
			
			// 最多显示前两条评价
			if (model != null && model.getCommentList() != null && model.getCommentList().size() != 0) {
				List<Comment> comments = model.getCommentList();
				for (int i=0; i<comments.size(); i++) {
					if(i<=1){
						Comment comment = comments.get(i);
						View signupView = inflater.inflate(R.layout.comment_items, null);
						showSignupItem(signupView, comment);
						ll_signup.addView(signupView);}
					}
			}
			// The label uses the server's comment count, not the size of the loaded comment list;
			// a count of 5 shows "查看更多(共5条) " while at most two comments are drawn.
			if(model.getCommentCount() > 2){
				tvMore.setVisibility(View.VISIBLE);
				tvMore.setText("查看更多(共"+model.getCommentCount()+"条) ");
			}else{
				tvMore.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int chiidPosition) {
			return false;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener in setListener; it closes the
		// activity.
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;

		default:
			break;
		}
	}

}
