/*
 * Reuses the whole chat flow of ChatActivity for a group room. to becomes the room JID, history
 * and saving go through MulChatManager, messages go out as groupchat, and incoming broadcasts are
 * matched on the target JID instead of the sender. After the shared setup, processLogic starts two
 * background requests, one for group info and one for the member list, both keyed by the node
 * before "@" in to. The group info feeds the title and the rename screen. A name returned from
 * that screen updates the title, the group object and toNickName, so later messages carry the new
 * name.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.manager.ConversationManager;
import com.selririx.travel.manager.MulChatManager;
import com.selririx.travel.manager.NoticeManager;
import com.selririx.travel.model.IMMessage;
import com.selririx.travel.model.MyGroupsObj;
import com.selririx.travel.parser.MyGroupInfoListParser;
import com.selririx.travel.parser.MyGroupMemberListParser;
import com.selririx.travel.utils.Utils;
import com.selririx.travel.vo.Friend;
import com.selririx.travel.vo.RequestVo;

import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群聊界面：与单聊相同，只是聊天对象为群（to、toNickName、toHeadImg 为群JID、群名称、群头像）；
 * 标题下显示群名称和成员，点击修改群名称（SaveGroupNameActivity，群主才能保存）
 */
public class MulChatActivity extends ChatActivity {

	/** SaveGroupNameActivity 保存后的结果码 */
	private static final int GROUP_NAME_SAVED = 11;

	/**
	 * Separate from ChatActivity's static field, so an open single chat and an open group chat are
	 * each recorded.
	 */
	private static MulChatActivity instance = null;

	private View re_change_groupname;
	private TextView tv_groupname, tv_allmember;
	/** 群信息（user/getGroupInfo） */
	private MyGroupsObj group;

	public static MulChatActivity getInstance() {
		return instance;
	}

	@Override
	protected void keepInstance(boolean keep) {
		if (keep) {
			instance = this;
		} else if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mulchat;
	}

