/*
 * Serializable bean holding a user's bank card number, identity card number, bank name and real
 * name, with plain getters and setters that do no format checks.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**
 * 银行卡信息JavaBean
 */
public class AccountInfo implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String bankCard;// 银行卡号
	private String cardId;// 身份证号
	private String bankName;// 银行名称
	private String realName;// 真实姓名

	public AccountInfo() {
	}

	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}
}
