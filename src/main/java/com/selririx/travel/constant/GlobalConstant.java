/*
 * Shared constants held as interface fields, each implicitly public, static and final: user and
 * login preference keys, request and notification codes, asset paths for theme, chat and car-color
 * thumbnails, and folders on external storage. Because it extends ServerPublic, which extends
 * HostDomain, any class using this interface also sees the server and XMPP values declared in
 * those package-private interfaces. The array fields are final references, but their elements can
 * still be reassigned.
 */
package com.selririx.travel.constant;

import android.os.Environment;

import java.io.File;

/**
 * 全局变量接口。
 */
public interface GlobalConstant extends ServerPublic {
	int USER_YTPE_PERSON = 0;
	int USER_YTPE_FACTION = 2;
	String Channel = "豌豆荚";
	String ChannelInt = "10000008";
	//保存用户账号、密码。
	String USER_ACCOUNT = "user_account";
	String USER_PWD = "user_pwd";
	//用户详细信息。
	String USER_ID = "user_id";
	String TOKEN = "token";
	String TOKEN_EXPIRE = "token_expire";
	String USER_TYPE = "user_type";
	String NICK_NAME = "nick_name";
	String USER_NAME = "user_name";
	String USER_HEADIMG = "user_headimg";
	String USER_LOCATION_PROVINCE = "user_location_province";
	String USER_LOCATION_CITY = "user_location_city";
	String USER_LOCATION_DISTRICT = "user_location_district";
	String USER_INFO = "user_info";
	String USER_SCHOOL_NAME = "user_school_name";
	String AUTO_LOGIN = "auto_login";
	String USER_FIRSTGUIDE = "user_firstguide";
	/**
	 * Also the folder name under external storage in STORAGE_ROOT, so changing it moves where
	 * files are kept.
	 */
	String TAG = "campusgang";
	String IS_LOGIN = "is_login";
	String UPDATE_NOTICE_TIME = "update_notice_time";
	String UPDATE_NOTICE_TAG = "update_notice_tag";

	String DATABASASEPreName = "SoftStore";

	String CURRENT_VERSION_NAME = "current_version_name";

	// 主题
	int EDITR_INFO = 10;
	int CHANGE_THEME = 11;

	String SHARE_POSITION = "share_position";

	String THEME_POSITION = "position";

	String LATITUDE = "latitude";
	String LONTITUDE = "lontitude";

	int NEWFRIEND_NOTIFACTIONID = 1;
	int NEWCHAIINFO_NOTIFACTIONID = 8;

	/**
	 * No other int value in this interface is 21, 22 or 23, so these two codes and
	 * UPLOAD_CAMERA_PICTURE can be told apart from every other code here.
	 */
	int CAMERA_SMALL_PICTURE = 22;
	int CHOOSE_BIG_PICTURE = 23;

	String NEW_INSTALL = "new_install";

	int CHAT_BG = 600;
	String CHAT_BG_POSITION = "chat_bg_position";
	String ISGPSED = "isgpsed";
	String Entrance_Time = "entrance_time";
	String DESKCREATED = "desk_created";
	String CHAT_BG_USER_ID = "chat_bg_user_id";

	int CHANGEMEMBERCOUNT = 33;
	int MULCHATROOM = 34;

	int NOTZERO = 1;

	int HONGBAO_INOROUT = 1;

	String WARNED = "warned";

	String START_URL = "start_url";

	int UPLOAD_CAMERA_PICTURE = 21;

	String MUC_SERVER_NAME = "muc.im.travelapp.example";
	
	String SERVICE_CALL = "400-000-0000";

