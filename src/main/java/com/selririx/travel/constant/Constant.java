/*
 * Collects app-wide constants in one static class: integer codes for pages, tabs, login results
 * and message states; action names; column, table and preference key names; and SQL text that
 * creates and queries the local message tables. Nothing here runs logic, and the values are read
 * by name elsewhere. The integer groups reuse the same small numbers, so a code only has meaning
 * together with the group it is compared against.
 */
package com.selririx.travel.constant;

/**
 * Each final String field set from a literal is a compile-time constant, so Java copies its value
 * into every class that reads it, and changing one needs those classes rebuilt.
 */
public class Constant {
    /**
     * 分享功能的文件名字
     */
    public static final String ShareFileName = "switch";
    /**
     * Page codes run from 1 to 23 with no gaps or repeats, so the next free value is 24.
     */
    public static final int DEST_LIST = 1;
    public static final int USER_IMG = 2;
    public static final int USER_ACTIVITY_LIST = 3;
    public static final int NEW_FRIENDS_LIST = 4;
    public static final int USER_FAV_LIST = 5;
    /**
     * 活动详情
     */
    public static final int USER_ACTIVITY_DETAIL = 6;

    /**
     * 今日动态详情
     */
    public static final int TODAY_DYNAMIC = 7;
    public static final int USER_MYCIRCLE_DONATE_LIST = 8;
    public static final int USER_CIRCLE_DONATE_LIST = 9;
    public static final int USER_ACTIVITY_DONATE_LIST = 10;
    public static final int USER_ACTIVITY_JOIN_LIST = 11;
    public static final int USER_APPLY_WITH_DRAW = 12;
    public static final int USER_ME = 13;
    public static final int USER_DONATE_CIECLE = 14;
    public static final int COMMENT_LSIT = 15;
    public static final int CIRCLE_DETAIL = 16;
    public static final int RECORD_LIST = 17;
    public static final int FOLLOW_SCHOOL_LIST = 18;
    public static final int MY_FOLLOW_USER_LIST = 19;
    public static final int SCHOOL_FELLOW_ACTIVITY = 20;
    public static final int INCOME_LIST = 21;
    public static final int SHAICHANG_FRAGMENT =22;
    /**
     * 晒场详情
     */
    public static final int SHOW_DETAIL =23;

    /**
     * Tab positions 0 to 3 overlap the page codes above, since 1 is both DEST_LIST and
     * SHOPPIING_CAR. A single switch cannot hold both groups, because duplicate case labels do not
     * compile.
     */
    public static final int HOME = 0;
    public static final int SHOPPIING_CAR = 1;
    public static final int MESSAGE = 2;
    public static final int ME = 3;

    /*登录反馈类型*/
    public static final int LOGIN_SECCESS = 1;
    public static final int LOGIN_FAILED = 2;
    /**
     * Zero is the error code, which is also the default value of an unset int.
     */
    public static final int LOGIN_ERROR = 0;

    /*短信读取标志*/
    public static final int UNREAD = 0;
    public static final int READED = 1;

    /*短信发送类型*/
    public static final int OUTGOING = 1;
    public static final int INCOMING = 0;

    /*短信发送状态*/
    public static final int SENDING = 0;
    public static final int SEND_SUCC = 1;
    public static final int SEND_FAIL = 2;
    
    /*网页加载状态*/
    public static final int SUCCESS = 1;
    public static final int FAILED = 0;
    public static final int NET_FAILED = 2;
    public static final int TIME_OUT = 3;
    
    /**
     * 60 * 60 * 24 = 86400 seconds in one day, folded at compile time.
     */
    public static final int ONEDATESECONDS = 60 * 60 * 24 ;

