package com.bririto.emp.baifang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;

/** What the 拜访管理 tests do on a screen: read and tap list rows, give the phone a location fix, take a photo. */
final class Ui {
	private Ui() {
	}

	/** Logs in and forgets the screens login started, so that the next screen a test waits for is the one its step opens. */
	static void login(String server, String user) {
		AppDriver.loggedIn(server, user);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// drop it
		}
	}

	/** The rows of the screen's n-th list (one per tab), once they have been loaded. */
	static List<String> rows(Activity a, int n) {
		ListView list = list(a, n);
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = rowAdapter(list);
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(text(adapter.getView(i, null, list)));
		}
		return out;
	}

	/** Waits until the n-th list shows rows, and returns them. */
	static List<String> loaded(Activity a, int n) {
		AppDriver.waitFor(() -> lists(a).size() > n && !rows(a, n).isEmpty());
		return rows(a, n);
	}

	/** Taps a row of the n-th list as the user would. */
	static void tap(Activity a, int n, int position) {
		ListView list = list(a, n);
		View row = rowAdapter(list).getView(position, null, list);
		View target = row.findViewById(R.id.listLiuChengLayout);
		if (target == null) target = row.findViewById(R.id.woDeTongShiMainList);
		target.performClick();
	}

	/** The texts a view shows, joined with "|". */
	static String text(View v) {
		if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = text(((ViewGroup) v).getChildAt(i));
				if (t.length() > 0) b.append(b.length() > 0 ? "|" : "").append(t);
			}
		}
		return b.toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a, int n) {
		return lists(a).get(n);
	}

	private static List<ListView> lists(Activity a) {
		List<ListView> found = new ArrayList<ListView>();
		find(a.getWindow().getDecorView(), found);
		return found;
	}

	private static ListAdapter rowAdapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static void find(View v, List<ListView> out) {
		if (v instanceof ListView) out.add((ListView) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Picks the entry of the auto-complete popup the screen shows last. */
	static void pick(String title) {
		AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.commonListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row).equals(title)) {
				row.findViewById(R.id.spinnerLayout).performClick();
				return;
			}
		}
		throw new AssertionError("no " + title + " in the popup");
	}

	/** The phone's next network fix, at the given place whose address the geocoder knows. */
	static void fix(double latitude, double longitude, String address) {
		Context app = RuntimeEnvironment.getApplication();
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, address);
		shadowOf(GeocodeSearch.getGeocoder(app)).setFromLocation(Collections.singletonList(a));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		AppDriver.waitFor(() -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** Taps the view that opens the camera, lets the camera write a photo where the screen asked, and returns. */
	static void photo(Activity a, int cameraView) throws Exception {
		a.findViewById(cameraView).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream file = new FileOutputStream(new File(out.getPath()));
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		file.close();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Waits until the activity starts a screen, and opens it. */
	static <T extends Activity> T next(Activity a) {
		started(a);
		return AppDriver.next(a);
	}

	/** The screen the activity started last, without opening it. */
	static Intent started(Activity a) {
		AppDriver.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).peekNextStartedActivity();
	}
}
