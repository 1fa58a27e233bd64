/*
 * Holds a bank name, its sort letter and a type flag, and orders banks by their sort letter.
 */
package com.selririx.travel.model;

import java.io.Serializable;

public class Bank implements Serializable, Comparable<Bank> {
	private String bankName;
	private String sortLetters; // 显示数据拼音的首字母
	private int Type = 1;// 1为正常银行 0为最近使用银行

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	/**
	 * "@" sorts before everything, "#" sorts after everything, and other letters follow string
	 * order. For example, "@" vs "A" gives -1, "#" vs "A" gives 1, and "B" vs "A" gives 1. Both
	 * sortLetters must be non-null, or the first equals call throws.
	 */
	@Override
	public int compareTo(Bank other) {
		if (getSortLetters().equals(other.getSortLetters())) {
			return 0;
		} else if (getSortLetters().equals("@") || other.getSortLetters().equals("#")) {
			return -1;
		} else if (getSortLetters().equals("#")
				|| other.getSortLetters().equals("@")) {
			return 1;
		} else {
			return getSortLetters().compareTo(other.getSortLetters());
		}
	}

}
