package com.selririx.travel.model;

import java.io.Serializable;

/**
 * 理财JavaBean
 */
public class Financing implements Serializable {
	/**
	 * No serialVersionUID is declared, so the runtime computes one from the class shape; adding a
	 * field or method changes it and older serialized Financing objects can no longer be read.
	 */
	private String financingId;// ID
	private String title;// 标题
	/**
	 * Counts are strings; compare them as numbers only after parsing, since "9".compareTo("10") is
	 * positive.
	 */
	private String appliedCount;// 多少人申请
	/**
	 * A flag held as text: test with "1".equals(isIntented) rather than by parsing, so null gives
	 * false.
	 */
	private String isIntented;// 当前用户是否已关注，1：是
	private String intentedCount;// 多少人关注
	private String minApplyCount;// 至少需要几次申请才可以获得
	/**
	 * Same text-flag form as isIntented.
	 */
	private String isApplied;//当前用户是否已申请
	private String logoUrl;//logoUrl
	private String tips;
	/**
	 * @return the isApplied
	 */
	public String getIsApplied() {
		return isApplied;
	}
	/**
	 * @param isApplied the isApplied to set
	 */
	public void setIsApplied(String isApplied) {
		this.isApplied = isApplied;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the logoUrl
	 */
	public String getLogoUrl() {
		return logoUrl;
	}
	/**
	 * @param logoUrl the logoUrl to set
	 */
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	/**
	 * @return the financingId
	 */
	public String getFinancingId() {
		return financingId;
	}
	/**
	 * @param financingId the financingId to set
	 */
	public void setFinancingId(String financingId) {
		this.financingId = financingId;
	}
	/**
	 * @return the appliedCount
	 */
	public String getAppliedCount() {
		return appliedCount;
	}
	/**
	 * @param appliedCount the appliedCount to set
	 */
	public void setAppliedCount(String appliedCount) {
		this.appliedCount = appliedCount;
	}
	/**
	 * @return the isIntented
	 */
	public String getIsIntented() {
		return isIntented;
	}
	/**
	 * @param isIntented the isIntented to set
	 */
	public void setIsIntented(String isIntented) {
		this.isIntented = isIntented;
	}
	/**
	 * @return the intentedCount
	 */
	public String getIntentedCount() {
		return intentedCount;
	}
	/**
	 * @param intentedCount the intentedCount to set
	 */
	public void setIntentedCount(String intentedCount) {
		this.intentedCount = intentedCount;
	}
	/**
	 * @return the minApplyCount
	 */
	public String getMinApplyCount() {
		return minApplyCount;
	}
	/**
	 * @param minApplyCount the minApplyCount to set
	 */
	public void setMinApplyCount(String minApplyCount) {
		this.minApplyCount = minApplyCount;
	}
	/**
	 * @return the tips
	 */
	public String getTips() {
		return tips;
	}
	/**
	 * @param tips the tips to set
	 */
	public void setTips(String tips) {
		this.tips = tips;
	}



}
