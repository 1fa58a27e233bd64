/*
 * Renders show-feed posts with the author's avatar, gender icon, like state, timestamp, phone
 * type, title, counts and up to three images. Each row compares the author with the logged-in user
 * id to decide whether its operation label deletes or reports the post. Tapping the avatar opens
 * either the user's own page or the author's profile. A single image goes to a CustomImageView via
 * handlerOneImage, several go to a NineGridlayout. The imgList field is overwritten on each
 * getView call and holds only the most recently bound row's images.
 */
package com.selririx.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.activity.MeActivity;
import com.selririx.travel.activity.UserInfoActivity;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.model.PostData;
import com.selririx.travel.model.StudyInfo;
import com.selririx.travel.photoview.image.ImagePagerActivity;
import com.selririx.travel.utils.DateUtil;
import com.selririx.travel.utils.DialogUtils;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.view.CustomImageView;
import com.selririx.travel.view.NineGridlayout;
import com.selririx.travel.vo.Image;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for show posts. Delete and report requests are sent as broadcasts carrying the row
 * position; the action for deletes and reports depends on aType.
 */
public class ShowAdapter extends BaseAdapter implements GlobalConstant {

	private Context context;

	private List<PostData> postList;
	
	private List<Image> imgList;
	
	private ImageLoader imageLoader;
	
	private String aType;

	public ShowAdapter(Context context, List<PostData> postList,String aType) {
		this.context = context;
		this.postList = postList;
		imgList =new ArrayList<Image>();
		this.aType=aType;
		imageLoader = ImageLoader.getInstance();
		
	}

	/**
	 * Replaces the list reference rather than copying it, then asks the list view to redraw.
	 */
	public void update(List<PostData> postList) {
		this.postList = postList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return postList.size();
	}

