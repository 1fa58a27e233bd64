/*
 * Fills reward detail rows with avatar, nickname, description, money and time, reusing rows
 * through a ViewHolder. The list starts empty, so the adapter shows nothing until update swaps in
 * the caller's list and refreshes. The time comes as seconds and is turned into milliseconds
 * before it is formatted.
 */
package com.selririx.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selririx.travel.R;
import com.selririx.travel.model.ShareRewardDetail;
import com.selririx.travel.view.CircularImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 分享奖励明细: 头像, 昵称, 说明, 金额, 时间.
 */
public class RewardDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<ShareRewardDetail> rewards = new ArrayList<ShareRewardDetail>();
	private ImageLoader mImageLoader;

	public RewardDetailAdapter(Context context) {
		this.mContext = context;
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * 换成新的数据并刷新
	 */
	public void update(List<ShareRewardDetail> list) {
		// Keeps the caller's list itself rather than a copy, so later changes to it show after the
		// next refresh.
		rewards = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rewards.size();
	}

	@Override
	public Object getItem(int position) {
		return rewards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.record_item, null);
			holder = new ViewHolder();
			holder.ivHead = (CircularImage) convertView.findViewById(R.id.ivHead);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			// The holder is stored on the row, so a recycled row skips findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShareRewardDetail reward = rewards.get(position);
		mImageLoader.displayImage(reward.getHeadImg(), holder.ivHead);
		holder.tvNickName.setText(reward.getNickName());
		holder.tvContent.setText(reward.getContent());
		// The money text is shown as received, behind the "+￥" prefix.
		holder.tvMoney.setText("+￥" + reward.getMoney());
		// 时间为秒
		String time = reward.getModifyTime();
		if (time != null && time.length() > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
			// Seconds times 1000 gives the milliseconds that Date needs. For example, "60" becomes
			// 60000 ms before formatting as yy/MM/dd HH:mm in the device time zone.
			holder.tvTime.setText(sdf.format(new Date(Long.parseLong(time) * 1000)));
		} else {
			// A recycled row would otherwise keep the previous row's time.
			holder.tvTime.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage ivHead;
		TextView tvNickName;
		TextView tvContent;
		TextView tvMoney;
		TextView tvTime;
	}
}
