package com.bririto.emp.changyong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.bririto.core.activity.BaseLiuChengSherlockActionBar;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Reads and drives the 常用申报 screens as a user would. */
final class Ui {
	private Ui() {
	}

	/** The pull list of the activity's fragment of the given class (a tab, or the only list). */
	static ListView list(FragmentActivity a, Class<? extends Fragment> cls) {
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

	/** The rows once a page is in, each as "leftView1 | leftView2 | bottomView | rightView". */
	static List<String> rows(ListView list) {
		AppDriver.waitFor(() -> footer(list).length() > 0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View v = row(list, i);
			out.add(text(v, R.id.leftView1) + " | " + text(v, R.id.leftView2) + " | " + text(v, R.id.bottomView) + " | " + text(v, R.id.rightView));
		}
		return out;
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The list footer: "显示更多", "已加载全部", "暂无数据", or "" while a page loads. */
	static String footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		View f = adapter == null || adapter.getCount() == 0 ? null
				: adapter.getView(adapter.getCount() - 1, null, list).findViewById(20090809);
		return f == null ? "" : ((TextView) f).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Long-presses a row and taps an item of its popup. */
	static void longPress(ListView list, int position, int item) {
		row(list, position).findViewById(R.id.listLiuChengLayout).performLongClick();
		popup().getContentView().findViewById(item).performClick();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits for an autocomplete popup and taps its entry with the title. */
	static void pick(String title) {
		AppDriver.waitFor(() -> popup() != null && popup().isShowing() && entry(title) != null);
		entry(title).performClick();
	}

	private static View entry(String title) {
		ListView lv = popup().getContentView().findViewById(R.id.commonListView);
		for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (text(v, R.id.spinnerTitle).equals(title)) return v.findViewById(R.id.spinnerLayout);
		}
		return null;
	}

	/** Answers "是" on the latest confirm dialog. */
	static void confirm() {
		if (ShadowAlertDialog.getLatestAlertDialog() == null) throw new AssertionError("no dialog; toast: " + ShadowToast.getTextOfLatestToast());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the screen has shown the toast (a late answer of an earlier test's screen may show another). */
	static void toasted(String text) {
		try {
			AppDriver.waitFor(() -> ShadowToast.showedToast(text));
		} catch (AssertionError e) {
			throw new AssertionError("no toast \"" + text + "\"; the latest was \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
	}

	/** Forgets the screens started so far (the start queue is shared by all activities). */
	static void drain(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	/** Waits until a screen of the class is started, and returns its intent. */
	static Intent started(Activity a, Class<? extends Activity> cls) {
		Intent[] hit = new Intent[1];
		AppDriver.waitFor(() -> {
			for (Intent i = shadowOf(a).getNextStartedActivity(); i != null && hit[0] == null; i = shadowOf(a).getNextStartedActivity()) {
				if (i.getComponent().getClassName().equals(cls.getName())) hit[0] = i;
			}
			return hit[0] != null;
		});
		return hit[0];
	}

	/** Waits until a screen of the class is started, and opens it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity a, Class<T> cls) {
		return Robolectric.buildActivity(cls, started(a, cls)).setup().get();
	}

	/** The phone's task holds the given number of screens (finishActivity asks before closing the last one). */
	static void screensInTask(int n) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = n;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Waits until the add screen's approval header has answered the role's approver request (the base class's own flag),
	 * letting pending layout passes run first (a spinner reports its first selection once more after layout). */
	static void flowReady(Activity a) {
		AppDriver.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Field done = BaseLiuChengSherlockActionBar.class.getDeclaredField("isFinishRoleAsyn");
				done.setAccessible(true);
				return (Boolean) done.get(a) && ((android.widget.Spinner) a.findViewById(R.id.chaiFen)).getSelectedItem() != null;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** The page a WebView would show for a row's url, fetched from the server with the app's session. */
	static String page(String server, String url) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String session = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("SESSION_ID_KEY", "");
		URLConnection c = new URL("http://" + server + "/bririto" + url).openConnection();
		c.setRequestProperty("Cookie", "JSESSIONID=" + session);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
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
}
