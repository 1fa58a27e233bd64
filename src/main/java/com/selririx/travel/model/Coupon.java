/*
 * Carries a coupon result: an ack string, the total coupon amount as an int, and a list of
 * CouponItem. Because it is Serializable, serialization works only if the list and its CouponItem
 * elements are serializable too.
 */
package com.selririx.travel.model;

import java.io.Serializable;
import java.util.List;

public class Coupon implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ack;
	private int totalCouponMoney;
	private List<CouponItem> couponList;

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}

	public int getTotalCouponMoney() {
		return totalCouponMoney;
	}

	public void setTotalCouponMoney(int totalCouponMoney) {
		this.totalCouponMoney = totalCouponMoney;
	}

	public List<CouponItem> getCouponList() {
		return couponList;
	}

	public void setCouponList(List<CouponItem> couponList) {
		this.couponList = couponList;
	}
}
