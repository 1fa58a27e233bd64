/*
 * Wraps all Pic objects for one destination in a Serializable holder, storing and returning the
 * list by reference, null until set.
 */
package com.selririx.travel.model;

import com.selririx.travel.vo.Pic;

import java.io.Serializable;
import java.util.List;

/**   
 * <pre>项目名称：SelriRix-Android 
 * 类名称：PictureList 
 * 类描述：  照片列表实体
 * </pre>
 */

public class PictureList implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 该目的地的所有照片
	 * 
	 */
	private List<Pic> all;

	public List<Pic> getAll() {
		return all;
	}

	public void setAll(List<Pic> all) {
		this.all = all;
	}
}
