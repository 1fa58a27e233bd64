/*
 * Adapter that lists conversations for TransmitRecContFragment, with a head image and a display
 * name on each row. The constructor keeps the given list, or an empty one if the list is null, and
 * builds its inflater, image loader and expression parser from the fragment's activity, so the
 * fragment must be attached when the adapter is created. getView reuses row views through
 * ViewHolder and shows the room name in place of the nickname when there is one.
 * imageGetter_resource turns HTML image sources into 15dp drawables loaded by resource id.
 */
package com.selririx.travel.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.manager.NoticeManager;
import com.selririx.travel.model.ConversionModleChat;
import com.selririx.travel.parser.ExpressionParser;
import com.selririx.travel.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 会话列表Adapter
 */
class RecContListAdapter extends BaseAdapter {
	private TransmitRecContFragment mContext;
	private LayoutInflater mInflater;
	/**
	 * The empty default keeps getCount safe when the constructor gets null; otherwise the caller's
	 * own list object is kept, so the caller's later changes show up after notifyDataSetChanged.
	 */
	private ArrayList<ConversionModleChat> chatList = new ArrayList<ConversionModleChat>();
	private ImageLoader imageLoader;
	private ExpressionParser expressionParser;
	Engine engine = Engine.getInstance();

	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			// The source must be a decimal resource id, because parseInt throws on anything else.
			int rId = Integer.parseInt(source);
			Drawable drawable = mContext.getActivity().getResources().getDrawable(rId);
			// Sets a fixed 15dp square so inline images line up with the text instead of using
			// their natural size.
			drawable.setBounds(0, 0, Utils.dip2px(mContext.getActivity(), 15),
					Utils.dip2px(mContext.getActivity(), 15));
			return drawable;
		}
	};
	public RecContListAdapter(TransmitRecContFragment transmitRecContFragment, ArrayList<ConversionModleChat> chatList) {
		super();

		this.mContext = transmitRecContFragment;
		if (chatList != null) {
			this.chatList = chatList;
		}
		mInflater = (LayoutInflater) mContext.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = ImageLoader.getInstance();
		expressionParser = new ExpressionParser(mContext.getActivity());

	}

	/**
	 * Turns spaces into &nbsp; and newlines into <br/>, so HTML rendering keeps them. null is
	 * returned unchanged.
	 */
	public String replaceSpaceToCode(String str) {
		// For example, "a b\nc" becomes "a&nbsp;b<br/>c".
		return (str != null) ? str.replace(" ", "&nbsp;").replace("\n", "<br/>")
				: str;
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public ConversionModleChat getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled view; recycled rows get their cached
		// views back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.layout__transmitconversation_item, null);

			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.tvNickName);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获取与此用户/群组的会话
		ConversionModleChat chatModel = getItem(position);
		imageLoader.displayImage(chatModel.getHeadImg(),
				holder.ivHead);
		// A null or empty room name falls back to the nickname.
		if(chatModel.getRoom_name() != null && chatModel.getRoom_name().length()>0){
			holder.tvNickName.setText(chatModel.getRoom_name());
		}else{
			holder.tvNickName.setText(chatModel.getNickName());
		}
		
		// 获取未读消息数量（结果未使用）
		NoticeManager.getInstance(mContext.getActivity()).getUnReadNoticeCountByFrom(chatModel.getFromId()).intValue();

		return convertView;
	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvUnreadCount;
		TextView tvNickName;
	}

}