    /**
     * Pattern in the java.text.SimpleDateFormat style: four-digit year, two-digit month and day,
     * then 24-hour time to the second, so every formatted value has the same width.
     */
    public static final String MS_FORMART = "yyyy-MM-dd HH:mm:ss";
    /**
     * 报告
     */
    public static final String MASTER_REPORT = "master_show_report";
    public static final String DONATED_REPORT = "show_donated_share_report";
    /**
     * 更新未读个数
     */
    public static final String UPDATE_UNREAD_COUNT = "update_show_unread_count";
    /**
     *启动
     */
    public static final String FLASH_MAIN = "flash_show_main";
    public static final String DESTROY_LOGINA_ACTIVTY = "show_destroy_login_activity";
    public static final String START_TRIP = "start_trip";
    public static final String QUOTE_PRICE = "quote_price";
    public static final String ORDER_DETAIL = "order_detail";
    public static final String NEW_MESSAGE_ACTION = "new_show_message_action";
    /**
     * 群消息
     */
    public static final String NEW_MULMESSAGE_ACTION = "new_show_mulmessage_action";
    /**
     * 删除晒场
     */
    public static final String DELETE_CIRCLE_ACTION = "delete_show_circle_action";
    /**
     * 加信息，刷新会话列表
     */
    public static final String REFRESH_CHATLSIT = "refresh_show_chatlsit";
    /**
     * 群消息，刷新会话列表
     */
    public static final String REFRESH_MULCHATLSIT = "refresh_show_mulchatlsit";
    /**
     * 刷新活动
     */
    public static final String REFRESH_ACTIVITIES = "refresh_show_activities";
    /**
     * 刷新背景
     */
    public static final String REFRESH_BACKGROUND = "refresh_show_background";
    /**
     * 加好友申请通知
     */
    public static final String NEW_CHATINFO = "new_show_chatinfo";
    /**
     * 好友申请
     */
    public static final String NEW_FRIENDS = "new_show_friends";
    /**
     * 通知
     */
    public static final String NEW_COMMENT = "new_show_comment";
    /**
     * 活动
     */
    public static final String NEW_ACTIVITY_COUNT = "new_show_activity";
    /**
     * 今日
     */
    public static final String NEW_TODAY_COUNT = "new_show_today";
    /**
     * 圈子
     */
    public static final String NEW_CIRCLES_COUNT = "new_show_circles";
    /**
     * 钱包
     */
    public static final String NEW_WALLET_COUNT = "new_show_wallet";
    /**
     * 新的同场次驴友
     */
    public static final String NEW_SAME_SESSION_FELLOW = "show_newSameSessionFellow";
    /**
     * 新的校友圈信息
     */
    public static final String NEW_SCHOOLS_CIRCLE = "show_newSchoolsCircle";
    /**
     * 刷新我的圈子
     */
    public static final String REFRESH_MY_CIRCLES = "refresh_show_my_circles";
    /**
     * 刷新关注学校的圈子
     */
    public static final String REFRESH_FOLLOW_SCHOOL_CIRCLE = "show_refresh_follow_school_circles";
    /**
     * 刷新全部列表圈子
     */
    public static final String REFRESH_ALL_LIST = "refresh_show_all_list";
    /**
     * 刷新分享列表圈子
     */
    public static final String REFRESH_SHARE_LIST = "refresh_show_share_list";
    /**
     * 刷新联系人
     */
    public static final String REFRESH_CONTACTS = "refresh_show_contacts";
    /**
     * 刷新钱包
     */
    public static final String REFLASE_WALLET = "reflase_wallet";

    /**
     * 未读消息更新广播
     */
    public static final String CLEAR_UNREAD_FLAG = "clear_show_unread_flag";

    /**
     * Two base addresses for the same path, one on a private network and one on a public host.
     * Both end in a slash, so a relative path can be appended directly.
     */
    public static final String SHAICHANG_IN_URL = "http://192.168.1.135/show/c/";
    public static final String SHAICHANG_OUT_URL = "http://t.travelapp.example:8081/show/c/";

    public static final String PACKAGE_NAME = "com.selririx.travel";
    
    /**
     * 圈子评论更新列表广播
     */
    public static final String COMMENT_DETAIL_ADD = "travel_comment_detail_add";
    public static final String COMMENT_DETAIL_DEL = "travel_comment_detail_del";

    /**
     * Column names for the notice and history tables. The CREATE statements below spell these
     * names as literals rather than using the constants, so renaming a constant here does not
     * rename the column.
     */
    public static final String NOTICE_FROM = "notice_from";
    public static final String NOTICE_TIME = "notice_time";
    public static final String NOTICE_CONTENT = "notice_content";
    public static final String MSG_FROM = "msg_from";
    public static final String MSG_TIME = "msg_time";
    public static final String MSG_CONTENT = "msg_content";
    public static final String MSG_STATUS = "msg_status";
    public static final String MSG_TYPE = "msg_type";
    public static final String MSG_ISREAD = "msg_isread";
    public static final String MSG_RESERVED = "msg_reserved";
    public static final String NOTICE_STATUS = "notice_status";
    public static final String NOTICE_RESERVED = "notice_reserved";
    public static final String SHOW_ADD = "travel_show_add";
    public static final String SHOW_REPORT = "travel_show_report";
    public static final String SHOW_COMMENT = "travel_show_comment";
    public static final String SHOW_DELTE = "travel_show_delete";
    public static final String MY_SHOW_LIST = "travel_my_show_list";
    
