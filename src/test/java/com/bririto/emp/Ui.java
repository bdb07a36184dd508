package com.bririto.emp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.core.zxing.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the tests read on the app's screens and do there as a user would: texts, lists, popups, dialogs, toasts, the phone's state. */
public final class Ui {
	private Ui() {
	}

	/** The text of the view with the id. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The texts a view shows, joined with "|". */
	public static String text(View v) {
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

	/** Types the text into the field with the id. */
	public static void type(View v, int id, String text) {
		((TextView) v.findViewById(id)).setText(text);
	}

	public static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	/** Every view with the id under the root, in layout order. */
	public static <T extends View> List<T> all(View root, int id) {
		return collect(root, v -> v.getId() == id, new ArrayList<T>());
	}

	public static <T extends View> List<T> all(Activity a, int id) {
		return all(a.getWindow().getDecorView(), id);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> List<T> collect(View v, Predicate<View> match, List<T> out) {
		if (v != null && match.test(v)) out.add((T) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), match, out);
		return out;
	}

	/** Clicks the first view under root that shows the text. */
	private static boolean click(View root, String text) {
		for (TextView v : Ui.<TextView>collect(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()), new ArrayList<TextView>())) {
			if (v.performClick()) return true;
		}
		return false;
	}

	/** The list of tab n of a tabbed screen (a pager), else the screen's n-th list, once it is there. */
	public static ListView list(Activity a, int n) {
		AppDriver.waitFor(() -> find(a, n) != null);
		return find(a, n);
	}

