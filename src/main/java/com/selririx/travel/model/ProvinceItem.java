/*
 * One province from the bundled city list, with its cities and a flag recording whether its row is
 * expanded. flagChecked does not come from the file; it is false until setFlagChecked is called.
 * city is null until set.
 */
package com.selririx.travel.model;

import java.io.Serializable;
import java.util.List;

/**
 * 省份JavaBean (assets/city.json)
 */
public class ProvinceItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;// 省名
	private List<City> city;// 城市
	private boolean flagChecked;// 是否展开

	public ProvinceItem() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCity() {
		return city;
	}

	public void setCity(List<City> city) {
		this.city = city;
	}

	public boolean getFlagChecked() {
		return flagChecked;
	}

	public void setFlagChecked(boolean flagChecked) {
		this.flagChecked = flagChecked;
	}
}
