// Stand-in for the location SDK's locating client, on the device's own LocationManager: a request
// first gets the newest last known fix of the device's providers, then every later fix of its
// providers (passive aside); each is handed to the listener on the main thread as an AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Updates> updates = new HashMap<AMapLocationListener, Updates>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** provider: the SDK's own ("lbs"), here every provider of the device */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		final Updates u = new Updates(listener);
		updates.put(listener, u);
		Location last = null;
		for (String name : manager.getAllProviders()) {
			Location fix = manager.getLastKnownLocation(name);
			if (fix != null && (last == null || fix.getTime() > last.getTime())) {
				last = fix;
			}
			if (!LocationManager.PASSIVE_PROVIDER.equals(name)) {
				manager.requestLocationUpdates(name, minTime, minDistance, u, Looper.getMainLooper());
			}
		}
		if (last != null) {
			final Location fix = last;
			handler.post(new Runnable() {
				@Override
				public void run() {
					u.onLocationChanged(fix);
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		Updates u = updates.remove(listener);
		if (u != null) {
			manager.removeUpdates(u);
		}
	}

	public void destory() {
		for (Updates u : updates.values()) {
			manager.removeUpdates(u);
		}
		updates.clear();
	}

	private class Updates implements LocationListener {

		private final AMapLocationListener listener;

		Updates(AMapLocationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			// nothing after removeUpdates/destory
			if (updates.get(listener) == this) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
