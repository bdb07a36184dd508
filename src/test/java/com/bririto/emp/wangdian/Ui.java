package com.bririto.emp.wangdian;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.WangDianBaiFangActivity;
import com.bririto.emp.activies.baiFang.WangDianBaiFangXiangQingActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;

/** What the 网点拜访 tests do on a screen: read and tap list rows, type, give the phone a fix, take a photo. */
final class Ui {
	private Ui() {
	}

	/** Opens today's visit list and taps the n-th planned visit: the visit's detail screen, loaded. */
	static WangDianBaiFangXiangQingActivity visit(int n) {
		WangDianBaiFangActivity list = AppDriver.open(WangDianBaiFangActivity.class, "url", null);
		loaded(list, 0);
		tap(list, 0, n);
		WangDianBaiFangXiangQingActivity detail = next(list);
		loaded(detail, 0);
		return detail;
	}

	/** The stored visit the detail screen shows. */
	static Rec stored(Activity detail) {
		return Server.store().get("visitDaily", detail.getIntent().getStringExtra("visitDailyId"));
	}

	/** The rows of the screen's n-th pull-to-refresh list (one per tab) as the texts they show. */
	static List<String> rows(Activity a, int n) {
		ListView list = list(a, n);
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = adapter(list);
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) out.add(text(adapter.getView(i, null, list)));
		return out;
	}

	/** Waits until the n-th list shows rows, and returns them. */
	static List<String> loaded(Activity a, int n) {
		AppDriver.waitFor(() -> has(a, n) && !rows(a, n).isEmpty());
		return rows(a, n);
	}

	/** A row view of the n-th list as the adapter draws it. */
	static View row(Activity a, int n, int position) {
		ListView list = list(a, n);
		return adapter(list).getView(position, null, list);
	}

	/** Taps a row of the n-th list as the user would. */
	static void tap(Activity a, int n, int position) {
		View row = row(a, n, position);
		View target = row.findViewById(R.id.listLiuChengLayout);
		(target != null ? target : row.findViewById(R.id.woDeTongShiMainList)).performClick();
	}

	/** The titles of a menu list (a ListFragment of ListItemFragmentAdapter rows). */
	static List<String> menuRows(Activity a) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(text(list.getAdapter().getView(i, null, list)));
		return out;
	}

	/** Taps the row of a menu list that has the title. */
	static void menu(Activity a, String title) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		list.getAdapter().getView(menuRows(a).indexOf(title), null, list).findViewById(R.id.woDeTongShiMainList).performClick();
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

	static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	/** The view of the n-th tab of a tabbed screen, once it is there. */
	static View tab(Activity a, int n) {
		AppDriver.waitFor(() -> tabFragment(a, n) != null && tabFragment(a, n).getView() != null);
		return tabFragment(a, n).getView();
	}

	private static Fragment tabFragment(Activity a, int n) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + n);
	}

	/** The rows of a form list (a scrollLayout of row views), once it shows the given number of rows. */
	static List<View> formRows(View root, int count) {
		AppDriver.waitFor(() -> ((ViewGroup) root.findViewById(R.id.scrollLayout)).getChildCount() == count);
		ViewGroup rows = (ViewGroup) root.findViewById(R.id.scrollLayout);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < rows.getChildCount(); i++) out.add(rows.getChildAt(i));
		return out;
	}

	static void type(View v, int id, String text) {
		((TextView) v.findViewById(id)).setText(text);
	}

	/** The n-th tab's list on a tabbed screen, else the screen's n-th list. */
	private static ListView list(Activity a, int n) {
		Fragment tab = tabFragment(a, n);
		return tab != null ? lists(tab.getView()).get(0).getRefreshableView() : lists(a.getWindow().getDecorView()).get(n).getRefreshableView();
	}

	private static boolean has(Activity a, int n) {
		try {
			return list(a, n) != null;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static List<PullToRefreshListView> lists(View root) {
		List<PullToRefreshListView> found = new ArrayList<PullToRefreshListView>();
		find(root, found);
		return found;
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static void find(View v, List<PullToRefreshListView> out) {
		if (v instanceof PullToRefreshListView) out.add((PullToRefreshListView) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The phone's next network fix, at a place whose address the geocoder knows. */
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

	/** Taps the camera icon, lets the camera write a photo where the screen asked, and returns to the screen. */
	static void photo(Activity a) throws Exception {
		a.findViewById(R.id.takePic).performClick();
		Intent camera = forResult(a);
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream file = new FileOutputStream(new File(out.getPath()));
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		file.close();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The screen the activity started last for a result (taken off the list of started screens). */
	static Intent forResult(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).clearNextStartedActivities();
		return intent;
	}

	/** Waits until the activity starts a screen, and opens it (screens started before it are forgotten). */
	static <T extends Activity> T next(Activity a) {
		started(a);
		T screen = AppDriver.next(a);
		shadowOf(a).clearNextStartedActivities();
		return screen;
	}

	/** The screen the activity started last, without opening it. */
	static Intent started(Activity a) {
		AppDriver.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).peekNextStartedActivity();
	}
}
