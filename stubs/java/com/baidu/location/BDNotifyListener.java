package com.baidu.location;

/**
 * Stand-in for the location service's geofence notifier (not the vendor's code): LocationClient
 * calls onNotify for each fix that lies within radius metres of the point set here.
 */
public abstract class BDNotifyListener {

	double latitude;
	double longitude;
	float radius;

	/** The coordinate type is not used: every position here is in the LocationManager's terms. */
	public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public abstract void onNotify(BDLocation location, float distance);
}
