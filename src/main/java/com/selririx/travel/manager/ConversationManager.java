/*
 * Keeps one row per conversation in the conversation table, through a singleton built on first use
 * over the DBManager database. Both saveConversion overloads build a full ContentValues row and
 * hand it to save. save updates the row with that conversation id and inserts only when no row
 * matched, so saving again overwrites nickname, head image, content and time with the latest
 * message. getChatDate turns the message time into whole seconds, and getConversionList reads all
 * rows back, newest first by that number.
 */
package com.selririx.travel.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selririx.travel.constant.Constant;
import com.selririx.travel.db.DBManager;
import com.selririx.travel.db.SQLiteTemplate;
import com.selririx.travel.model.ConversionModleChat;
import com.selririx.travel.model.IMMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 会话列表(im_conversation), 每个会话一行: 单聊以对方Id, 群聊以房间jid作为conversation_id。
 * conversation_chatdate 存最后一条消息的时间(秒)。
 */
public class ConversationManager {
	/**
	 * Created on the first getInstance call and reused afterwards; the context of that first call
	 * picks the database.
	 */
	public static ConversationManager conversationManager = null;
	private DBManager manager = null;

	private ConversationManager(Context context) {
		String db_name = DBManager.getDbName(context);
		manager = DBManager.getInstance(context, db_name);
	}

	/**
	 * 获取ConversationManager对象
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized ConversationManager getInstance(Context context) {
		if (conversationManager == null) {
			conversationManager = new ConversationManager(context);
		}
		return conversationManager;
	}

	/**
	 * 保存单聊会话: 以消息的from(对方Id)为会话Id, 已有则更新
	 */
	public void saveConversion(IMMessage message) {
		ContentValues contentValues = new ContentValues();
		// In a one-to-one chat, the other party's id is both the conversation key and the sender
		// id.
		contentValues.put(Constant.CONVERSATION_ID, message.getFrom());
		contentValues.put(Constant.CONVERSATION_FROMID, message.getFrom());
		contentValues.put(Constant.CONVERSATION_NICKNAME, message.getNickName());
		contentValues.put(Constant.CONVERSATION_HEADIMG, message.getHeadImg());
		contentValues.put(Constant.CONVERSATION_CHATCONTENT,
				message.getContent());
		contentValues.put(Constant.Conversation_type, "0");
		// Set explicitly to null so that updating an existing row clears any room name left in it.
		contentValues.putNull(Constant.Conversation_roomName);
		contentValues.put(Constant.CONVERSATION_CHATDATE, getChatDate(message));
		save(message.getFrom(), contentValues);
	}

	/**
	 * 保存群会话
	 * 
	 * @param message
	 *            群消息, fromAllJid为房间jid, fromNickname为发送者昵称
	 * @param conversationId
	 *            房间jid
	 * @param converType
	 *            会话类型, 1 群聊
	 */
	public void saveConversion(IMMessage message, String conversationId,
			String converType) {
		String headImg = message.getRoomUrl();
		// Uses the sender's head image when the message's room image is null or empty.
		if (headImg == null || headImg.length() == 0) {
			headImg = message.getHeadImg();
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(Constant.CONVERSATION_ID, conversationId);
		// The row key is the room jid passed in, while the sender fields describe the member who
		// sent the message.
		contentValues.put(Constant.CONVERSATION_FROMID, message.getFromAllJid());
		contentValues.put(Constant.CONVERSATION_NICKNAME,
				message.getFromNickname());
		contentValues.put(Constant.CONVERSATION_HEADIMG, headImg);
		contentValues.put(Constant.CONVERSATION_CHATCONTENT,
				message.getContent());
		contentValues.put(Constant.Conversation_type, converType);
		contentValues.put(Constant.Conversation_roomName, message.getRoomName());
		contentValues.put(Constant.CONVERSATION_CHATDATE, getChatDate(message));
		save(conversationId, contentValues);
	}

	/**
	 * 删除会话
	 * 
	 * @param from
	 *            会话Id(对方Id或房间jid)
	 * @return 删除的行数
	 */
	public int deleteConversationByFrom(String from) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// "" + from turns a null id into the text "null" rather than a SQL null.
		return st.deleteByCondition(Constant.MSG_CONVERSATION,
				Constant.CONVERSATION_ID + "=?", new String[] { "" + from });
	}

	/**
	 * 全部会话, 最近的在前
	 * 
	 * @return 不为null
	 */
	public List<ConversionModleChat> getConversionList() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Dates are stored as text, so the cast makes the order numeric: in text order "99" would
		// come before "100" in a descending sort, while as integers 100 comes first.
		return st.queryForList(
				new SQLiteTemplate.RowMapper<ConversionModleChat>() {
					@Override
					public ConversionModleChat mapRow(Cursor cursor, int index) {
						ConversionModleChat chat = new ConversionModleChat();
						chat.setConversation_id(cursor.getString(cursor
								.getColumnIndex(Constant.CONVERSATION_ID)));
						chat.setFromId(cursor.getString(cursor
								.getColumnIndex(Constant.CONVERSATION_FROMID)));
						chat.setNickName(cursor.getString(cursor
								.getColumnIndex(Constant.CONVERSATION_NICKNAME)));
						chat.setHeadImg(cursor.getString(cursor
								.getColumnIndex(Constant.CONVERSATION_HEADIMG)));
						chat.setChatContent(cursor.getString(cursor
								.getColumnIndex(Constant.CONVERSATION_CHATCONTENT)));
						chat.setConverType(cursor.getString(cursor
								.getColumnIndex(Constant.Conversation_type)));
						chat.setRoom_name(cursor.getString(cursor
								.getColumnIndex(Constant.Conversation_roomName)));
						chat.setChatDate(cursor.getString(cursor
								.getColumnIndex(Constant.CONVERSATION_CHATDATE)));
						return chat;
					}
				}, "select * from " + Constant.MSG_CONVERSATION + " order by cast("
						+ Constant.CONVERSATION_CHATDATE + " as integer) desc",
				null);
	}

	private void save(String conversationId, ContentValues contentValues) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		int rows = st.update(Constant.MSG_CONVERSATION, contentValues,
				Constant.CONVERSATION_ID + "=?", new String[] { ""
						+ conversationId });
		// Zero updated rows means no conversation with this id exists yet, so the same values are
		// inserted.
		if (rows == 0) {
			st.insert(Constant.MSG_CONVERSATION, contentValues);
		}
	}

	/**
	 * 消息时间(yyyy-MM-dd HH:mm:ss)换成秒, 没有时间时取当前时间
	 */
	private String getChatDate(IMMessage message) {
		// The message's time field wins; msgTime is used only when time is null.
		String time = message.getTime() != null ? message.getTime() : message
				.getMsgTime();
		// Kept as the result when both times are null or the text does not parse with
		// Constant.MS_FORMART.
		long millis = System.currentTimeMillis();
		if (time != null) {
			try {
				millis = new SimpleDateFormat(Constant.MS_FORMART).parse(time)
						.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Integer division drops the milliseconds; for example, 1234567 ms becomes "1234".
		return String.valueOf(millis / 1000);
	}
}
