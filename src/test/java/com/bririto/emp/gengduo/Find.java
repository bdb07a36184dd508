package com.bririto.emp.gengduo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bririto.emp.AppDriver;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Finds views of a screen for the gengDuo tests. */
final class Find {
	private Find() {
	}

	/** Every view with the id under the activity's window, in layout order (tabs of a pager each have their own). */
	static <T extends View> List<T> all(Activity a, int id) {
		List<T> out = new ArrayList<T>();
		collect(a.getWindow().getDecorView(), id, out);
		return out;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> void collect(View v, int id, List<T> out) {
		if (v.getId() == id) out.add((T) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
		}
	}

	/** The ListView of the screen's pull-to-refresh list. */
	static ListView pullList(Activity a) {
		List<PullToRefreshListView> lists = all(a, com.bririto.emp.R.id.pull_refresh_list);
		return lists.get(0).getRefreshableView();
	}

	/** Taps the row of a menu list (ListItemFragmentAdapter) that has the title. */
	static void tapMenu(Activity a, String title) {
		ListView list = Find.<ListView>all(a, android.R.id.list).get(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (title.equals(((TextView) row.findViewById(com.bririto.emp.R.id.tongShiMainTitle)).getText().toString())) {
				row.findViewById(com.bririto.emp.R.id.woDeTongShiMainList).performClick();
				return;
			}
		}
		throw new AssertionError("no menu row " + title);
	}

	/** The phone's next network fix. */
	static void fix(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		AppDriver.waitFor(() -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** The session the app keeps after logging in. */
	static String session() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("SESSION_ID_KEY", "");
	}

	/** What the server answers a GET of the path (after /bririto) in the session, as the app's WebViews and images ask. */
	static byte[] get(String server, String path, String session) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server + "/bririto" + path).openConnection();
		c.setRequestProperty("Cookie", "JSESSIONID=" + session);
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** The text of a view of the screen. */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row views the list's adapter shows (the footer excluded). */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
