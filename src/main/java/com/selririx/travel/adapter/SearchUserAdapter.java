/*
 * Shows found users as rows with avatar and nickname, built from layout_friend_item and reused
 * through a ViewHolder. The adapter holds the caller's list rather than a copy. addMore appends
 * the next batch to that same list, so the caller's list grows too, and then refreshes the view.
 */
package com.selririx.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selririx.travel.R;
import com.selririx.travel.vo.SearchUser;

import java.util.ArrayList;

/**
 * 搜索到的用户: 头像和昵称. 数据就是调用者的列表, addMore 往里追加.
 */
public class SearchUserAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SearchUser> users;
	private ImageLoader mImageLoader;

	public SearchUserAdapter(Context context, ArrayList<SearchUser> list) {
		this.mContext = context;
		this.users = list;
		mImageLoader = ImageLoader.getInstance();
	}

	public void addMore(ArrayList<SearchUser> list) {
		// Changes the list passed to the constructor, which the caller also holds.
		users.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_friend_item, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			// The name view uses the id tvNickName in the shared friend row layout.
			holder.tvName = (TextView) convertView.findViewById(R.id.tvNickName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchUser user = users.get(position);
		mImageLoader.displayImage(user.getHeadImg(), holder.ivHead);
		holder.tvName.setText(user.getNickName());
		return convertView;
	}

	class ViewHolder {
		ImageView ivHead;
		TextView tvName;
	}
}