	@Override
	public Object getItem(int position) {
		return postList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostData data = postList.get(position);
		ViewHolder mHolder = null;
		if (convertView == null) {
			// Inflating against parent with attachToRoot false keeps the layout's own parameters
			// without adding the row to the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_shaichang_item, parent, false);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final StudyInfo user = data.getUserInfo();
		imageLoader.displayImage(user.getHeadImg(), mHolder.iv_user);
		mHolder.tv_nickName.setText(user.getNickName());
		
		if(user.getSex()==1){//男
			mHolder.iv_sex.setVisibility(View.VISIBLE);
			mHolder.iv_sex.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.boy));
		}else if(user.getSex()==0){//女
			mHolder.iv_sex.setVisibility(View.VISIBLE);
			mHolder.iv_sex.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.girl));
		}else if(user.getSex() == -1){//未知
			mHolder.iv_sex.setVisibility(View.GONE);
		}
		// An isPraised of 0 draws the plain like icon; any other value draws the liked one.
		if (data.getIsPraised() == 0) {
			mHolder.iv_good.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.icon_bbs_good));
		} else {
			mHolder.iv_good.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.icon_bbs_goodok));
		}
		//自己为删除 其他为举报
		mHolder.tv_oper.setTag(position);
		// Posts whose author id equals the logged-in user's id get a delete label and an avatar
		// link to MeActivity. All others get a report label and a link to UserInfoActivity with
		// targetUserId.
		if(user.getUserId().equals(Engine.getInstance().getUserId(context))){
			mHolder.tv_oper.setText("删除");
			mHolder.iv_user.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转至我的个人中心
					Intent intent = new Intent(context, MeActivity.class);
					context.startActivity(intent);					
				}
			});
		}else{
			mHolder.tv_oper.setText("举报");
			mHolder.iv_user.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转至对方个人信息
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("targetUserId", user.getUserId());
					context.startActivity(intent);					
				}
			});
		}
		
		mHolder.tv_oper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int position = (Integer) v.getTag();
				TextView tv = (TextView) v;
				// The label text chosen above decides the action here, so both strings must match
				// exactly.
				if (tv.getText().toString().equals("删除")) {
					DialogUtils dialogUtils = new DialogUtils();
					// Deletion waits for confirmation in the dialog; dismissing it sends nothing.
					dialogUtils.showDialog(context, "是否删除该帖子？", "", new DialogUtils.DialogCallback() {
								@Override
								public void doSure() {
									Intent intent = new Intent();
									intent.putExtra("position", position);
									// An aType of travel_show_delete sends the delete as
									// travel_show_delete; any other aType sends
									// travel_my_show_list.
									if(aType.equals("travel_show_delete")){
										intent.setAction("travel_show_delete");
									}else{//"travel_my_show_list"我的秀场显示
										intent.setAction("travel_my_show_list");
									}
									context.sendBroadcast(intent);
								}

								@Override
								public void doDismiss() {
								}
							});
				} else {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					// Reports go out at once without a dialog, using the same aType split as
					// deletes.
					intent.setAction(aType.equals("travel_show_delete") ? "travel_show_report" : "travel_my_show_report");
					context.sendBroadcast(intent);
				}

			}
		});
		
		// Without a modifyTime, the content, counts and image views are left as they are.
		if(data.getModifyTime()!=null){
			mHolder.tv_time.setText(DateUtil.getStandardDate(data.getModifyTime()));
			mHolder.tv_phone.setText("来自"+data.getPhoneType());
			mHolder.tv_content.setText(data.getTitle());
			
			// All three counters use the bbs_num string resource with the count as its argument.
			mHolder.tv_good.setText(context.getResources().getString(R.string.bbs_num, String.valueOf(data.getPraiseCount())));
			mHolder.tv_share.setText(context.getResources().getString(R.string.bbs_num, String.valueOf(data.getShareCount())));
			mHolder.tv_talk.setText(context.getResources().getString(R.string.bbs_num, String.valueOf(data.getCommentCount())));
			
			imgList = data.getImgList();
			// Exactly one image uses the single-image view and more than one uses the grid; a null
			// or empty list hides both.
			if (imgList!=null&&imgList.size() == 1) {
				mHolder.ivOne.setVisibility(View.VISIBLE);
				mHolder.ivMore.setVisibility(View.GONE);
				handlerOneImage(imgList.get(0), mHolder.ivOne);
			} else if(imgList != null&&imgList.size() > 1){
				mHolder.ivOne.setVisibility(View.GONE);
				mHolder.ivMore.setVisibility(View.VISIBLE);
				if (imgList.size()>3) {//只保存三张
					// subList gives a view of the post's list limited to the first three images,
					// so five images become indexes 0 to 2.
					imgList=imgList.subList(0, 3);
				} 
				// The grid's current width is passed along; before the first layout pass getWidth
				// returns 0.
				mHolder.ivMore.setImagesData(imgList,mHolder.ivMore.getWidth());
			}else{
				mHolder.ivOne.setVisibility(View.GONE);
				mHolder.ivMore.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	class ViewHolder {
		private CircularImage iv_user;
		private TextView tv_nickName;
		private TextView tv_oper;
		private TextView tv_time;
		private TextView tv_phone;
		private TextView tv_content;
		private TextView tv_share;
		private TextView tv_good; 
		private TextView tv_talk; 
		private ImageView iv_sex;
		private ImageView iv_good;
		private NineGridlayout ivMore; 
		private CustomImageView ivOne;

		public ViewHolder(View view) {
			iv_user = (CircularImage) view.findViewById(R.id.user_img);
			tv_nickName = (TextView) view.findViewById(R.id.tv_nickname);
			tv_oper = (TextView) view.findViewById(R.id.tv_oper);
			tv_time =(TextView) view.findViewById(R.id.tv_time);
			tv_phone = (TextView) view.findViewById(R.id.tv_phonetype);
			tv_content =(TextView) view.findViewById(R.id.tv_content);
			tv_share = (TextView) view.findViewById(R.id.tv_sharenum);
			tv_good =(TextView) view.findViewById(R.id.tv_goodnum);
			tv_talk = (TextView) view.findViewById(R.id.tv_talknum);
			iv_sex =(ImageView) view.findViewById(R.id.iv_sex);
			iv_good = (ImageView) view.findViewById(R.id.iv_good);
			ivMore = (NineGridlayout) view.findViewById(R.id.iv_ngrid_layout);
			ivOne = (CustomImageView) view.findViewById(R.id.iv_oneimage);
		}

	}
	
		private void handlerOneImage(final Image image, CustomImageView ivOne) {
			// Layout parameters are reset to wrap content on each bind, so a size left from an
			// earlier binding of a recycled view does not carry over.
			ViewGroup.LayoutParams layoutParams = ivOne.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			ivOne.setLayoutParams(layoutParams);
			ivOne.setClickable(true);

			ivOne.setScaleType(ImageView.ScaleType.FIT_XY);// 设置图片的显示方式
			// The row shows the thumbnail URL. A tap opens ImagePagerActivity on a one-item list
			// holding the original-image URL at position 0.
			ivOne.setImageUrl(image.getThumbUrl());

		ivOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String subOrientUrl = image.getOrientUrl();
				ArrayList<String> imageUrlList = new ArrayList<String>();
				imageUrlList.add(subOrientUrl);

				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putExtra("position", 0);
				intent.putExtra("picList", imageUrlList);
				context.startActivity(intent);
			}
		});
	}
}
