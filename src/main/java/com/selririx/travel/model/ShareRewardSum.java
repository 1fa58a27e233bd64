/*
 * Holds a share-and-earn summary: an ack result string, total earnings, earnings from registered
 * users and from studying, each as text, plus two int user counts. The counts are primitives, so
 * they read 0 when never set, while the money fields read null. It is Serializable but declares no
 * serialVersionUID, so the runtime computes one from the class shape.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**
 * 
 * <pre>
 * 项目名称：SelriRix-Android   
 * 类名称：ShareRewardSum    
 * 类描述：   分享学习赚钱实体
 * </pre>
 */
public class ShareRewardSum implements Serializable {

	// 执行结果
	private String ack;
	// 总收益
	private String totalEarnMoney;
	// 注册用户收益
	private String regMoney;
	// 注册用户数
	private int regUserCount;
	// 学习赚钱收益
	private String studyEarnMoney;
	// 学习赚钱用户数
	private int studyUserCount;

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}

	public String getTotalEarnMoney() {
		return totalEarnMoney;
	}

	public void setTotalEarnMoney(String totalEarnMoney) {
		this.totalEarnMoney = totalEarnMoney;
	}

	public String getRegMoney() {
		return regMoney;
	}

	public void setRegMoney(String regMoney) {
		this.regMoney = regMoney;
	}

	public int getRegUserCount() {
		return regUserCount;
	}

	public void setRegUserCount(int regUserCount) {
		this.regUserCount = regUserCount;
	}

	public String getStudyEarnMoney() {
		return studyEarnMoney;
	}

	public void setStudyEarnMoney(String studyEarnMoney) {
		this.studyEarnMoney = studyEarnMoney;
	}

	public int getStudyUserCount() {
		return studyUserCount;
	}

	public void setStudyUserCount(int studyUserCount) {
		this.studyUserCount = studyUserCount;
	}

}
