package com.baidu.location;

/**
 * Stand-in for the location service's options (not the vendor's code). LocationClient uses the
 * scan span and whether an address is wanted; the other settings are accepted and not used, as
 * the stand-in always reads the GPS fix, then the network one.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan = 0;
	boolean needAddress = false;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; 0 gives one fix per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}

	public void setProdName(String prodName) {
	}
}
