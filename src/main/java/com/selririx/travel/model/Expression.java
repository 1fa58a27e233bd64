/*
 * Pairs an emoticon's drawable resource id with the text code that stands for it; both are set at
 * construction and can be changed later through the setters.
 */
package com.selririx.travel.model;

/**
 * 表情JavaBean
 */
public class Expression {
	private int drableId;// 表情图片资源Id, -1 为删除键
	private String code;// 表情代码, 如[微笑]

	public Expression(int drableId, String code) {
		this.drableId = drableId;
		this.code = code;
	}

	public int getDrableId() {
		return drableId;
	}

	public void setDrableId(int drableId) {
		this.drableId = drableId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
