/*
 * Picks a message timestamp, preferring createTime inside a JSON body over the passed seconds, and
 * formats it relative to the current day.
 */
package com.selririx.travel.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 类名：JsonUtil
 * 功能：聊天消息体(JSON)的辅助解析
 */
public class JsonUtil {

	/**
	 * 会话列表显示的消息时间。消息体带 createTime(秒) 时用它，否则用 time(秒)。
	 * 今天显示"HH:mm"，昨天显示"昨天"，今年显示"M月d日"，更早显示"yyyy-MM-dd"。
	 */
	public static String getImMessageSendTime(String content, int time) {
		long seconds = time;
		// Only text starting with "{" is parsed; a parse error or a missing createTime keeps the
		// passed time.
		if (content != null && content.trim().startsWith("{")) {
			try {
				JSONObject json = JSON.parseObject(content);
				if (json.containsKey("createTime")) {
					seconds = json.getLongValue("createTime");
				}
			} catch (Exception e) {
				seconds = time;
			}
		}
		Date date = new Date(seconds * 1000L);
		Calendar msg = Calendar.getInstance();
		msg.setTime(date);
		Calendar now = Calendar.getInstance();
		if (msg.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			// Within the same calendar year, the day-of-year difference decides: 0 shows the clock
			// time, 1 shows "昨天", and any other value shows the month and day.
			int days = now.get(Calendar.DAY_OF_YEAR) - msg.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return new SimpleDateFormat("HH:mm").format(date);
			} else if (days == 1) {
				return "昨天";
			}
			return new SimpleDateFormat("M月d日").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
