package com.bririto.emp.liucheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririto.core.util.AppConstants;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.activies.riChang.feiYong.FeiYongBaoXiaoAddActivity;
import com.bririto.emp.activies.riChang.feiYong.FeiYongBaoXiaoListAddActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Small helpers for the approval-flow tests: list rows, the save-and-submit confirmation, and pages a WebView would load. */
final class Ui {
	private Ui() {
	}

	/** The list of the screen's pull-to-refresh list fragment, once it shows at least the given number of rows. */
	static ListView list(Activity a, int rows) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 1 >= rows);
		return list;
	}

	/** The list of tab i of a tabbed screen, once it shows at least the given number of rows. */
	static ListView tab(FragmentActivity a, int i, int rows) {
		AppDriver.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i) != null);
		View v = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
		ListView list = ((PullToRefreshListView) v.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 1 >= rows);
		return list;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Presses 保存 and answers 是 to "保存后将直接提交流程审批，确定提交吗？". */
	static void saveAndSubmit(Activity a) {
		shadowOf(a).clickMenuItem(R.id.menuSave);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The phone's task holds n screens (the app's Back asks before closing the last one). */
	static void screensInTask(int n) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = n;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** Logs in as another user: the login screen would sign in again with the account it saved, so that is forgotten first. */
	static void switchUser(String server, String user) {
		new File(AppConstants.CACHE_DATA_CONF_DIR, "conf.json").delete();
		forgetStartedScreens();
		AppDriver.loggedIn(server, user);
	}

	/** Drops the record of screens started so far (Robolectric keeps one for the whole app, the latest first). */
	static void forgetStartedScreens() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Waits until the screen has started the given screen (e.g. the list after a successful save). */
	static void waitForScreen(Activity from, Class<?> screen) {
		try {
			AppDriver.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
					&& screen.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		} catch (AssertionError e) {
			throw new AssertionError(screen.getSimpleName() + " not started; last message: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** zhangsan's leave request, posted as the leave form posts it, waiting for lisi (his role's superior). */
	static Rec pendingLeave(String server, String title) {
		AppDriver.loggedIn(server, "zhangsan");
		fetch("http://" + server + "/bririto/app/daily/noteforleave/noteforleave-add.action", session(), "title", title,
				"content", "家中有事", "employeeId", "E1", "processType", "2", "startTime", "2024-06-03", "endTime", "2024-06-03",
				"days", "1", "hours", "0", "toType", "toSubmit", "selectRole", "R1", "nextEmp", "E2", "chaifenAuditorId", "E4");
		return Server.store().all("noteforleave").get(0);
	}

	/** Adds a detail row to the expense claim on its row screen (明细添加) and hands it back as that screen does. */
	static void addExpenseRow(FeiYongBaoXiaoAddActivity form, String reason, String amount) {
		form.findViewById(R.id.addListItem).performClick();
		IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		FeiYongBaoXiaoListAddActivity item = Robolectric.buildActivity(FeiYongBaoXiaoListAddActivity.class, request.intent).setup().get();
		screensInTask(3);
		AppDriver.waitFor(() -> ((Spinner) item.findViewById(R.id.leiXing)).getAdapter() != null);
		type(item, R.id.shiYou, reason);
		type(item, R.id.jinE, amount);
		((RadioButton) item.findViewById(R.id.fou)).setChecked(true);
		shadowOf(item).clickMenuItem(R.id.menuSave);
		shadowOf(form).receiveResult(request.intent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
	}

	/** The session the app keeps since its last login. */
	static String session() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("SESSION_ID_KEY", "");
	}

	/** What a WebView with the session cookie gets for the url (GET), or for a form posted to it. */
	static String fetch(String url, String session, String... form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestProperty("Cookie", "JSESSIONID=" + session);
			if (form.length > 0) {
				StringBuilder body = new StringBuilder();
				for (int i = 0; i < form.length; i += 2) {
					body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
				}
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = c.getOutputStream();
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
