/*
 * Stores and reads one-to-one chat history in the history table, through a singleton built on
 * first use over the DBManager database. saveIMMessage inserts one row per message.
 * getMessageListByFrom pages back through one partner's rows from the newest and then re-sorts the
 * page. The delete methods remove rows by partner, by partner and time, or, for group chats, from
 * the separate group-message table.
 */
package com.selririx.travel.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selririx.travel.constant.Constant;
import com.selririx.travel.db.DBManager;
import com.selririx.travel.db.SQLiteTemplate;
import com.selririx.travel.model.IMMessage;

import java.util.Collections;
import java.util.List;

/**
 * 单聊聊天记录(im_msg_his)。msg_from 是对方的Id, 收发两个方向都存在对方名下, msg_type 区分收(0)发(1)。
 */
public class MessageManager {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	public static MessageManager messageManager = null;
	private DBManager manager = null;

	private MessageManager(Context context) {
		String db_name = DBManager.getDbName(context);
		manager = DBManager.getInstance(context, db_name);
	}

	/**
	 * 获取MessageManager对象
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized MessageManager getInstance(Context context) {
		if (messageManager == null) {
			messageManager = new MessageManager(context);
		}
		return messageManager;
	}

	/**
	 * 保存一条消息
	 * 
	 * @return 新行的_id
	 */
	public long saveIMMessage(IMMessage message) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put(Constant.MSG_FROM, message.getFrom());
		contentValues.put(Constant.MSG_TIME, message.getTime());
		contentValues.put(Constant.MSG_CONTENT, message.getContent());
		contentValues.put(Constant.MSG_TYPE, message.getMsgType());
		contentValues.put(Constant.MSG_STATUS, message.getStatus());
		contentValues.put(Constant.MSG_ISREAD, message.getIsRead());
		// Every call inserts a new row; nothing here checks whether the same message was stored
		// before.
		return st.insert(Constant.MSG_HISTORY, contentValues);
	}

	/**
	 * 与某人的聊天记录, 一页按时间从旧到新排列
	 * 
	 * @param from
	 *            对方Id
	 * @param pageNum
	 *            第几页, 从1开始, 第1页是最新的消息
	 * @param pageSize
	 *            每页条数
	 * @return 不为null
	 */
	public List<IMMessage> getMessageListByFrom(String from, int pageNum,
			int pageSize) {
		// Row offset of the page; for example, page 2 with pageSize 20 skips the 20 newest rows
		// and reads rows 21 to 40.
		int fromIndex = (pageNum - 1) * pageSize;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Sorting by time and then _id, both descending, puts the newest rows on page 1; the _id
		// tiebreak keeps rows with equal times in a fixed order across pages.
		List<IMMessage> list = st.queryForList(
				new SQLiteTemplate.RowMapper<IMMessage>() {
					@Override
					public IMMessage mapRow(Cursor cursor, int index) {
						IMMessage msg = new IMMessage();
						msg.setId(cursor.getInt(cursor.getColumnIndex("_id")));
						msg.setFrom(cursor.getString(cursor
								.getColumnIndex(Constant.MSG_FROM)));
						msg.setTime(cursor.getString(cursor
								.getColumnIndex(Constant.MSG_TIME)));
						msg.setContent(cursor.getString(cursor
								.getColumnIndex(Constant.MSG_CONTENT)));
						msg.setMsgType(cursor.getInt(cursor
								.getColumnIndex(Constant.MSG_TYPE)));
						msg.setStatus(cursor.getInt(cursor
								.getColumnIndex(Constant.MSG_STATUS)));
						msg.setIsRead(cursor.getInt(cursor
								.getColumnIndex(Constant.MSG_ISREAD)));
						return msg;
					}
				},
				"select _id, msg_from, msg_time, msg_content, msg_type, msg_status, msg_isread from "
						+ Constant.MSG_HISTORY
						+ " where msg_from=? order by msg_time desc, _id desc limit ?,?",
				new String[] { "" + from, "" + fromIndex, "" + pageSize });
		// The newest-first page is re-ordered by IMMessage's natural ordering, so the order within
		// a page is set by IMMessage's compareTo, not by the query.
		Collections.sort(list);
		return list;
	}

	/**
	 * 删除一条消息
	 * 
	 * @return 删除的行数
	 */
	public int delMsg(String from, String time) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Every row of that partner with exactly this time text is deleted, so messages that share
		// a timestamp are removed together.
		return st.deleteByCondition(Constant.MSG_HISTORY,
				"msg_from=? and msg_time=?", new String[] { "" + from,
						"" + time });
	}

	/**
	 * 删除与某人的全部聊天记录
	 * 
	 * @return 删除的行数
	 */
	public int delChatHisWithSb(String from) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.deleteByCondition(Constant.MSG_HISTORY, "msg_from=?",
				new String[] { "" + from });
	}

	/**
	 * 删除某个群的全部群消息(与MulChatManager.delRoomMsg同一匹配规则)
	 * 
	 * @return 删除的行数
	 */
	public int delMulChatHisWithSb(String roomJid) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// A row matches when the room jid is either its sender or its receiver jid, so rows on
		// both sides are removed.
		return st.deleteByCondition(Constant.MUL_CHAT_TABLE_NAME,
				"msg_from_jid=? or msg_to_jid=?", new String[] {
						roomJid, roomJid });
	}
}
