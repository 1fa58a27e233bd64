/*
 * One entry in the sharing-reward history: the nickname and avatar, a note, the amount and the
 * time. All values are strings as delivered. money needs parsing before any sum, and modifyTime is
 * in seconds, so multiply it by 1000 to get a millisecond timestamp.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**
 * 分享获利明细JavaBean
 */
public class ShareRewardDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String nickName;// 昵称
	private String headImg;// 头像
	private String content;// 说明
	private String money;// 金额
	private String modifyTime;// 修改时间(秒)

	public ShareRewardDetail() {
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
