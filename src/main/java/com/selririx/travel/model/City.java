/*
 * Serializable bean for one city: its name and the list of its district names, both null until
 * set; no parsing happens here.
 */
package com.selririx.travel.model;

import java.io.Serializable;
import java.util.List;

/**
 * 城市JavaBean (assets/city.json)
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;// 城市名
	private List<String> area;// 区县

	public City() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getArea() {
		return area;
	}

	public void setArea(List<String> area) {
		this.area = area;
	}
}
