// Stand-in for the AMap location SDK 1.x (com.amap.api.location, not served by any registry): asks Android's own
// LocationManager for fixes and hands each to the listener on the main thread as an AMapLocation. Network ("lbs")
// fixes get the address from android.location.Geocoder in the "desc" extra; GPS fixes carry none (the screens
// reverse-geocode those themselves).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.geocoder.GeocodeSearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private final Context context;
	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** With GPS enabled, an "lbs" request also listens to the GPS provider. */
	public void setGpsEnable(boolean gpsEnable) {
		this.gpsEnable = gpsEnable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				deliver(listener, this, location);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		listeners.put(listener, forward);
		List<String> providers = new ArrayList<String>();
		if (!LocationManager.GPS_PROVIDER.equals(provider)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		if (gpsEnable || LocationManager.GPS_PROVIDER.equals(provider)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		for (String p : providers) {
			if (locationManager.getAllProviders().contains(p)) {
				locationManager.requestLocationUpdates(p, minTime, minDistance, forward, Looper.getMainLooper());
			}
		}
	}

	private void deliver(final AMapLocationListener listener, final LocationListener forward, final Location location) {
		final AMapLocation aMapLocation = new AMapLocation(location);
		if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
			listener.onLocationChanged(aMapLocation);
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return GeocodeSearch.getAddress(context, location.getLatitude(), location.getLongitude());
				} catch (IOException e) {
					Log.w("LocationManagerProxy", "reverse geocoding failed", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String address) {
				// Nothing reaches a listener removed while the address was looked up.
				if (listeners.get(listener) != forward) {
					return;
				}
				if (address != null) {
					Bundle extras = location.getExtras() != null ? new Bundle(location.getExtras()) : new Bundle();
					extras.putString("desc", address);
					aMapLocation.setExtras(extras);
				}
				listener.onLocationChanged(aMapLocation);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			locationManager.removeUpdates(forward);
		}
	}

	public void destroy() {
		for (LocationListener forward : listeners.values()) {
			locationManager.removeUpdates(forward);
		}
		listeners.clear();
	}

	/** The SDK's older, misspelt name for destroy(). */
	public void destory() {
		destroy();
	}
}
