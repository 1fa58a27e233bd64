/*
 * A serializable record of lock details: a tips string, a comment, a lock flag kept as an int, and
 * a time kept as a raw string, all read and written through plain accessors.
 */
package com.selririx.travel.vo;

import java.io.Serializable;

/**
 * 类功能描述:拍客被锁信息对象
 * 
 */
public class LockInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	/** 冻结提示 */
	private String lockedTips;

	/** 锁钱原因 */
	private String moneyLockedComment;
	/** 是否锁钱 */
	private int isMoneyLocked;
	/** 锁钱时间 */
	private String moneyLockedTime;

	public String getLockedTips() {
		return lockedTips;
	}

	public void setLockedTips(String lockedTips) {
		this.lockedTips = lockedTips;
	}

	public String getMoneyLockedComment() {
		return moneyLockedComment;
	}

	public void setMoneyLockedComment(String moneyLockedComment) {
		this.moneyLockedComment = moneyLockedComment;
	}

	/**
	 * Returns the int as stored without turning it into a boolean, so callers decide which values
	 * mean locked; an unset field reads 0.
	 */
	public int getIsMoneyLocked() {
		return isMoneyLocked;
	}

	public void setIsMoneyLocked(int isMoneyLocked) {
		this.isMoneyLocked = isMoneyLocked;
	}

	public String getMoneyLockedTime() {
		return moneyLockedTime;
	}

	public void setMoneyLockedTime(String moneyLockedTime) {
		this.moneyLockedTime = moneyLockedTime;
	}
	
	
}
