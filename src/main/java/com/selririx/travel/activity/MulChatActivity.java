package com.selririx.travel.activity;

import android.content.Intent;
import android.view.View;

import com.selririx.travel.R;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.manager.ConversationManager;
import com.selririx.travel.manager.MulChatManager;
import com.selririx.travel.manager.NoticeManager;
import com.selririx.travel.model.IMMessage;
import com.selririx.travel.utils.Utils;

import org.jivesoftware.smack.packet.Message;

import java.util.List;

/**
 * 群聊界面：与单聊相同，只是聊天对象为群（to、toNickName、toHeadImg 为群JID、群名称、群头像）
 */
public class MulChatActivity extends ChatActivity {

	private static MulChatActivity instance = null;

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
		NoticeManager.getInstance(context).updateStatusByFrom(to, 0);
		sendBroadcast(new Intent(Constant.REFRESH_CHATLSIT));
	}

	@Override
	protected IMMessage createMessage(String body, String time) {
		IMMessage mulMessage = new IMMessage();
		mulMessage.setMsgType(Constant.OUTGOING);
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
		message.setFromJid(engine.getUserId(context));
	}

	/** 存入群聊记录和会话 */
	@Override
	protected void saveMessage(IMMessage mulMessage, String body, String time) {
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
		ConversationManager.getInstance(context).saveConversion(conversation, to, "1");
	}

	/** 收到本群新消息 */
	@Override
	protected boolean isOwnMessage(IMMessage message) {
		return to.equals(message.getToJid());
	}

	/** 群通知居中显示，只显示通知文字 */
	@Override
	protected boolean bindTime(ViewHolder holder, IMMessage message) {
		if (message.getMsgType() == 2) {
			holder.date.setText(Utils.decodeText(message.getContent()));
			holder.body.setVisibility(View.GONE);
			return false;
		}
		holder.body.setVisibility(View.VISIBLE);
		holder.date.setText(message.getMsgTime());
		return true;
	}

	/** 收到的消息：发送人头像和昵称 */
	@Override
	protected void bindSender(ViewHolder holder, IMMessage message) {
		imageLoader.displayImage(message.getHeadImg(), holder.head);
		holder.name.setText(message.getFromNickname());
	}
}
