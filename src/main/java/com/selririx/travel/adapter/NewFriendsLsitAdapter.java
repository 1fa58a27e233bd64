/*
 * Binds NewFriend friend-request entries into rows for NewFriendsActivity, showing the avatar, the
 * other party's name, the request message and a status label. Tapping the label passes requests
 * with status 0 or 1 to the activity's answerReq, and tapping the row opens UserInfoActivity for
 * the other party. A long press opens a confirmation dialog whose confirm button calls the
 * activity's deleteNewFriend. delData removes an entry and, once the list is empty, swaps the
 * activity's list view for its empty-state layout.
 */
package com.selririx.travel.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.activity.NewFriendsActivity;
import com.selririx.travel.activity.UserInfoActivity;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.utils.PreferenceUtil;
import com.selririx.travel.vo.NewFriend;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsLsitAdapter extends BaseAdapter implements GlobalConstant{
	Dialog delDialog;
	ImageLoader imageLoader;
	NewFriendsActivity mContext;
	Engine engine;
	LayoutInflater mInflater;
	/**
	 * Starts empty, so a null constructor argument gives a count of 0.
	 */
	ArrayList<NewFriend> newfriendsList=new ArrayList<NewFriend>();
	
	public NewFriendsLsitAdapter(NewFriendsActivity context,ArrayList<NewFriend> newfriendsList) {
		mContext = context;
		if (newfriendsList != null) {
			this.newfriendsList = newfriendsList;
		}
        engine = Engine.getInstance();
        mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return newfriendsList.size();
	}

	@Override
	public NewFriend getItem(int position) {
		return newfriendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addMoreData(List<NewFriend> beans) {
        newfriendsList.addAll(beans);
        notifyDataSetChanged();
    }
	/**
	 * remove matches by equals; an entry that is not in the list leaves the list unchanged, but
	 * the redraw still happens.
	 */
	public void delData(NewFriend beans) {
        newfriendsList.remove(beans);
        notifyDataSetChanged();
        if (newfriendsList == null || newfriendsList.isEmpty()) {
        	// Reaches directly into the activity's own views, which ties this adapter to
        	// NewFriendsActivity.
        	mContext.lv_newfriendslist.setVisibility(View.GONE);
        	mContext.ll_have_no.setVisibility(View.VISIBLE);
        }
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		NewFriend newFriend = newfriendsList.get(position);
		
		View view = null;
		if (convertView == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.layout_newfriend_item,
                    null);

			holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
			holder.tvName = (TextView) view.findViewById(R.id.tvNickName);
			holder.tvIntro = (TextView) view.findViewById(R.id.tvIntroduce);
			holder.tvStatue = (TextView) view.findViewById(R.id.tvStatue);
			holder.rlItem =  (RelativeLayout) view.findViewById(R.id.rl_Item);
			view.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		
		
		imageLoader.displayImage(newFriend.getHeadImg(), holder.ivHead);
		
		// Show the other party's name when the request came from the current user
		String userName =PreferenceUtil.getPrefString(mContext, "user_info", Context.MODE_PRIVATE, "nick_name", null);
		// If no nick name is stored under "user_info"/"nick_name", the requester's name is shown.
		if (userName != null && newFriend.getReqNickName().equals(userName)) {
			holder.tvName.setText(newFriend.getTargetNickName());
		}else {
			holder.tvName.setText(newFriend.getReqNickName());
		}
		
		holder.tvIntro.setText(newFriend.getReqContent());
		int status = newFriend.getStatus();
		String msg = null;
		// Status labels: 0 "recommended add", 1 "add", 2 "added", 3 "rejected", 4 "request sent";
		// any other value leaves msg null and clears the label.
		if (status == 0) {
			msg = "推荐添加";
		}else if (status == 1) {
			msg = "添加";
		}else if (status == 2){
			msg = "已添加";
		}else if (status == 3) {
			msg = "已拒绝";
		}else if (status == 4 ) {
			msg = "已发送请求";
		}
		// Statuses 0 and 1, the ones HandleFriendsClickListener acts on, get the button
		// background; the others have it removed so recycled rows do not keep it.
		if (status <= 1) {
			holder.tvStatue.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.selected_button_newfriend));
		}else {
			holder.tvStatue.setBackgroundDrawable(null);
		}
		
		holder.tvStatue.setText(msg);
		// The listener reads the entry back from this tag, so it always acts on the row as it was
		// last bound.
		holder.tvStatue.setTag(newFriend);
		holder.tvStatue.setOnClickListener(new HandleFriendsClickListener());
		
		
		holder.rlItem.setTag(newFriend);
		holder.rlItem.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showDeleteDialog((NewFriend)v.getTag());
				// Returning true consumes the long press, so the row's click handler does not also
				// fire.
				return true;
			}
		});
		holder.rlItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewFriend objNewFriend =(NewFriend) v.getTag();
				String UserId = Engine.getInstance().getUserId(mContext);
				String idString ;
				// Ids are trimmed and compared case-insensitively; if the current user is the
				// target, the requester's profile opens, otherwise the target's. For example, user
				// "U1" with target " u1 " opens reqUserId.
				if(UserId.trim().equalsIgnoreCase(objNewFriend.getTargetUserId().trim()) ){
					idString = objNewFriend.getReqUserId();
				}else{
					idString = objNewFriend.getTargetUserId();
				}
				 
				Intent in = new Intent(mContext,UserInfoActivity.class);
				in.putExtra("targetUserId", idString);
				mContext.startActivity(in);
			}
		});
		return view;
	}

	private void showDeleteDialog(final NewFriend newFriend){
		// A new dialog is built on each long press; the field holds the latest one so the buttons
		// dismiss that one.
		delDialog = new Dialog(mContext, R.style.MyDialogStyle);
		View delView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_dialog_del_rqs, null);
		delDialog.setContentView(delView);
		delDialog.show();
		Button btnDel = (Button) delView.findViewById(R.id.btn_makesure);
		Button btnCancle = (Button) delView.findViewById(R.id.tv_cancle);
		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (delDialog != null) {
					delDialog.dismiss();
				}
			}
		});
		btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion is delegated to the activity, then the dialog is closed.
				mContext.deleteNewFriend(newFriend);
				if (delDialog != null) {
					delDialog.dismiss();
				}
			}
		});
	}
	class HandleFriendsClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			NewFriend newfriend = (NewFriend) v.getTag();
			int status = newfriend.getStatus();
			// Only statuses 0 and 1 are answerable; the status is passed on unchanged, and a tap
			// on any other status does nothing.
			if (status == 0 || status == 1)
			mContext.answerReq(newfriend,newfriend.getStatus());
			
		}
		
	}
	static class ViewHolder {
		RelativeLayout rlItem;
		ImageView ivHead;
		TextView tvName;
		TextView tvIntro;
		TextView tvStatue;
	}
}
