/*
 * Pairs an AccountInfo object with a remaining-income string; both are stored as given and stay
 * null until set.
 */
package com.selririx.travel.model;

/**
 * @Title 我的账户信息
 */

public class MyAccountInfo {
	private AccountInfo accountInfo;
	private String remainIncome;

	public String getRemainIncome() {
		return remainIncome;
	}

	public void setRemainIncome(String remainIncome) {
		this.remainIncome = remainIncome;
	}

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		this.accountInfo = accountInfo;
	}

}