	//主题缩略图
	String[] bg_theme_thumb = {
	"assets/thumb_mind_bg_01.jpg",
	"assets/thumb_mind_bg_02.jpg",
	"assets/thumb_mind_bg_03.jpg",
	"assets/thumb_mind_bg_04.jpg",
	"assets/thumb_mind_bg_05.jpg",
	"assets/thumb_mind_bg_06.jpg",
	"assets/thumb_mind_bg_07.jpg",
	"assets/thumb_mind_bg_08.jpg",
	"assets/thumb_mind_bg_09.jpg",
	"assets/thumb_mind_bg_10.jpg",
	"assets/thumb_mind_bg_11.jpg",
	"assets/thumb_mind_bg_12.jpg",
	"assets/thumb_mind_bg_13.jpg",
	"assets/thumb_mind_bg_14.jpg",
	"assets/thumb_mind_bg_15.jpg",
	"assets/thumb_mind_bg_16.jpg",
	"assets/thumb_mind_bg_17.jpg",
	"assets/thumb_mind_bg_18.jpg",
	"assets/thumb_mind_bg_19.jpg",
	"assets/thumb_mind_bg_20.jpg",
	"assets/thumb_mind_bg_21.jpg",
	"assets/thumb_mind_bg_22.jpg",
	"assets/thumb_mind_bg_23.jpg",
	"assets/thumb_mind_bg_24.jpg",
	"assets/thumb_mind_bg_25.jpg",
	"assets/thumb_mind_bg_26.jpg",
	"assets/thumb_mind_bg_27.jpg",
	"assets/thumb_mind_bg_28.jpg",
	"assets/thumb_mind_bg_29.jpg",
	"assets/thumb_mind_bg_30.jpg",
	"assets/thumb_mind_bg_31.jpg",
	"assets/thumb_mind_bg_32.jpg",
	"assets/thumb_mind_bg_33.jpg",
	"assets/thumb_mind_bg_34.jpg",
	"assets/thumb_mind_bg_35.jpg",
	"assets/thumb_mind_bg_36.jpg",
	"assets/thumb_mind_bg_37.jpg",
	"assets/thumb_mind_bg_38.jpg",
	"assets/thumb_mind_bg_39.jpg",
	"assets/thumb_mind_bg_40.jpg",
	"assets/thumb_mind_bg_41.jpg",
	"assets/thumb_mind_bg_42.jpg"};

	//聊天背景
	String[] bg_chat_thumb = {
	"assets/thumb_xiaoyuanbang_01.jpg",
	"assets/thumb_xiaoyuanbang_02.jpg",
	"assets/thumb_xiaoyuanbang_03.jpg",
	"assets/thumb_xiaoyuanbang_04.jpg",
	"assets/thumb_xiaoyuanbang_05.jpg",
	"assets/thumb_xiaoyuanbang_06.jpg",
	"assets/thumb_xiaoyuanbang_07.jpg",
	"assets/thumb_xiaoyuanbang_08.jpg",
	"assets/thumb_xiaoyuanbang_09.jpg",
	"assets/thumb_xiaoyuanbang_10.jpg",
	"assets/thumb_xiaoyuanbang_11.jpg",
	"assets/thumb_xiaoyuanbang_12.jpg",
	"assets/thumb_xiaoyuanbang_13.jpg"
	};
	
	//定义车体的颜色
		String[] car_color_thumb = {
		"assets/car_black.png",		//黑色
		"assets/car_silvery.png",	//银色
		"assets/car_white.png",		//白色
		"assets/car_red.png",		//红色
		"assets/car_golden.png",	//金色
		"assets/car_blue.png",		//蓝色
		"assets/car_brown.png",		//棕色
		"assets/car_violet.png",	//紫色
		"assets/car_green.png",		//绿色
		"assets/car_pink.png",		//粉色
		"assets/car_yellow.png",	//黄色
		};

	/**
	 * Read from Environment when GlobalConstant is first initialized, not at compile time, so the
	 * four paths below are fixed for the life of the process. Each later path builds on the one
	 * above it, so their order must stay.
	 */
	String SDCARD = Environment.getExternalStorageDirectory().toString();
	/**
	 * Each path ends with the separator, so a file name can be appended directly. With TAG set to
	 * campusgang, this is the external root followed by /campusgang/, and STORAGE_TEMP then adds
	 * temp/.
	 */
	String STORAGE_ROOT = SDCARD + File.separator + TAG + File.separator;
	String STORAGE_TEMP = STORAGE_ROOT + "temp" + File.separator;
	String STORAGE_CACHE_FOLDE_ROOT = STORAGE_ROOT + "cache" + File.separator;
}
