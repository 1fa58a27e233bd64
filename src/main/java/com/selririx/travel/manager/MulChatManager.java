/*
 * Stores and reads group chat messages in the mul_chat_table SQLite table, through a DBManager
 * obtained once and a SQLiteTemplate fetched on each call. getInstance must run first, because its
 * constructor is what fills the static manager that every other method passes to SQLiteTemplate.
 * saveIMMessage writes a message, and isExist checks whether one is already present by its msg_id.
 * The other two methods read a room's messages one page at a time and delete a room's messages.
 * Both match the room jid against either the sender or the receiver column.
 */
package com.selririx.travel.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selririx.travel.db.DBManager;
import com.selririx.travel.db.SQLiteTemplate;
import com.selririx.travel.model.IMMessage;
import com.selririx.travel.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MulChatManager {
	/**
	 * Created lazily by getInstance; later calls return this same object and ignore the context
	 * they pass.
	 */
	public static MulChatManager mulChatManager = null;
	/**
	 * Static and set by the constructor from the database name that DBManager derives from the
	 * context; all query methods share it.
	 */
	private static DBManager manager = null;

	private MulChatManager(Context context) {
		String db_name = DBManager.getDbName(context);
		manager = DBManager.getInstance(context, db_name);
	}

	/**
	 * 获取MulChatManager对象
	 * 
	 * @param context
	 * @return
	 */
	public static MulChatManager getInstance(Context context) {
		if (mulChatManager == null) {
			mulChatManager = new MulChatManager(context);
		}

		return mulChatManager;
	}
	
	public long saveIMMessage(IMMessage message) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		// When the content is empty it is left out of the insert, so this method gives that column
		// no value.
		if (StringUtil.isNotEmpty(message.getContent())) {
			contentValues.put("content", StringUtil.doEmpty(message.getContent()));
		}
		// msg_status is filled from getStatus here; reads copy it back into both msgStatus and
		// status.
		contentValues.put("msg_type", message.getMsgType());
		contentValues.put("msg_status", message.getStatus());
		contentValues.put("is_read", message.getIsRead());
		contentValues.put("notice_status", message.getNoticeStatus());
		contentValues.put("is_anonymous", message.getIsAnonymous());
		contentValues.put("is_harmast", message.getIsHarmast());
		// The sender jid comes from getFromAllJid, and this is the column that the room queries
		// match against.
		contentValues.put("msg_from_jid", message.getFromAllJid());
		contentValues.put("msg_to_jid", message.getToJid());
		contentValues.put("msg_from_nickname", message.getFromNickname());
		contentValues.put("msg_time", message.getMsgTime());
		contentValues.put("head_img", message.getHeadImg());
		contentValues.put("msg_id", message.getMsgId());
		return st.insert("mul_chat_table", contentValues);
	}
	
	/**
	 * packetId is matched against the msg_id column, which saveIMMessage fills from getMsgId.
	 */
	public boolean isExist(String packetId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		String sql = "select * from mul_chat_table where msg_id=?";
		int existCount = st.getCount(sql, new String[] { packetId });
		return existCount > 0;
	}

	public List<IMMessage> getMessageListByRoomJid(String toJid, int page, int size) {
		List<IMMessage> chatMsgList = null;
		// An empty room jid returns null rather than an empty list, so callers must check for null
		// on this path.
		if (StringUtil.isEmpty(toJid)) {
			return chatMsgList;
		}
		// page is 1-based: page 3 with size 20 gives offset 40, and page 1 gives offset 0.
		int startIndex = (page - 1) * size;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// The SQL orders by msg_time descending, so the limit picks the newest page. The offset
		// and count are bound as strings.
		chatMsgList = st.queryForList(new SQLiteTemplate.RowMapper<IMMessage>() {
					@Override
					public IMMessage mapRow(Cursor cursor, int rowNum) {
						IMMessage item = new IMMessage();
						item.setId(cursor.getInt(cursor
								.getColumnIndex("_id")));
						item.setMsgType(cursor.getInt(cursor
								.getColumnIndex("msg_type")));
						// msg_status and msg_time are each read twice, so both pairs of setters on
						// the item get the same value.
						item.setMsgStatus(cursor.getInt(cursor
								.getColumnIndex("msg_status")));
						item.setStatus(cursor.getInt(cursor
								.getColumnIndex("msg_status")));
						item.setIsRead(cursor.getInt(cursor
								.getColumnIndex("is_read")));
						item.setNoticeStatus((cursor.getInt(cursor
								.getColumnIndex("notice_status"))));
						item.setIsAnonymous((cursor.getInt(cursor
								.getColumnIndex("is_anonymous"))));
						item.setIsHarmast((cursor.getInt(cursor
								.getColumnIndex("is_harmast"))));
						item.setMsgTime(cursor.getString(cursor
								.getColumnIndex("msg_time")));
						item.setTime(cursor.getString(cursor
								.getColumnIndex("msg_time")));
						item.setFromAllJid(cursor.getString(cursor
								.getColumnIndex("msg_from_jid")));
						item.setFromNickname(cursor.getString(cursor
								.getColumnIndex("msg_from_nickname")));
						item.setToJid(cursor.getString(cursor
								.getColumnIndex("msg_to_jid")));
						item.setContent(cursor.getString(cursor
								.getColumnIndex("content")));
						item.setHeadImg(cursor.getString(cursor
								.getColumnIndex("head_img")));
						return item;
					}
				},
				"select _id, msg_type, msg_status, is_read, notice_status, "
				+ "is_anonymous, is_harmast, msg_time, "
				+ "msg_from_jid, " 
				+ "msg_from_nickname, msg_to_jid, "
				+ "content, head_img from mul_chat_table"
				+ " where msg_from_jid=? or msg_to_jid=? order by msg_time desc limit ?,?",
				new String[] { toJid, toJid, startIndex + "", size + "" });
		// Re-sorts the page by IMMessage's own ordering after the newest-first fetch. A null
		// result from the template is replaced by an empty list.
		if (chatMsgList != null) {
			Collections.sort(chatMsgList);
		} else {
			chatMsgList = new ArrayList<IMMessage>();
		}
		return chatMsgList;
	}
	
	/**
	 * Uses the same exact match on either jid column as the query above. An empty roomJid
	 * deletes nothing and returns 0.
	 */
	public int delRoomMsg(String roomJid) {
		int rows = 0;
		if (StringUtil.isEmpty(roomJid)) {
			return rows;
		}
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		rows = st.deleteByCondition("mul_chat_table", "msg_from_jid=? or msg_to_jid=?",
				new String[] { roomJid, roomJid });
		return rows;
	}
}