	@Override
	protected void loadViewLayout() {
		super.loadViewLayout();
		// 通知栏进来的只有群节点号，加上群聊服务域名即为房间JID
		if (!to.contains("@")) {
			to = to + "@muc.im.chatservice.example";
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		re_change_groupname = findViewById(R.id.re_change_groupname);
		tv_groupname = (TextView) findViewById(R.id.tv_groupname);
		tv_allmember = (TextView) findViewById(R.id.tv_allmember);
		tv_groupname.setText(toNickName);
	}

	@Override
	protected void setListener() {
		super.setListener();
		re_change_groupname.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		super.processLogic();
		getGroupInfo();
		getGroupMembers();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.re_change_groupname) {
			// Until the group info has loaded, a tap does nothing.
			if (group != null) {
				Intent intent = new Intent(context, SaveGroupNameActivity.class);
				intent.putExtra("MyGroupsObj", group);
				startActivityForResult(intent, GROUP_NAME_SAVED);
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A saved name is recognized by the result code, not the request code; a result without
		// data is ignored.
		if (resultCode == GROUP_NAME_SAVED && data != null) {
			showGroupName(data.getStringExtra("newName"));
		}
	}

	private void showGroupName(String name) {
		// Updating toNickName means later messages and saved conversations carry the new room
		// name.
		toNickName = name;
		if (group != null) {
			group.setGroupTitle(name);
		}
		title_tv.setText(name);
		tv_groupname.setText(name);
	}

	private RequestVo groupRequest(String url) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = url;
		vo.context = context;
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		// The group ID sent is the node part of to, for example "1234" from a full room JID.
		vo.requestDataMap.put("groupId", to.split("@")[0]);
		return vo;
	}

	/**
	 * 群信息
	 * action：user/getGroupInfo
	 */
	private void getGroupInfo() {
		RequestVo vo = groupRequest("user/getGroupInfo");
		vo.jsonParser = new MyGroupInfoListParser();
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				if (serverResult instanceof MyGroupsObj) {
					// The loaded info replaces group and renames the screen with the server's
					// title, which can differ from the name passed in the intent.
					group = (MyGroupsObj) serverResult;
					showGroupName(group.getGroupTitle());
				}
			}

			@Override
			public void processView() {
			}
		});
	}

	/**
	 * 群成员：群主在前
	 * action：user/getGroupMemberList
	 */
	private void getGroupMembers() {
		RequestVo vo = groupRequest("user/getGroupMemberList");
		vo.jsonParser = new MyGroupMemberListParser();
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				if (serverResult instanceof ArrayList<?>) {
					StringBuilder names = new StringBuilder();
					for (Friend member : (ArrayList<Friend>) serverResult) {
						// Names are joined with the Chinese enumeration comma, with no separator
						// before the first one. An empty list gives a count of 0 and an empty
						// string.
						names.append(names.length() > 0 ? "、" : "").append(member.getNickName());
					}
					// The group_members string takes the member count and the joined names as its
					// format arguments.
					tv_allmember.setText(getString(R.string.group_members, ((ArrayList<Friend>) serverResult).size(), names));
				}
			}

			@Override
			public void processView() {
			}
		});
	}

	@Override
	protected String getNewMessageAction() {
		return Constant.NEW_MULMESSAGE_ACTION;
	}

	@Override
	protected String getConverType() {
		return "1";
	}

	@Override
	protected List<IMMessage> queryHistory(int count) {
		return MulChatManager.getInstance(context).getMessageListByRoomJid(to, 1, count);
	}

	/**
	 * 已读：清除该群的未读数
	 */
	@Override
	protected void clearUnread() {
		// Unlike the single-chat version, this cancels no notification, because to is a room JID
		// and could not be parsed as a number.
		NoticeManager.getInstance(context).updateStatusByFrom(to, 0);
		sendBroadcast(new Intent(Constant.REFRESH_CHATLSIT));
	}

	@Override
	protected IMMessage createMessage(String body, String time) {
		IMMessage mulMessage = new IMMessage();
		mulMessage.setMsgType(Constant.OUTGOING);
		// Both from and toJid hold the room JID, which is what queryHistory and isOwnMessage match
		// on. The sender's own ID and nickname go in fromAllJid and fromNickname.
		mulMessage.setFrom(to);
		mulMessage.setTime(time);
		mulMessage.setMsgTime(time);
		mulMessage.setContent(body);
		mulMessage.setToJid(to);
		mulMessage.setFromAllJid(engine.getUserId(context));
		mulMessage.setFromNickname(engine.getNickname(context));
		mulMessage.setHeadImg(engine.getHeadImg(context));
		mulMessage.setNickName(toNickName);
		mulMessage.setRoomName(toNickName);
		mulMessage.setRoomUrl(toHeadImg);
		mulMessage.setIsRead(Constant.READED);
		return mulMessage;
	}

	/** 发到群 */
	@Override
	protected void addressMessage(Message message) {
		message.setType(Message.Type.groupchat);
		message.setTo(to);
		message.setRoomName(toNickName);
		message.setRoomUrl(toHeadImg);
		// Besides the room name and picture, the sender's user ID travels in the message's
		// fromJid.
		message.setFromJid(engine.getUserId(context));
	}

	/** 存入群聊记录和会话 */
	@Override
	protected void saveMessage(IMMessage mulMessage, String body, String time) {
		// The row ID is set before the message joins the visible list.
		long newRowId = MulChatManager.getInstance(context).saveIMMessage(mulMessage);
		mulMessage.setId((int) newRowId);

		// 会话以群JID为标识
		IMMessage conversation = new IMMessage();
		conversation.setContent(body);
		conversation.setTime(time);
		conversation.setMsgTime(time);
		conversation.setFromAllJid(to);
		conversation.setFromNickname(engine.getNickname(context));
		conversation.setHeadImg(toHeadImg);
		conversation.setRoomUrl(toHeadImg);
		conversation.setRoomName(toNickName);
		conversation.setNickName(toNickName);
		// The conversation record is kept separate from the message, so the chat list shows the
		// room's name and picture rather than the sender's. "1" marks it as a group conversation.
		ConversationManager.getInstance(context).saveConversion(conversation, to, "1");
	}

	/** 收到本群新消息 */
	@Override
	protected boolean isOwnMessage(IMMessage message) {
		// Incoming group messages carry the room in toJid, while their from field is the
		// individual sender.
		return to.equals(message.getToJid());
	}

	/** 群通知居中显示，只显示通知文字 */
	@Override
	protected boolean bindTime(ViewHolder holder, IMMessage message) {
		// Rows of message type 2 show only their decoded content in the date line and hide the
		// bubble. These rows share recycled views with incoming rows, so other rows must set body
		// back to VISIBLE.
		if (message.getMsgType() == 2) {
			holder.date.setText(Utils.decodeText(message.getContent()));
			holder.body.setVisibility(View.GONE);
			return false;
		}
		holder.body.setVisibility(View.VISIBLE);
		// Group rows show msgTime rather than time.
		holder.date.setText(message.getMsgTime());
		return true;
	}

	/** 收到的消息：发送人头像和昵称 */
	@Override
	protected void bindSender(ViewHolder holder, IMMessage message) {
		// Each incoming row shows the sender stored on that message, since a room has many
		// senders.
		imageLoader.displayImage(message.getHeadImg(), holder.head);
		holder.name.setText(message.getFromNickname());
	}
}
