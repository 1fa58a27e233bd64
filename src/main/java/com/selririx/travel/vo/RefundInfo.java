/*
 * Holds the four amounts of a refund as strings, so any sum or difference, such as checking
 * refundMoney against price, needs the values parsed first; the class itself does no arithmetic.
 */
package com.selririx.travel.vo;

/**
 * 类功能描述:退单信息对象
 * 
 */
public class RefundInfo {
	private String moneyGuideEarn;// 原始总金额
	private String refundMoney;// 退款金额
	private String couponPay;// 优惠券支付部分
	private String price;// 实际总支付金额
	
	
	public String getMoneyGuideEarn() {
		return moneyGuideEarn;
	}

	public void setMoneyGuideEarn(String moneyGuideEarn) {
		this.moneyGuideEarn = moneyGuideEarn;
	}

	public String getRefundMoney() {
		return refundMoney;
	}

	public void setRefundMoney(String refundMoney) {
		this.refundMoney = refundMoney;
	}

	

	public String getCouponPay() {
		return couponPay;
	}

	public void setCouponPay(String couponPay) {
		this.couponPay = couponPay;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
	
}
