package com.selririx.travel.vo;

/**
 *          类功能描述 :关注动态的图片资源
 */

public class Img {

	private String individuality;
	private String className;
	private String headImg;// 头像路径缩略图
	private String orientHeadImg;// 头像原图
	private String homeTown;// 家乡
	/**
	 * Counts are int, so an unset value reads 0 rather than null.
	 */
	private int follwersCount;// 粉丝
	private int favsCount;// 赞
	private int postActivityCount;// 参加活动
	private String userId;// 用户ID
	private String userName;// 用户名

}
