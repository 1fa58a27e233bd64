/*
 * Tracks notices in the notice table, through a singleton built on first use over the DBManager
 * database. saveNotice inserts rows, and updateStatusByFrom changes the status of every row from
 * one source at once. The count methods run a select and count its rows, filtering on status "1"
 * for unread. isexistinim_notice lets a caller check for a notice with the same source and content
 * before saving another.
 */
package com.selririx.travel.manager;

import android.content.ContentValues;
import android.content.Context;

import com.selririx.travel.constant.Constant;
import com.selririx.travel.db.DBManager;
import com.selririx.travel.db.SQLiteTemplate;
import com.selririx.travel.model.Notice;

/**
 * 未读通知(im_notice)。单聊以对方Id, 群聊以房间jid作为notice_from; notice_status 1 未读, 0 已读。
 */
public class NoticeManager {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	public static NoticeManager noticeManager = null;
	private DBManager manager = null;

	private NoticeManager(Context context) {
		String db_name = DBManager.getDbName(context);
		manager = DBManager.getInstance(context, db_name);
	}

	/**
	 * 获取NoticeManager对象
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized NoticeManager getInstance(Context context) {
		if (noticeManager == null) {
			noticeManager = new NoticeManager(context);
		}
		return noticeManager;
	}

	/**
	 * 保存一条通知
	 * 
	 * @return 新行的_id
	 */
	public long saveNotice(Notice notice) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put(Constant.NOTICE_FROM, notice.getFrom());
		contentValues.put(Constant.NOTICE_TIME, notice.getNoticeTime());
		contentValues.put(Constant.NOTICE_CONTENT, notice.getContent());
		contentValues.put(Constant.NOTICE_STATUS, notice.getStatus());
		// Each call adds a row; duplicates are avoided only if the caller checks
		// isexistinim_notice first.
		return st.insert(Constant.MSG_NOTICE, contentValues);
	}

	/**
	 * 把某人(或某群)的通知全部置为status, 如0已读
	 * 
	 * @return 更新的行数
	 */
	public int updateStatusByFrom(String from, int status) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put(Constant.NOTICE_STATUS, status);
		// Applies to all rows from that source whatever their current status; for example, status
		// 0 marks them all read.
		return st.update(Constant.MSG_NOTICE, contentValues, "notice_from=?",
				new String[] { "" + from });
	}

	/**
	 * 同一来源、同一内容的通知是否已存在
	 */
	public boolean isexistinim_notice(String from, String content) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		int count = st.getCount("select _id from " + Constant.MSG_NOTICE
				+ " where notice_from=? and notice_content=?", new String[] {
				"" + from, "" + content });
		// Any match counts, so one earlier notice with identical text is enough to return true.
		return count > 0;
	}

	/**
	 * 全部未读通知数
	 */
	public int getUnReadNoticeCount() {
		// Counts unread rows from every source; getUnReadNoticeCountByFrom applies the same filter
		// to one source.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.getCount("select _id from " + Constant.MSG_NOTICE
				+ " where notice_status=?", new String[] { "1" });
	}

	/**
	 * 某人(或某群)的未读通知数
	 */
	public Integer getUnReadNoticeCountByFrom(String from) {
		// The int count is boxed into an Integer, so the result is never null.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.getCount("select _id from " + Constant.MSG_NOTICE
				+ " where notice_status=? and notice_from=?", new String[] {
				"1", "" + from });
	}
}
