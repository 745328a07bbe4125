/*
 * Wraps a Baidu LocationClient that requests a fix every 5 seconds and turns fixes into geofence
 * broadcasts. The constructor registers a location listener, starts the client and then registers
 * one proximity notifier per rule location. Each valid fix goes through newPosition. newPosition
 * stores the coordinates in Const, measures the distance to every rule location, broadcasts
 * IN_RING or OUT_RING with the nearest distance and updates the App's inside flag. onDestory
 * unregisters the listener and stops the client.
 */
package cn.calrilia.check.util;

import android.content.Context;
import android.content.Intent;

import cn.calrilia.check.App;
import cn.calrilia.check.bean.Rule;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.Arrays;

public class BaiduLocationUtil {

    public LocationClient mLocationClient = null;

    public MyLocationListener mMyLocationListener = null;

    private Context ctx = null;
    
    /**
     * Last valid fix, set only when neither coordinate equals Double.MIN_VALUE; it stays null
     * until then.
     */
    public BDLocation location = null;

    /**
     * Throws when there is no rule or the rule has no location array. An empty array is accepted,
     * and then no notifier is registered.
     */
    public BaiduLocationUtil(Context context) throws Exception{
    	super();
        ctx = context;
        mLocationClient = new LocationClient(ctx);

        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);

        // The client is started before the rule is read, so it is stopped again if the
        // constructor throws below.
        startLocationClient();

        //设置电子围栏提醒

        PreferencesUtil util = new PreferencesUtil(context);
        Rule rule = Rule.getInstance(util);
        Rule.Location[]  locations = rule == null ? null : rule.locations;
        if (locations == null) {
        	mLocationClient.stop();
        	throw new Exception("rule location is null");
        }
        for (int i =0; i < locations.length; i++) {
        	NotifyLister mNotifyer = new NotifyLister();
        	Rule.Location loc = locations[i];
        	// Each rule location gets its own notifier with its own radius. All notifiers send the
        	// same IN_RING action, truncating the distance to an int.
        	mNotifyer.SetNotifyLocation(loc.lat, loc.lon, loc.distance, "bd09ll");
        	mLocationClient.registerNotify(mNotifyer);
        }
    }
        // get current location, including latitude, longitude...

    private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

                // Receive Location
			if (location != null) {

				// The shared address is replaced only by a non-empty value, so the previous
				// address or the default text stays otherwise.
				if (location.getAddrStr() != null && !"".equals(location.getAddrStr())) {
					Const.ADDRESS = location.getAddrStr();
				}
				
				double lat = location.getLatitude();
				double lon = location.getLongitude();

				// A coordinate equal to Double.MIN_VALUE is treated as no position; newPosition is
				// skipped and CANT_GET_POSITION is broadcast instead.
				if (lat != Double.MIN_VALUE && lon != Double.MIN_VALUE){
                    newPosition(lat, lon);
                    
                    BaiduLocationUtil.this.location = location;
                }
				else{
					Intent intent = new Intent(Const.CANT_GET_POSITION);
					ctx.sendBroadcast(intent);
				}

			}
		}
    }

    private class NotifyLister extends BDNotifyListener {
        @Override
        public void onNotify(BDLocation mlocation, float distance){
            if (mlocation != null){
            	Intent intent = new Intent(Const.IN_RING);
                
                intent.putExtra(Const.DISTANCE_KEY, (int)distance);
                //发送广播 
                ctx.sendBroadcast(intent);
                
            }
        }
    }

    /**
     * Removes the location listener and stops the client.
     */
    public void onDestory(){
        mLocationClient.unRegisterLocationListener(mMyLocationListener);
        mLocationClient.stop();
    }

    public void requestPositionClick(){
        mLocationClient.requestLocation();
    }


    public void startLocationClient(){
        LocationClientOption option = new LocationClientOption();
            // high priority, that is network & gps
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // gcj02 (AMAP coordinate)
            // bd09ll (baidu coordinate)
        option.setCoorType("bd09ll");
        // Requests a periodic fix every 5000 ms, with the address and device direction included in
        // each result.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setProdName("faceapp");
        mLocationClient.setLocOption(option);

        mLocationClient.start();
    }

    public void newPosition(double lat, double lon){
        Const.lat = lat;
        Const.lon = lon;

        PreferencesUtil util = new PreferencesUtil(ctx);
        Rule.Location[]  locations = Rule.getInstance(util).locations;
        // With no rule locations, OUT_RING is sent without a distance extra and the App's inside
        // flag is left unchanged.
        if (locations == null) {
        	Intent endIntent = new Intent(Const.OUT_RING);  
        	ctx.sendBroadcast(endIntent);
        } else {
        	boolean isArrive = false;
        	double[] arriveArr = new double[locations.length];
        	for (int i =0; i < locations.length; i++) {
        		Rule.Location loc = locations[i];
        		double distance = LocationUtils.D_jw(lat, lon, loc.lat, loc.lon);
        		arriveArr[i] = distance; 
        		MyLog.d( "lat=" + lat + "#lon=" + lon + "#distance=" + distance + "#rule.lat=" + loc.lat + "#rule.lon=" + loc.lon);
        		// The position counts as inside when it is strictly closer than the radius of any
        		// one location. For example, distances 120 and 40 against radii 100 and 50 give
        		// inside, because 40 < 50.
        		if (distance < loc.distance) {
        			isArrive = true;
        		}
        	}
        	
        	// After sorting in ascending order, index 0 holds the nearest distance. In the example
        	// above, the array becomes [40, 120] and 40 is broadcast.
        	Arrays.sort(arriveArr);
        	
        	// With an empty location array, nothing is broadcast and the inside flag is unchanged.
        	if (arriveArr != null && arriveArr.length > 0) {
        		if (!isArrive) {
            		Intent endIntent = new Intent(Const.OUT_RING);  
                	// The int cast truncates, so 40.9 is reported as 40.
                	endIntent.putExtra(Const.DISTANCE_KEY, (int)arriveArr[0]);
                	ctx.sendBroadcast(endIntent);
                	App.getInstance().setLocalRangeInside(false);
            		
                }else{
                	Intent endIntent = new Intent(Const.IN_RING);  
                	endIntent.putExtra(Const.DISTANCE_KEY, (int)arriveArr[0]);
                	ctx.sendBroadcast(endIntent);
                	App.getInstance().setLocalRangeInside(true);
                }
        	}
        	
        }
        
    }
}
