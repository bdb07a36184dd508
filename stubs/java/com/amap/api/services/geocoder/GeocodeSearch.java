// Stand-in for the AMap search SDK (com.amap.api.services, not served by any registry): reverse geocoding through
// android.location.Geocoder, off the main thread, answered on the main thread with rCode 0 on success.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {

	/** rCode for a point the geocoder found no address for, or could not look up. */
	public static final int NO_ADDRESS = 1;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private static Geocoder geocoder;
	private static Context geocoderContext;

	private final Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return getAddress(context, query.getPoint().getLatitude(), query.getPoint().getLongitude());
				} catch (IOException e) {
					Log.w("GeocodeSearch", "reverse geocoding failed", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String address) {
				if (listener == null) {
					return;
				}
				if (address != null) {
					listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(address)), 0);
				} else {
					listener.onRegeocodeSearched(null, NO_ADDRESS);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** The one Geocoder of the running application (also used by the location stand-in). */
	public static synchronized Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext();
		if (geocoder == null || geocoderContext != app) {
			geocoder = new Geocoder(app);
			geocoderContext = app;
		}
		return geocoder;
	}

	/** The address of a point as one line, or null when the geocoder knows none. */
	public static String getAddress(Context context, double latitude, double longitude) throws IOException {
		List<Address> addresses = getGeocoder(context).getFromLocation(latitude, longitude, 1);
		if (addresses == null || addresses.isEmpty()) {
			return null;
		}
		Address address = addresses.get(0);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (address.getAddressLine(i) != null) {
				text.append(address.getAddressLine(i));
			}
		}
		// Without address lines: province, city, district, street, number, place.
		if (text.length() == 0) {
			for (String part : new String[] { address.getAdminArea(), address.getLocality(), address.getSubLocality(),
					address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName() }) {
				if (part != null) {
					text.append(part);
				}
			}
		}
		return text.length() == 0 ? null : text.toString();
	}
}