    public static final String CONVERSATION_ID = "conversation_id";
    public static final String CONVERSATION_FROMID = "conversation_from_userId";
    public static final String CONVERSATION_NICKNAME = "conversation_nickname";
    public static final String CONVERSATION_HEADIMG = "conversation_headimg";
    public static final String CONVERSATION_CHATCONTENT = "conversation_chatcontent";
    public static final String CONVERSATION_CHATDATE = "conversation_chatdate";
    public static final String MSG_NOTICE = "im_notice";
    public static final String MSG_HISTORY = "im_msg_his";
    public static final String MSG_CONVERSATION = "im_conversation";
    public static final String CREATE_MSG_NOTICE_TABLE = "CREATE TABLE " + MSG_NOTICE + " (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, notice_from NVARCHAR, notice_time NVARCHAR, notice_content NVARCHAR, notice_status INTEGER, notice_reserved NVARCHAR);";
    /**
     * Apart from _id, the columns match the seven MSG_* column constants above one for one.
     */
    public static final String CREATE_MSG_HISTORY_TABLE = "CREATE TABLE " + MSG_HISTORY + " (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, msg_from NVARCHAR, msg_time NVARCHAR, msg_content NVARCHAR, msg_type INTEGER, msg_status INTEGER, msg_isread INTEGER, msg_reserved NVARCHAR);";
    /**
     * 群消息
     */
    public static final String MUL_CHAT_TABLE_NAME = "mul_chat_table";
    /**
     * msg_type, msg_status and notice_status share their text with MSG_TYPE, MSG_STATUS and
     * NOTICE_STATUS, so the same string names a column in two tables.
     */
    public static final String MUL_CHAT_ID = "_id";
    public static final String MUL_MSG_TYPE = "msg_type";
    public static final String MUL_MSG_STATUS = "msg_status";
    public static final String MUL_IS_READ = "is_read";
    public static final String MUL_NOTICE_STATUS = "notice_status";
    public static final String MUL_IS_ANONYMOUS = "is_anonymous";
    public static final String MUL_IS_HARMAST = "is_harmast";
    public static final String MUL_MSG_TIME = "msg_time";
    public static final String MUL_MSG_FROM_JID = "msg_from_jid";
    public static final String MUL_MSG_FROM_NICKNAME = "msg_from_nickname";
    public static final String MUL_MSG_TO_JID = "msg_to_jid";
    public static final String MUL_CONTENT = "content";
    public static final String MUL_HEAD_IMG = "head_img";
    /**
     * Column order matches the select list in QUERY_MUL_CHAT_LIST, so a row from that query can be
     * read by the same positions, 0 to 12.
     */
    public static final String CREAT_MUL_CHAT_TABLE = "CREATE TABLE " + MUL_CHAT_TABLE_NAME + " (_id INTEGER NOT NULL  primary key AUTOINCREMENT, msg_type INTEGER, msg_status INTEGER, is_read INTEGER, notice_status INTEGER, is_anonymous INTEGER, is_harmast INTEGER, msg_time NVARCHAR, msg_from_jid NVARCHAR, msg_from_nickname NVARCHAR, msg_to_jid NVARCHAR, content TEXT, head_img TEXT ); ";

    /**
     * Takes four bound values in order: a LIKE pattern for the sender id, a LIKE pattern for the
     * recipient id, then the offset and row count of the limit clause. For example, binding 20 and
     * 20 skips the newest 20 rows and returns the next 20. Rows come newest first by msg_time,
     * which is compared as text, so they sort by time only if every stored time has the same
     * fixed-width form, such as MS_FORMART.
     */
    public static final String QUERY_MUL_CHAT_LIST = "select _id, msg_type, msg_status, is_read, notice_status, is_anonymous, is_harmast, msg_time, msg_from_jid, msg_from_nickname, msg_to_jid, content, head_img from " + MUL_CHAT_TABLE_NAME + " where " + MUL_MSG_FROM_JID + " like ? or " + MUL_MSG_TO_JID + " like ? order by msg_time desc limit ?,?";
    /**
     * 会话
     */
    public static String Conversation_type = "conver_type";
    public static String Conversation_roomName = "room_name";
    /**
     * Builds every column name from the constants, so renaming one changes the schema.
     * conversation_id is a text primary key, so inserting a duplicate id fails unless the insert
     * resolves the conflict.
     */
    public static final String CREATE_CONVERSATION_TABLE = "CREATE TABLE " + MSG_CONVERSATION + " (" + CONVERSATION_ID + " NVARCHAR NOT NULL PRIMARY KEY, " + CONVERSATION_FROMID + " NVARCHAR, " + CONVERSATION_NICKNAME + " NVARCHAR, " + CONVERSATION_HEADIMG + " NVARCHAR, " + CONVERSATION_CHATCONTENT + " NVARCHAR, " + Conversation_type + " NVARCHAR, " + Conversation_roomName + " NVARCHAR, " + CONVERSATION_CHATDATE + " NVARCHAR)";

    /**
     * Not final and ends with a colon, as does GROUGMSGSWITCH, so any text joined after it follows
     * that colon.
     */
    public static String LAST_VERSION = "last_version:";

    public static String CHECK_WALLET = "check_wallet";

    // “我的”详情返回结果
    public static String RESLEASE_DEST = "reslease_dest";
    public static String EDIT_DEST = "edit_dest";
    /**
     * Signature permission, declared and held by this app alone. Before API 33 a receiver
     * registered with it takes only broadcasts from a sender that holds it.
     */
    public static final String PRIVATE_BROADCAST = "com.selririx.travel.permission.PRIVATE_BROADCAST";
    public static int defaultIndex = 0;

    public static String GROUGMSGSWITCH = "grougmsgswitch:";

    public static String UPDATE_USERINFO = "update_userinfo";
    public static final String sPNotice = "checked_notice";
    public static final String sPSound = "checked_sound";
    public static final String sPVibrate = "checked_vibrate";
    
	/**
	 * A String, not a boolean or int, so a check against it must compare text with "1".
	 */
	public static final String ISTEST = "1";
}
