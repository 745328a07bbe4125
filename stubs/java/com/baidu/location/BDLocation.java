package com.baidu.location;

/**
 * Stand-in for the location service's fix (not the vendor's code): a position from Android's
 * LocationManager, or Double.MIN_VALUE coordinates when there is none, and its address when one
 * was found.
 */
public class BDLocation {

	private double latitude;
	private double longitude;
	private String addrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
