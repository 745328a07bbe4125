package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location service's client (not the vendor's code). While started it reads the
 * last fix of Android's LocationManager (GPS, else network) at once and then every scan span on
 * the main looper, hands it to each listener (no fix: Double.MIN_VALUE coordinates) and calls
 * each notifier whose point lies within its radius with the distance in metres.
 */
public class LocationClient {

	private Context context;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private List<BDNotifyListener> notifiers = new ArrayList<BDNotifyListener>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started = false;

	private Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void registerNotify(BDNotifyListener notifier) {
		notifiers.add(notifier);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}

	/** An extra fix now, while started. */
	public void requestLocation() {
		if (started) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver();
				}
			});
		}
	}

	private void deliver() {
		if (!started) {
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (fix == null) {
			BDLocation none = new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(none);
			}
			return;
		}
		BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), address(fix));
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
		float[] distance = new float[1];
		for (BDNotifyListener notifier : new ArrayList<BDNotifyListener>(notifiers)) {
			Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
					notifier.latitude, notifier.longitude, distance);
			if (distance[0] < notifier.radius) {
				notifier.onNotify(location, distance[0]);
			}
		}
	}

	/** The fix's address lines from Android's Geocoder, or null when not wanted or not found. */
	private String address(Location fix) {
		if (!option.needAddress || !Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return null;
			}
			Address a = found.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				sb.append(a.getAddressLine(i));
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		}
	}
}
