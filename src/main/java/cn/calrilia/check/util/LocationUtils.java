package cn.calrilia.check.util;

/**
 * Distances between points given in degrees of latitude and longitude.
 */
public class LocationUtils {

	private static final double EARTH_RADIUS = 6371000;

	/**
	 * Great-circle distance in metres (haversine formula).
	 */
	public static double D_jw(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
