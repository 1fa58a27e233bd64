/*
 * Binds Comment entries into rows showing the commenter's avatar, nickname, comment text and a
 * formatted time. refreshList swaps in a new list and addMoreData appends to the current one, and
 * each triggers a redraw.
 */
package com.selririx.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.vo.Comment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MoreCommentAdapter extends BaseAdapter{
	private ImageLoader mImageLoader = null;		
	private List<Comment> comments = null;					
	private Context mContext;
	/**
	 * Shared field that every getView call overwrites, so it only describes the row currently
	 * being bound.
	 */
	ViewHolder holder;
	
	public MoreCommentAdapter(Context context,ArrayList<Comment> list) {
		this.mContext=context;
		// The list is kept by reference, so addMoreData appends into the caller's list.
		this.comments=list;
		mImageLoader=ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refreshList(ArrayList<Comment> serviceComments){
		comments=serviceComments;
		notifyDataSetChanged();
	}
	public void addMoreData(List<Comment> beans) {
		comments.addAll(beans);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder=new ViewHolder();
		// Inflation and view lookups happen only for new rows; recycled rows reuse the holder
		// stored in their tag.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.comment_items, null);
			holder.head_img=(CircularImage)convertView.findViewById(R.id.head);
			holder.commentName=(TextView) convertView.findViewById(R.id.tvUserName);
			holder.commentTxt=(TextView) convertView.findViewById(R.id.tvComment);
			holder.commentTime=(TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);	
		}else{
			holder=(ViewHolder) convertView.getTag();
			
		}
		Comment comment=comments.get(position);
		mImageLoader.displayImage(comment.getHeadImg(), holder.head_img);
		holder.commentName.setText(comment.getCommentNickName());
		holder.commentTxt.setText(comment.getComment());
		// Formats as two-digit year/month/day, then 24-hour hours and minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
		// Modify time is given in seconds
		String modify = comment.getModifyTime();
		// When the time is null or empty the time view is left untouched.
		if (modify != null && !modify.isEmpty()) {
			// Seconds are multiplied by 1000 to give the milliseconds Date expects, so
			// "1500000000" becomes 1500000000000; text that is not numeric makes parseLong throw
			// NumberFormatException.
			holder.commentTime.setText(sdf.format(new Date(Long.parseLong(modify) * 1000)));
		}
		
		
		return convertView;
	}

	class ViewHolder{
		CircularImage head_img;
		TextView commentName;
		TextView commentTxt;
		TextView commentTime;
		RatingBar ratingbar;
	}
}
