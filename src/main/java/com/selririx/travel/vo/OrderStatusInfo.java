/*
 * Holds an order's newest status string and a list of Status entries, each pairing a status text
 * with a display time string.
 */
package com.selririx.travel.vo;

import java.util.List;

/**
 * 类功能描述:订单状态信息对象
 * 
 */
public class OrderStatusInfo {

	private String newestStatus;// 最后一次的信息状态
	/**
	 * The elements are inner, non-static Status objects, so each one needs an enclosing
	 * OrderStatusInfo instance to be created, as in outer.new Status().
	 */
	private List<Status> statusList;// 状态结合

	/**
	 * 类功能描述:订单状态结合对象
	 * 
	 */
	public class Status {

		private String statusInfo;// 状态信息
		private String statusTime;// 显示的时间

		public String getStatusInfo() {
			return statusInfo;
		}

		public void setStatusInfo(String statusInfo) {
			this.statusInfo = statusInfo;
		}

		public String getStatusTime() {
			return statusTime;
		}

		public void setStatusTime(String statusTime) {
			this.statusTime = statusTime;
		}

	}

	public String getNewestStatus() {
		return newestStatus;
	}

	public void setNewestStatus(String newestStatus) {
		this.newestStatus = newestStatus;
	}

	public List<Status> getStatusList() {
		return statusList;
	}

	public void setStatusList(List<Status> statusList) {
		this.statusList = statusList;
	}

}
