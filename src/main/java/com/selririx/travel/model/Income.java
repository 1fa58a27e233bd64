/*
 * One wallet transaction row: its direction, type, text, withdrawal status and the balance before
 * and after. Every amount is kept as a string, as it was received. Nothing is computed here;
 * callers read and set the fields directly.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**
 * 钱包收支JavaBean
 */
public class Income implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * This is the only numeric field. It carries the income or expense direction, so compare it as
	 * an int, not as a string like its neighbours.
	 */
	private int trainType;// 1 收入 2 支出
	private String type;// 类型
	private String content;// 内容
	private String nickName;// 昵称
	private String withDrawStatus;// 提现状态
	private String tips;// 提示
	/**
	 * Balances are strings, so any arithmetic, such as moneyAfter minus moneyBefore, needs parsing
	 * by the caller. A null or non-numeric value must also be handled there.
	 */
	private String moneyBefore;// 变动前金额
	private String moneyAfter;// 变动后金额
	/**
	 * The value is in seconds, so multiply it by 1000 before building a java.util.Date from it.
	 */
	private String modifyTime;// 修改时间(秒)

	public Income() {
	}

	public int getTrainType() {
		return trainType;
	}

	public void setTrainType(int trainType) {
		this.trainType = trainType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getWithDrawStatus() {
		return withDrawStatus;
	}

	public void setWithDrawStatus(String withDrawStatus) {
		this.withDrawStatus = withDrawStatus;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getMoneyBefore() {
		return moneyBefore;
	}

	public void setMoneyBefore(String moneyBefore) {
		this.moneyBefore = moneyBefore;
	}

	public String getMoneyAfter() {
		return moneyAfter;
	}

	public void setMoneyAfter(String moneyAfter) {
		this.moneyAfter = moneyAfter;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
