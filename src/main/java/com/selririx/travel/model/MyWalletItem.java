/*
 * Holds one wallet summary: total, remaining and donated income plus the number of income and
 * expense records, all kept as strings, together with the list of individual entries. Accessors
 * only store and return values and do no parsing or checks, so amounts keep whatever text form
 * they were set with.
 */
package com.selririx.travel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * <pre>
 * 项目名称：SelriRix   
 * 类名称：MyWalletItem    
 * 类描述：   钱包
 * </pre>
 */
public class MyWalletItem implements Serializable{

	/**
	 * Serializing this also writes resultList and its MyWallet items.
	 */
	private static final long serialVersionUID = 1L;
	// 总收益
	private String totalIncome;
	// 剩余收益
	private String remainIncome;
	// 捐赠收益
	private String donateIncome;
	// 收支笔数
	private String inOutCount;
	// 收支列表
	private ArrayList<MyWallet> resultList;

	public String getTotalIncome() {
		return totalIncome;
	}

	public void setTotalIncome(String totalIncome) {
		this.totalIncome = totalIncome;
	}

	public String getRemainIncome() {
		return remainIncome;
	}

	public void setRemainIncome(String remainIncome) {
		this.remainIncome = remainIncome;
	}

	public String getDonateIncome() {
		return donateIncome;
	}

	public void setDonateIncome(String donateIncome) {
		this.donateIncome = donateIncome;
	}

	public String getInOutCount() {
		return inOutCount;
	}

	public void setInOutCount(String inOutCount) {
		this.inOutCount = inOutCount;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
	 * object.
	 */
	public ArrayList<MyWallet> getResultList() {
		return resultList;
	}

	/**
	 * Keeps the passed list by reference; null is accepted and later returned as is.
	 */
	public void setResultList(ArrayList<MyWallet> resultList) {
		this.resultList = resultList;
	}
}
