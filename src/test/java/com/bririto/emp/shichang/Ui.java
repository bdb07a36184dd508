package com.bririto.emp.shichang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.core.util.CommonsUtil;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** What the 常用申报 market-fee screens show, read and clicked as a user would. */
final class Ui {
	private Ui() {
	}

	/** Hands a screen's result back to the screen that started it for a result. */
	static void returnResult(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/** Waits until an add screen's approval header has its approver and no role request is still out. */
	static void flowReady(Activity form) {
		Spinner approver = (Spinner) form.findViewById(R.id.shenPiRen);
		AppDriver.waitFor(() -> approver.getAdapter() != null && approver.getAdapter().getCount() > 0 && roleAnswered(form));
	}

	private static boolean roleAnswered(Activity form) {
		try {
			Field f = BaseLiuChengSherlockActionBar.class.getDeclaredField("isFinishRoleAsyn");
			f.setAccessible(true);
			return (Boolean) f.get(form);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The list of the screen's fragment of the given class (a tab of a pager, or the only list). */
	static ListView list(FragmentActivity a, Class<? extends Fragment> tab) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f) && f.getView() != null) {
				return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
			}
		}
		throw new AssertionError("no list of " + tab.getSimpleName());
	}

	/** The rows a list shows once its first page is in, as "leftView1 | leftView2 | bottomView | rightView". */
	static List<String> rows(ListView list) {
		AppDriver.waitFor(() -> footer(list).length() > 0);
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View v = adapter.getView(i, null, list);
			out.add(text(v, R.id.leftView1) + " | " + text(v, R.id.leftView2) + " | " + text(v, R.id.bottomView) + " | " + text(v, R.id.rightView));
		}
		return out;
	}

	/** The footer's text: "显示更多", "已加载全部", "暂无数据", or "" while a page loads. */
	static String footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		View f = adapter == null ? null : adapter.getView(adapter.getCount() - 1, null, list).findViewById(20090809);
		return f == null ? "" : ((TextView) f).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Long-presses a row and taps an item of the popup it shows. */
	static void longPress(ListView list, int position, int item) {
		View row = list.getAdapter().getView(position, null, list);
		row.findViewById(R.id.listLiuChengLayout).performLongClick();
		latestPopup().getContentView().findViewById(item).performClick();
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits for an autocomplete popup and taps its entry with the title. */
	static void pick(String title) {
		AppDriver.waitFor(() -> latestPopup() != null && latestPopup().isShowing() && entry(title) != null);
		entry(title).performClick();
	}

	private static View entry(String title) {
		View content = latestPopup().getContentView();
		ListView lv = content.findViewById(R.id.commonListView);
		if (lv == null) return null;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (text(v, R.id.spinnerTitle).equals(title)) return v.findViewById(R.id.spinnerLayout);
		}
		return null;
	}

	/** A page of the server, fetched with the app's session as the WebView does. */
	static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Cookie", "JSESSIONID=" + CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY", ""));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The phone's next network fix, at a place the geocoder knows by the address. */
	static void fix(double latitude, double longitude, String address) {
		Context app = RuntimeEnvironment.getApplication();
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, address);
		shadowOf(GeocodeSearch.getGeocoder(app)).setFromLocation(Collections.singletonList(a));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		AppDriver.waitFor(() -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** Taps the photo strip's camera (choosing 拍照 when the screen offers a choice) and answers with a photo. */
	static void photo(Activity a) throws Exception {
		a.findViewById(R.id.takePic).performClick();
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
		}
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).getNextStartedActivity();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
	}

	private static boolean click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (click(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/** The app sees this many screens in its task (finishActivity asks before closing the last one). */
	static void screensInTask(int n) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = n;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** Answers "是" on the confirm dialog the screen shows. */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
