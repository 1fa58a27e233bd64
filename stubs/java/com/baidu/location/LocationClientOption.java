// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry):
// the options the app sets on LocationClient. Mode and coordinate type are kept but do not
// change what the stand-in reports (Android's own coordinates).
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/**
		 * Only Hight_Accuracy exists here; Baidu's enum also has Battery_Saving and
		 * Device_Sensors.
		 */
		Hight_Accuracy
	}

	LocationMode locationMode;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Interval between reports in ms; below 1000 the client reports once per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Whether reports carry the address (the city). */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
