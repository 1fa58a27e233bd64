/*
 * Bundles a feed: a list of DynamicItem entries and a list of ads, each AdItem holding an image
 * address and an address to open. Both lists are stored and returned by reference and stay null
 * until set.
 */
package com.selririx.travel.model;

import java.util.ArrayList;

/**
 * 
 * <pre>
 * 项目名称：SelriRix   
 * 类名称：TodayDynamic    
 * </pre>
 */
public class TodayDynamic {
	
	// 动态信息
	private ArrayList<DynamicItem> resultList;
	// 广告信息
	private ArrayList<AdItem> adList;

	public ArrayList<AdItem> getAdList() {
		return adList;
	}

	public void setAdList(ArrayList<AdItem> adList) {
		this.adList = adList;
	}

	public ArrayList<DynamicItem> getResultList() {
		return resultList;
	}

	public void setResultList(ArrayList<DynamicItem> resultList) {
		this.resultList = resultList;
	}

	public static class AdItem {
		// 广告图片地址
		private String adUrl;
		// 跳转地址
		private String goUrl;

		public String getAdUrl() {
			return adUrl;
		}

		public void setAdUrl(String adUrl) {
			this.adUrl = adUrl;
		}

		public String getGoUrl() {
			return goUrl;
		}

		public void setGoUrl(String goUrl) {
			this.goUrl = goUrl;
		}

	}

}
