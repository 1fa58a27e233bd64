// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry):
// one location result, filled by the stand-in LocationClient from Android's LocationManager.
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String city;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** The city (e.g. "北京市"), or null when the address is unknown or was not asked for. */
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
