/*
 * Shows chat conversations, one row each, with avatar, send time, name, message preview and an
 * unread badge. getView reuses rows through a ViewHolder tag. It builds the preview by decoding
 * the stored text, HTML-encoding it, turning spaces and newlines into entities, then letting
 * ExpressionSchoolFellowParser convert expression codes before Html.fromHtml renders them with
 * imageGetter_resource. Rows from the two system accounts get a title-only layout, while
 * group-type and personal rows keep the name and content lines, and each kind looks up its unread
 * count in NoticeManager under its own key.
 */
package com.selririx.travel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.fragment.ChatListFragment;
import com.selririx.travel.manager.NoticeManager;
import com.selririx.travel.model.ConversionModleChat;
import com.selririx.travel.parser.ExpressionSchoolFellowParser;
import com.selririx.travel.utils.JsonUtil;
import com.selririx.travel.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {

	private ChatListFragment mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so a null list passed to the constructor still gives getCount 0. A non-null
	 * list replaces it and is kept by reference.
	 */
	private ArrayList<ConversionModleChat> chatList = new ArrayList<ConversionModleChat>();
	/**
	 * Supplies the logged-in user's nickname for the own-message check in group rows.
	 */
	Engine engine = Engine.getInstance();
	private ImageLoader imageLoader;
	private ExpressionSchoolFellowParser expressionSchoolFellowParser;

	public ChatListAdapter(ChatListFragment context, ArrayList<ConversionModleChat> chatList) {
		mContext = context;
		if (chatList != null) {
			this.chatList = chatList;
		}
		// The fragment must already be attached to an activity here, since both the inflater and
		// the parser are built from getActivity().
		mInflater = (LayoutInflater) mContext.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		expressionSchoolFellowParser = new ExpressionSchoolFellowParser(
				mContext.getActivity());
	}
	/**
	 * Html.fromHtml collapses whitespace, so spaces and newlines become &nbsp; and <br/>. This
	 * must run after htmlEncode, or the entities would be escaped again. Null passes through
	 * unchanged.
	 */
	public String replaceSpaceToCode(String s) {
		if(s!=null){
			s = s.replace(" ", "&nbsp;");
			s = s.replace("\n", "<br/>");
		}
		return s;
	}
	/**
	 * 数量
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return chatList.size();
	}

	/**
	 * 模型
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public ConversionModleChat getItem(int position) {
		return chatList.get(position);
	}

	/**
	 * id
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 视图
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@SuppressLint("SimpleDateFormat")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_conversation_item,
					null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			// Set only when the row view is first inflated, and no branch below hides the avatar.
			holder.ivHead.setVisibility(View.VISIBLE);
			holder.tvUnreadCount = (TextView) convertView
					.findViewById(R.id.tvUnreadCount);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.tvNickName);
			holder.tvChatDate = (TextView) convertView
					.findViewById(R.id.tvChatDate);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			holder.tvContentTitle=(TextView) convertView.findViewById(R.id.tvContentTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ConversionModleChat chatModel = getItem(position);

		// 头像
		imageLoader.displayImage(chatModel.getHeadImg(), holder.ivHead);

		// 消息时间
		String sentTime = "";
		if (null != chatModel.getChatDate()) {
			// getChatDate must hold an integer string, or Integer.parseInt throws. A null date
			// leaves the label empty.
			sentTime = JsonUtil.getImMessageSendTime(
					chatModel.getChatContent(),
					Integer.parseInt(chatModel.getChatDate()));
		}
		holder.tvChatDate.setText(sentTime);

	    //内容
		String content = Utils.decodeText(chatModel.getChatContent());
		// Encoding comes before replaceSpaceToCode, so the &nbsp; and <br/> it adds stay markup. A
		// null result from decodeText skips both steps and is passed on as null.
		if (content != null) {
			content = TextUtils.htmlEncode(content);
		}
		String str = expressionSchoolFellowParser.msgConvert(replaceSpaceToCode(content));
		
		
		
		// Stays 0 unless a branch below looks up a count. Rows whose fromId matches either system
		// account string from resources take the first branch, and a null fromId always falls
		// through to the else branch.
		int unReadCount=0;
		
		//有分期小贴士或者校小二小贴士,重新设置UI(只显示头像,信息数,角色)
		if (chatModel.getFromId() != null
				&& (mContext.getString(R.string.youfenqi_system_account).equals(chatModel.getFromId())
						|| mContext.getString(R.string.xiaoyou_system_account).equals(chatModel.getFromId()))) {
			

			// Every branch sets the visibility of all three text views, because a recycled row may
			// come from the other layout.
			holder.tvContentTitle.setVisibility(View.VISIBLE);
			holder.tvContent.setVisibility(View.GONE);
			holder.tvNickName.setVisibility(View.GONE);
			
			// 角色
			holder.tvContentTitle.setText(Html.fromHtml(chatModel.getNickName(), imageGetter_resource, null));
			// System rows count unread notices by the sender id.
			unReadCount = NoticeManager.getInstance(mContext.getActivity()).getUnReadNoticeCountByFrom(
					chatModel.getFromId());
			
			
		} 
		//没有理有分期小贴士或者校小二小贴士,保持原来的UI
		else {
			
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvNickName.setVisibility(View.VISIBLE);
			holder.tvContentTitle.setVisibility(View.GONE);
			
			// 会话中除单聊外，都以conversation_id统计未读消息数
			
			//群聊||群名片||分享名片
			if ("1".equals(chatModel.getConverType())
					|| "2".equals(chatModel.getConverType())
					|| "3".equals(chatModel.getConverType())) {

				holder.tvNickName.setTextColor(Color.parseColor("#77858d"));  
				holder.tvContent.setTextColor(Color.parseColor("#b2b2b2")); 
				
				// 昵称，超过16个字符时截断
				if(chatModel.getRoom_name()!=null){
					String roomName = chatModel.getRoom_name();
					if (roomName.length() > 16) {
						roomName = roomName.substring(0, 16) + "...";
					}
					holder.tvNickName.setText(roomName);
				}
				
				// Own messages are recognised by the nickname matching Engine's stored nickname,
				// not by user id.
				unReadCount = NoticeManager.getInstance(mContext.getActivity())
						.getUnReadNoticeCountByFrom(chatModel.getConversation_id());
				// 内容
				if (chatModel.getNickName() != null
						&& chatModel.getNickName().equals(
								engine.getNickname(mContext.getActivity()))) {
					// 如果是自己发送的消息，则不显示昵称
					holder.tvContent.setText(Html.fromHtml(str,
							imageGetter_resource, null));
				} else {
					// 如果不是自己发送的消息，则显示昵称

					holder.tvContent
							.setText(Html
									.fromHtml(
											(chatModel.getNickName() == null ? null
													: TextUtils.htmlEncode(chatModel.getNickName()))
													+ ":" + str,
											imageGetter_resource, null));
				}
			}
			//个人
			else {

				// Personal rows show the plain nickname and, like system rows, count unread
				// notices by fromId.
				holder.tvNickName.setTextColor(Color.parseColor("#71bb44"));  
				holder.tvContent.setTextColor(Color.parseColor("#4a4a4a"));
				// 昵称
				holder.tvNickName.setText(chatModel.getNickName());

				unReadCount = NoticeManager.getInstance(mContext.getActivity()).getUnReadNoticeCountByFrom(
						chatModel.getFromId());
				// 内容
				holder.tvContent.setText(Html.fromHtml(str,
						imageGetter_resource, null));
			}
		}
		
		
		// Counts from 1 to 99 show as they are, and 100 or more show "99+". Zero hides the badge
		// with INVISIBLE, which keeps its space in the layout.
		if (unReadCount > 0) {
			holder.tvUnreadCount.setVisibility(View.VISIBLE);
			if (unReadCount < 100)
				holder.tvUnreadCount.setText(unReadCount + "");
			else
				holder.tvUnreadCount.setText("99" + "+");
		} else {
			holder.tvUnreadCount.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * 控件Holder
	 * 
	 */
	static class ViewHolder {

		/** 头像 */
		ImageView ivHead;

		/** 未读数 */
		TextView tvUnreadCount;

		/** 昵称 */
		TextView tvNickName;

		/** 聊天日期 */
		TextView tvChatDate;

		/** 内容 */
		TextView tvContent;
		
		/** 标题 */
		TextView tvContentTitle;

	}

	/**
	 * Treats each image source as a decimal drawable resource id. Text that is not a number, or an
	 * id with no resource, yields null, and a found drawable is sized to 15 dp square so it sits
	 * inline with the text.
	 */
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable;
			try {
				int rId = Integer.parseInt(source);
				drawable = mContext.getActivity().getResources()
						.getDrawable(rId);
			} catch (NumberFormatException e) {
				return null;
			} catch (Resources.NotFoundException e) {
				return null;
			}
			drawable.setBounds(0, 0,
					Utils.dip2px(mContext.getActivity(), 15),
					Utils.dip2px(mContext.getActivity(), 15));
			return drawable;
		}
	};

}
