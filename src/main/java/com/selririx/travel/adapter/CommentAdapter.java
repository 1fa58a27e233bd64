/*
 * Shows a thread's comments, one row each, with avatar, names, content, time, device, floor
 * number, and delete and reply controls. setList swaps in a new list together with the id behind
 * the author and reply badges, which getView compares against each comment's sender and target.
 * getView reuses rows through a ViewHolder that looks up its views once per inflated row, and
 * renders content through the same encode, entity and expression steps before Html.fromHtml.
 * Delete and reply taps do not change the list here: they broadcast the row position for another
 * component to act on.
 */
package com.selririx.travel.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.selririx.travel.activity.MeActivity;
import com.selririx.travel.activity.UserInfoActivity;
import com.selririx.travel.parser.ExpressionParser;
import com.selririx.travel.utils.DateUtil;
import com.selririx.travel.utils.DialogUtils;
import com.selririx.travel.utils.StringUtil;
import com.selririx.travel.utils.Utils;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.vo.Comment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<Comment> commentList = new ArrayList<Comment>();
	private ExpressionParser expressionParser;
	private Engine engine;
	/**
	 * Compared against each comment's sender and reply target. It is set only by setList and
	 * getView calls equals on it, so setList must run before any row is drawn.
	 */
	private String userId;

	private int commentCount;
	private ImageLoader imageLoader;

	public CommentAdapter(Context context, List<Comment> commentList) {
		this.context = context;
		// Kept by reference, and getCount and getView read this list directly.
		this.commentList = commentList;
		expressionParser = new ExpressionParser(context);
		engine = Engine.getInstance();
		imageLoader = ImageLoader.getInstance();
	}

	public void setList(List<Comment> commentList, String userId) {
		this.commentList = commentList;
		this.userId = userId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		final Comment data = commentList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_bbs_details_item, parent, false);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) convertView.getTag();

		}

		imageLoader.displayImage(data.getHeadImg(), mHolder.iv_user);

		final String commentUserId = data.getCommentUserId();
		final String toUserId = data.getToUserId();
		// The delete link shows only on the logged-in user's own comments. Tapping the avatar
		// opens MeActivity for one's own comment and UserInfoActivity for anyone else's, passing
		// the author id either way, and with no logged-in user the avatar gets no listener here.
		if (engine.getUserId(context) != null) {
			if (engine.getUserId(context).equals(commentUserId)) {
				mHolder.tv_del.setVisibility(View.VISIBLE);
				mHolder.tv_del.setText("刪除");
				mHolder.iv_user.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MeActivity.class);
						intent.putExtra("targetUserId", commentUserId);
						context.startActivity(intent);
					}
				});

			} else {
				mHolder.tv_del.setVisibility(View.GONE);
				mHolder.iv_user.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								UserInfoActivity.class);
						intent.putExtra("targetUserId", commentUserId);
						context.startActivity(intent);
					}
				});
			}
		} else {
			mHolder.tv_del.setVisibility(View.GONE);
		}

		// 标识作者回复 标识回复
		if (userId.equals(commentUserId)) {
			mHolder.tv_who.setVisibility(View.VISIBLE);
			mHolder.tv_towho.setVisibility(View.GONE);
		} else if (userId.equals(toUserId)) {
			mHolder.tv_who.setVisibility(View.GONE);
			mHolder.tv_towho.setVisibility(View.VISIBLE);
		} else {
			mHolder.tv_who.setVisibility(View.GONE);
			mHolder.tv_towho.setVisibility(View.GONE);
		}

		// With no reply target only the commenter's name shows. Otherwise the second view reads "
		// 回复 " followed by the target's name, and both names are HTML-encoded before being wrapped
		// in font tags.
		if (StringUtil.isEmpty(toUserId)) {// 没有回复对象
			String nickname = "<font color=\"#71bb44\">"
					+ htmlEncode(data.getCommentNickName()) + "</font>";
			mHolder.tv_nickName.setText(Html.fromHtml(nickname));
			mHolder.tv_tonickname.setVisibility(View.GONE);
		} else {
			String nickname = "<font color=\"#71bb44\">"
					+ htmlEncode(data.getCommentNickName()) + "</font>";
			String reply = "<font color=\"#b2b2b2\"> 回复 </font>";

			String toNickname = "<font color=\"#71bb44\">"
					+ htmlEncode(data.getToNickName()) + "</font>";

			mHolder.tv_nickName.setText(Html.fromHtml(nickname));
			mHolder.tv_tonickname.setVisibility(View.VISIBLE);
			mHolder.tv_tonickname.setText(Html.fromHtml(reply + toNickname));
		}
		
	
		
		// The order matters. Encoding first turns any markup in the comment into plain text, then
		// spaces and newlines become &nbsp; and <br/>, which must stay unescaped, then the
		// expression parser converts its codes before fromHtml draws them with
		// imageGetter_resource.
		String content =expressionParser.msgConvert(replaceSpaceToCode(htmlEncode(data.getComment())));
		mHolder.tv_content.setText(Html.fromHtml(content,
				imageGetter_resource, null));
		
		// 时间
		String date = DateUtil.date2Str(new Date(Long.parseLong(data
				.getModifyTime()) * 1000));
		mHolder.tv_phonetype.setText(date.substring(5, 16) + " 来自"
				+ data.getPhoneType());
		// 楼层
		int floorCount = getCount() - position;
		// Floors count down from the list size: with 10 comments, position 0 is floor 10 and
		// position 9 is floor 1.
		mHolder.tv_floor.setText(floorCount + "楼");

		//删除
		mHolder.tv_del.setTag(position);
		// The position travels on the view's tag, so the listener reads this row's current
		// position even after the view is recycled. Confirming the dialog broadcasts
		// travel_comment_detail_del with that position, and dismissing it does nothing.
		mHolder.tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final int position = (Integer) view.getTag();
				new DialogUtils().showDialog(context, "是否删除该评论？", "",
						new DialogUtils.DialogCallback() {
							@Override
							public void doSure() {
								Intent intent = new Intent();
								intent.putExtra("position", position);
								intent.setAction("travel_comment_detail_del");
								context.sendBroadcast(intent);
							}
							@Override
							public void doDismiss() {
							}
						});
			}
		});
		
		//回复
		mHolder.iv_reply.setTag(position);
		mHolder.iv_reply.setVisibility(View.VISIBLE);
		// Replying needs no confirmation: the tap broadcasts travel_comment_detail_add with the
		// row position read from the tag.
		mHolder.iv_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = (Integer) view.getTag();
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.setAction("travel_comment_detail_add");
				context.sendBroadcast(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		private CircularImage iv_user; // 用户头像
		private TextView tv_nickName; // 用户名称
		private TextView tv_tonickname; //回复用户
		private TextView tv_del; // 删除评论
		private TextView tv_content; // 评论内容
		private TextView tv_phonetype; // 手机型号
		private TextView tv_floor;
		private TextView tv_who;
		private TextView tv_towho;
		private ImageView iv_reply;

		/**
		 * Looks up each child view once, when the row view is first inflated.
		 */
		public ViewHolder(View itemView) {
			iv_user = (CircularImage) itemView.findViewById(R.id.user_img);
			tv_nickName = (TextView) itemView.findViewById(R.id.tv_nickname);
			tv_tonickname =(TextView) itemView.findViewById(R.id.tv_tonickname);
			tv_del =(TextView) itemView.findViewById(R.id.tv_del);
			tv_content = (TextView) itemView.findViewById(R.id.tv_content);
			tv_phonetype = (TextView) itemView.findViewById(R.id.tv_phonetype);
			tv_floor = (TextView) itemView.findViewById(R.id.tv_floor);
			tv_who = (TextView) itemView.findViewById(R.id.tv_who);
			tv_towho = (TextView) itemView.findViewById(R.id.tv_towho);
			iv_reply = (ImageView) itemView.findViewById(R.id.iv_reply);
			
		}
	}
	
	/**
	 * Treats each image source as a decimal drawable resource id. Non-numeric text or a missing
	 * resource yields null, and a found drawable is sized to 15 dp square to sit inline with the
	 * comment text.
	 */
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable;
			try {
				int rId = Integer.parseInt(source);
				drawable = context.getResources().getDrawable(rId);
			} catch (NumberFormatException e) {
				return null;
			} catch (Resources.NotFoundException e) {
				return null;
			}
			drawable.setBounds(0, 0, Utils.dip2px(context, 15),
					Utils.dip2px(context, 15));
			return drawable;
		}
	};
	
	/**
	 * Returns null for null input instead of encoding it.
	 */
	private static String htmlEncode(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Works as in ChatListAdapter: spaces become &nbsp; and newlines become <br/> so Html.fromHtml
	 * keeps them. It must run after htmlEncode, and null comes back unchanged.
	 */
	public String replaceSpaceToCode(String s) {
		if(s!=null){
			s = s.replace(" ", "&nbsp;");
			s = s.replace("\n", "<br/>");
		}
		return s;
	}
}
