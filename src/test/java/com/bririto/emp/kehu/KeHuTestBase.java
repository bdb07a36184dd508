package com.bririto.emp.kehu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.stub.server.Server;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Server start/stop and the few gestures the 客户管理 screens need. */
public abstract class KeHuTestBase {
	protected String server;

	@Before
	public void startServer() throws Exception {
		server = "127.0.0.1:" + Server.start(0);
	}

	@After
	public void stopServer() {
		Server.stop();
	}

	/** Logs in and forgets the screens the login started, so the next started screen is the job's own. */
	void login(String user) {
		AppDriver.loggedIn(server, user);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** The rows a pull-to-refresh list under root shows (its adapter, without the footer). */
	static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static Adapter adapter(ListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> row(ListView list, int i) {
		return (Map<String, Object>) adapter(list).getItem(i);
	}

	/** Waits for the list to show n rows. */
	static ListView rows(View root, int n) {
		ListView list = list(root);
		AppDriver.waitFor(() -> list.getAdapter() != null && adapter(list).getCount() == n);
		return list;
	}

	/** The row as the list draws it. */
	static View rowView(ListView list, int i) {
		return adapter(list).getView(i, null, list);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks the first view under root that shows the text. */
	static boolean click(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (click(((ViewGroup) root).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/** Chooses an item of the action sheet that is showing. */
	static void sheet(String item) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (!click(d.getWindow().getDecorView(), item)) throw new AssertionError("no sheet item " + item);
	}

	/** Taps the photo strip's camera, chooses 拍照 and answers with a photo. */
	static void takePhoto(Activity a) throws Exception {
		a.findViewById(R.id.takePic).performClick();
		sheet("拍照");
		answerWithPicture(a);
	}

	/** Answers the camera (or crop) screen the activity started by writing a picture where it asked for one. */
	static void answerWithPicture(Activity a) throws Exception {
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).clearNextStartedActivities();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
	}

	/** A network fix at the point, which the geocoder knows as address. */
	static void locate(double latitude, double longitude, String address) {
		Context app = RuntimeEnvironment.getApplication();
		Address found = new Address(Locale.CHINA);
		found.setAddressLine(0, address);
		shadowOf(GeocodeSearch.getGeocoder(app)).setFromLocation(Arrays.asList(found));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Opens the picker the screen started for a result, picks its row and hands the choice back. */
	static void pick(Activity from, int row) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		Activity picker = org.robolectric.Robolectric.buildActivity(com.bririto.emp.activies.common.CommonSingleSearchActivity.class,
				started.intent).setup().get();
		ListView list = list(picker.findViewById(R.id.listViewItemLayout));
		AppDriver.waitFor(() -> list.getAdapter() != null && adapter(list).getCount() > row);
		rowView(list, row).findViewById(R.id.yuanGongMainList).performClick();
		shadowOf(from).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}