	private static ListView find(Activity a, int n) {
		View root = a.getWindow().getDecorView();
		int i = n;
		if (a.findViewById(R.id.pager) != null) {
			Fragment tab = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + n);
			root = tab == null ? null : tab.getView();
			i = 0;
		}
		List<ListView> lists = collect(root, v -> v instanceof ListView, new ArrayList<ListView>());
		return lists.size() > i ? lists.get(i) : null;
	}

	/** The pull list of the screen's fragment of the class (a tab, or the only list), once it is there. */
	public static ListView list(FragmentActivity a, Class<? extends Fragment> cls) {
		AppDriver.waitFor(() -> find(a, cls) != null);
		return find(a, cls);
	}

	private static ListView find(FragmentActivity a, Class<? extends Fragment> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f) && f.getView() != null) {
				return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
			}
		}
		return null;
	}

	/** List n of the screen once its first page has come. */
	public static ListView paged(Activity a, int n) {
		AppDriver.waitFor(() -> footer(list(a, n)).length() > 0);
		return list(a, n);
	}

	/** Waits until the list shows n rows (the footer left out), and returns it. */
	public static ListView shows(ListView list, int n) {
		AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == n);
		return list;
	}

	/** The rows once a page is in, each as "leftView1 | leftView2 | bottomView | rightView". */
	public static List<String> rows(ListView list) {
		AppDriver.waitFor(() -> footer(list).length() > 0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View v = row(list, i);
			out.add(text(v, R.id.leftView1) + " | " + text(v, R.id.leftView2) + " | " + text(v, R.id.bottomView) + " | " + text(v, R.id.rightView));
		}
		return out;
	}

	/** The rows of the list as the texts they show (see {@link #text(View)}), the footer left out. */
	public static List<String> texts(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(text(row(list, i)));
		}
		return out;
	}

	/** Waits until list n of the screen shows rows, and returns their texts. */
	public static List<String> loaded(Activity a, int n) {
		AppDriver.waitFor(() -> !texts(list(a, n)).isEmpty());
		return texts(list(a, n));
	}

	/** The row as the list's adapter draws it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** What the row shows, as the screen handed it to the list's adapter. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> item(ListView list, int position) {
		return (Map<String, Object>) list.getAdapter().getItem(position);
	}

	/** The list footer: "显示更多", "已加载全部", "暂无数据", or "" while a page loads. */
	public static String footer(ListView list) {
		View f = list.getAdapter() == null || list.getAdapter().getCount() == 0 ? null
				: row(list, list.getAdapter().getCount() - 1).findViewById(20090809);
		return f == null ? "" : ((TextView) f).getText().toString();
	}

	/** Taps the footer's "显示更多". */
	public static void more(ListView list) {
		row(list, list.getAdapter().getCount() - 1).findViewById(20090809).performClick();
	}

	/** Taps a row as the user would. */
	public static void tap(ListView list, int position) {
		View row = row(list, position);
		View target = row.findViewById(R.id.listLiuChengLayout);
		(target != null ? target : row.findViewById(R.id.woDeTongShiMainList)).performClick();
	}

	/** Taps a row of list n of the screen. */
	public static void tap(Activity a, int n, int position) {
		tap(list(a, n), position);
	}

	/** Long-presses a row and returns the popup it shows. */
	public static View longPress(ListView list, int position) {
		row(list, position).findViewById(R.id.listLiuChengLayout).performLongClick();
		return popup().getContentView();
	}

	/** Long-presses a row and taps an item of its popup. */
	public static void longPress(ListView list, int position, int item) {
		longPress(list, position).findViewById(item).performClick();
	}

	/** Taps the row of the screen's menu list (ListItemFragmentAdapter rows) that has the title. */
	public static void tapMenu(Activity a, String title) {
		ListView list = Ui.<ListView>all(a, android.R.id.list).get(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (title.equals(text(row, R.id.tongShiMainTitle))) {
				row.findViewById(R.id.woDeTongShiMainList).performClick();
				return;
			}
		}
		throw new AssertionError("no menu row " + title);
	}

	/** The url the screen's WebView loaded last. */
	public static String url(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webViewContent)).getLastLoadedUrl();
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits for an autocomplete popup and taps its entry with the title. */
	public static void pick(String title) {
		AppDriver.waitFor(() -> popup() != null && popup().isShowing() && entry(title) != null);
		entry(title).performClick();
	}

	private static View entry(String title) {
		ListView lv = popup().getContentView().findViewById(R.id.commonListView);
		for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
			View v = row(lv, i);
			if (text(v, R.id.spinnerTitle).equals(title)) return v.findViewById(R.id.spinnerLayout);
		}
		return null;
	}

	/** Chooses an item of the action sheet that shows last. */
	public static void sheet(String item) {
		if (!click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item)) throw new AssertionError("no sheet item " + item);
	}

	/** Answers "是" on the latest confirm dialog. */
	public static void yes() {
		if (ShadowAlertDialog.getLatestAlertDialog() == null) throw new AssertionError("no dialog; toast: " + ShadowToast.getTextOfLatestToast());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the latest toast is the text. */
	public static void toast(String text) {
		AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The screen the activity started last for a result; the screens started so far are forgotten. */
	public static Intent forResult(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		AppDriver.forget();
		return intent;
	}

	/** Hands the result of the screen back to the screen that started it for a result. */
	public static void returnResult(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** The phone's task holds the given number of screens (finishActivity asks before closing the last one). */
	public static void screensInTask(int n) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = n;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Waits until a form's approval header has its approver and the role's answer (the base class's own flag), letting
	 * pending layout passes run first (a spinner reports its first selection once more after layout). */
	public static void flowReady(Activity form) {
		Spinner approver = (Spinner) form.findViewById(R.id.shenPiRen);
		AppDriver.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Field done = BaseLiuChengSherlockActionBar.class.getDeclaredField("isFinishRoleAsyn");
				done.setAccessible(true);
				return (Boolean) done.get(form) && approver.getAdapter() != null && approver.getAdapter().getCount() > 0
						&& ((Spinner) form.findViewById(R.id.chaiFen)).getSelectedItem() != null;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** The phone's next network fix. */
	public static void fix(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		AppDriver.waitFor(() -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** The phone's next network fix, at a place whose address the geocoder knows. */
	public static void fix(double latitude, double longitude, String address) {
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, address);
		shadowOf(GeocodeSearch.getGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(a));
		fix(latitude, longitude);
	}

	/** Gives the phone a fix at the address and waits until the screen's location line (daKaDiZhi) shows it. */
	public static void locate(Activity a, double latitude, double longitude, String address) {
		fix(latitude, longitude, address);
		AppDriver.waitFor(() -> address.equals(text(a, R.id.daKaDiZhi)));
	}

	/** Taps the photo strip's camera and answers with a photo. */
	public static void photo(Activity a) throws Exception {
		photo(a, R.id.takePic);
	}

	/** Taps the view that opens the camera (choosing 拍照 when the screen offers a choice) and answers with a photo. */
	public static void photo(Activity a, int cameraView) throws Exception {
		a.findViewById(cameraView).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		if (sheet != null && sheet.isShowing()) click(sheet.getWindow().getDecorView(), "拍照");
		camera(a);
	}

	/** Answers the camera (or crop) screen the activity started by writing a picture where it asked for one. */
	public static void camera(Activity a) throws Exception {
		Intent camera = forResult(a);
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	/** Opens the barcode scanner the intent starts and shows its camera a frame (luminance plane first) with the text's
	 * barcode; returns the scanner once it has finished. */
	public static MipcaActivityCapture scan(Intent scan, Writer writer, BarcodeFormat format, String text) throws Exception {
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = writer.encode(text, format, size.width - 40, size.height / 2);
		byte[] yuv = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(yuv, (byte) 255);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) yuv[(y + size.height / 4) * size.width + x + 20] = 0;
			}
		}
		shadowOf(camera).invokePreviewCallback(yuv);
		AppDriver.waitFor(capture::isFinishing);
		return capture;
	}

	/** The session the app keeps since its last login. */
	public static String session() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("SESSION_ID_KEY", "");
	}

	/** What a WebView with the app's session gets for the url (GET), or for the form (name, value, ...) posted to it. */
	public static String fetch(String url, String... form) {
		HttpURLConnection c = connection(url, session());
		if (form.length > 0) {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
			}
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
		return new String(bytes(c), StandardCharsets.UTF_8);
	}

	/** What the server answers a GET of the url in the given session. */
	public static byte[] bytes(String url, String session) {
		return bytes(connection(url, session));
	}

	private static HttpURLConnection connection(String url, String session) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestProperty("Cookie", "JSESSIONID=" + session);
			return c;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static byte[] bytes(HttpURLConnection c) {
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
