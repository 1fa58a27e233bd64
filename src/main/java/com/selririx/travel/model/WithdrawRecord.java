/*
 * One withdrawal request: its status, amount, destination card and bank, paying account and time.
 * Every field is kept as a string as received. toString lists all the fields for logs and
 * debugging.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**
 * 提现记录JavaBean
 */
public class WithdrawRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private String status;// 状态
	private String money;// 金额
	private String bankAccount;// 银行卡号
	private String bankName;// 银行名称
	private String paidAccount;// 付款账户
	private String modifyTime;// 修改时间(秒)

	public WithdrawRecord() {
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getPaidAccount() {
		return paidAccount;
	}

	public void setPaidAccount(String paidAccount) {
		this.paidAccount = paidAccount;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order and writes unset fields as "null". For example,
		// a fresh record gives "WithdrawRecord [status=null, money=null, …, modifyTime=null]".
		return "WithdrawRecord [status=" + status + ", money=" + money
				+ ", bankAccount=" + bankAccount + ", bankName=" + bankName
				+ ", paidAccount=" + paidAccount + ", modifyTime=" + modifyTime
				+ "]";
	}
}
