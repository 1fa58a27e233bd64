/*
 * Collects an income summary: total, remaining, outgoing and withdrawal amounts as strings, a
 * LockInfo, a list of Income records with in and out counts, and a long sysTime. Nothing is
 * computed from the list, so totals and counts are only as consistent as whoever sets them.
 */
package com.selririx.travel.model;

import com.selririx.travel.vo.LockInfo;

import java.util.ArrayList;

/**
 * @Title  我的收益
 */

public class MyIncome {
	private String totalIncome;//总收益
	private String remainIncome;//账户金额
	private String totalOutcome;//总支出
	/**
	 * totalDrawMoney and totalDrawedHistory are distinct fields; neither is summed into the other.
	 */
	private String totalDrawMoney;//提现金额
	private String totalDrawedHistory;//历史提现金额
	public String getTotalDrawedHistory() {
		return totalDrawedHistory;
	}
	public void setTotalDrawedHistory(String totalDrawedHistory) {
		this.totalDrawedHistory = totalDrawedHistory;
	}
	public String getTotalDrawMoney() {
		return totalDrawMoney;
	}
	public void setTotalDrawMoney(String totalDrawMoney) {
		this.totalDrawMoney = totalDrawMoney;
	}
	private LockInfo lockInfo;
	/**
	 * The getter returns the stored list itself, not a copy.
	 */
	private ArrayList<Income> resultList;
	private String outCount;
	private String inCount;
	/**
	 * sysTime is a primitive long, so it reads 0 rather than null when never set, unlike the
	 * String and object fields.
	 */
	private long sysTime;
	public LockInfo getLockInfo() {
		return lockInfo;
	}
	public void setLockInfo(LockInfo lockInfo) {
		this.lockInfo = lockInfo;
	}
	public long getSysTime() {
		return sysTime;
	}
	public void setSysTime(long sysTime) {
		this.sysTime = sysTime;
	}
	public String getTotalOutcome() {
		return totalOutcome;
	}
	public void setTotalOutcome(String totalOutcome) {
		this.totalOutcome = totalOutcome;
	}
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
	public String getOutCount() {
		return outCount;
	}
	public void setOutCount(String outCount) {
		this.outCount = outCount;
	}
	public ArrayList<Income> getResultList() {
		return resultList;
	}
	public void setResultList(ArrayList<Income> resultList) {
		this.resultList = resultList;
	}
	public String getInCount() {
		return inCount;
	}
	public void setInCount(String inCount) {
		this.inCount = inCount;
	}
	
}
