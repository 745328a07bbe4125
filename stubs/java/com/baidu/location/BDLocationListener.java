package com.baidu.location;

/**
 * Stand-in for the location service's listener (not the vendor's code): LocationClient hands it
 * each fix.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
