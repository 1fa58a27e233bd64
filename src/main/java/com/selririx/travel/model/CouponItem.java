/*
 * A serializable bean that declares no fields, so instances carry no data beyond their type.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**
 * 优惠券JavaBean (Coupon.couponList)
 */
public class CouponItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public CouponItem() {
	}
}
