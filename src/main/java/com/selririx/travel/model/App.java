/*
 * Serializable bean for version info: the update notes, the latest and minimum version codes, and
 * the download URL. The version codes are held as strings, so comparing them with an installed
 * version needs parsing first.
 */
package com.selririx.travel.model;

import java.io.Serializable;

/**
 * 版本信息JavaBean (common/getVersionInfo)
 */
public class App implements Serializable {
	private static final long serialVersionUID = 1L;
	private String log;// 更新说明
	private String versionCode;// 最新版本号
	private String minVersionCode;// 最低可用版本号
	private String downLoadUrl;// 下载地址

	public App() {
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getMinVersionCode() {
		return minVersionCode;
	}

	public void setMinVersionCode(String minVersionCode) {
		this.minVersionCode = minVersionCode;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}
}
