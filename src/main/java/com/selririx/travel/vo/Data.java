/*
 * A serializable wrapper around one list of Friend objects; getAll returns the stored list itself,
 * which is null until setAll is called.
 */
package com.selririx.travel.vo;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private List<Friend> all;

	public List<Friend> getAll() {
		return all;
	}
	public void setAll(List<Friend> all) {
		this.all = all;
	}
	
	
}
