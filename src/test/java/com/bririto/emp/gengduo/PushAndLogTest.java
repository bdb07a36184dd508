/*
 * Drives the app under Robolectric against the stub server, with each test starting logged in.
 * Push messages are sent as broadcasts, and the posted notifications are checked for the screen
 * each one opens. A crash is reported and followed through to the uploaded log archive, and the
 * web viewer is checked to load a server page. push() delivers one message and returns the
 * notifications posted so far. opens() picks one of them by title and returns the intent its
 * pending intent was built from, so targets and extras are checked without launching anything.
 */
package com.bririto.emp.gengduo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.webkit.WebView;

import com.baidu.android.pushservice.PushConstants;
import com.bririto.core.activity.CrashApplication;
import com.bririto.core.util.AppConstants;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.LoginActivity;
import com.bririto.emp.activies.MainActivity;
import com.bririto.emp.activies.common.WebViewActivity;
import com.bririto.emp.activies.common.XiangQingActivity;
import com.bririto.emp.activies.liuCheng.LiuChengRenWuActivity;
import com.bririto.emp.activies.riChang.tiXing.TiXingGuanLiActivity;
import com.bririto.emp.activies.riChang.tiXing.TiXingXiangQingActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class PushAndLogTest extends ServerTestBase {

	/**
	 * Runs before each test, so every test starts logged in as employee E1; the push test depends
	 * on this login having bound the push service.
	 */
	@Before
	public void login() {
		AppDriver.loggedIn(server, "zhangsan");
	}

	/**
	 * Broadcasts the message with the push library's message action, restricted to the app's own
	 * package. The returned list holds all notifications the shadow manager has, not only the new
	 * one.
	 */
	private static List<Notification> push(String message) {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName());
		intent.putExtra(PushConstants.EXTRA_PUSH_MESSAGE, message);
		app.sendBroadcast(intent);
		// Idles the main looper so the receiver runs and posts its notification before the list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The screen the notification with the title opens. */
	private static Intent opens(List<Notification> all, String title) {
		// Takes the first notification in the list whose title matches. The saved intent exposes
		// the target component and extras without starting the activity.
		for (Notification n : all) {
			if (title.equals(shadowOf(n).getContentTitle().toString())) return shadowOf(n.contentIntent).getSavedIntent();
		}
		// A missing title fails the test and names the title it looked for.
		throw new AssertionError("no notification " + title);
	}

	/** Login binds the push service and reports the ids to the server; each message type posts a notification that opens its screen. */
	@Test
	public void pushIsBoundAndMessagesPostNotifications() {
		Store.Rec emp = Server.store().get("employee", "E1");
		// Binding finishes in the background after login, so the test waits until both ids on the
		// employee record are non-empty instead of checking once.
		AppDriver.waitFor(() -> emp.s("pushUserId").length() > 0 && emp.s("pushChannelId").length() > 0);

		// A message with result false posts nothing; nothing was posted before it, so the whole
		// list is empty.
		assertEquals(0, push("{\"result\":false,\"title\":\"t\",\"content\":\"c\",\"type\":0}").size());
		// Each message is looked at right after it is posted: two in the same second may share an id.
		assertEquals(LiuChengRenWuActivity.class.getName(), opens(push("{\"result\":true,\"title\":\"待办流程\",\"content\":\"您有1条待办\",\"type\":0}"), "待办流程").getComponent().getClassName());
		assertEquals(TiXingGuanLiActivity.class.getName(), opens(push("{\"result\":true,\"title\":\"提醒\",\"content\":\"有新提醒\",\"type\":1}"), "提醒").getComponent().getClassName());
		// Type 2 carries a reminder id and a date. Title and content arrive with HTML tags, and
		// both the extras and the notification title show them stripped: "<b>加急</b>提醒" becomes
		// "加急提醒".
		Intent reminder = opens(push("{\"result\":true,\"title\":\"<b>加急</b>提醒\",\"content\":\"<p>明天开会</p>\",\"type\":2,\"id\":\"T9\",\"alertDate\":\"2024-05-07\"}"), "加急提醒");
		assertEquals(TiXingXiangQingActivity.class.getName(), reminder.getComponent().getClassName());
		assertEquals("T9", reminder.getStringExtra("id"));
		assertEquals("加急提醒", reminder.getStringExtra("bottomView"));
		assertEquals("明天开会", reminder.getStringExtra("contents"));
		assertEquals("2024-05-07", reminder.getStringExtra("leftView1"));
		List<Notification> all = push("{\"result\":true,\"title\":\"公告\",\"content\":\"<p>五一放假</p>\",\"type\":3}");

		// Type 3 opens the detail screen. Building it from the saved intent shows the title in a
		// text view and the tag-free content loaded into a web view.
		XiangQingActivity notice = Robolectric.buildActivity(XiangQingActivity.class, opens(all, "公告")).setup().get();
		assertEquals("公告", Ui.text(notice, R.id.nameView));
		assertEquals("五一放假", shadowOf((WebView) notice.findViewById(R.id.tiXingNeiRong)).getLastLoadDataWithBaseURL().data);

		// Type 4 points at the login screen with the content as an extra, and it kills the app's
		// own process, which the shadow process records.
		all = push("{\"result\":true,\"title\":\"账号已停用\",\"content\":\"请联系管理员\",\"type\":4}");
		assertEquals(LoginActivity.class.getName(), opens(all, "账号已停用").getComponent().getClassName());
		assertEquals("请联系管理员", opens(all, "账号已停用").getStringExtra("content"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** A crash is written as a log; the next start of MainActivity zips and uploads it, then archives the logs. */
	@Test
	public void crashLogIsUploadedAtTheNextStart() throws Exception {
		// Calls the crash handler directly rather than throwing, so the test thread keeps running;
		// the temp log directory must then hold a file.
		CrashApplication.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("测试崩溃"));
		assertTrue(new File(AppConstants.tmp_url).list().length > 0);
		AppDriver.open(MainActivity.class);
		// Upload and archiving happen in the background. The wait ends only once a softwareLog
		// record exists and the temp directory is gone.
		AppDriver.waitFor(() -> !Server.store().all("softwareLog").isEmpty() && !new File(AppConstants.tmp_url).exists());
		Store.Rec log = Server.store().all("softwareLog").get(0);
		assertEquals("E1", log.s("empId"));
		// The record's first file url is relative to the server's /bririto context and is fetched
		// with the current session.
		byte[] zip = Ui.bytes("http://" + server + "/bririto" + log.list("file").get(0).s("url"), Ui.session());
		String crash = "";
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// Only entries named crash-… are read; if several exist, the last one wins. If none
			// exist, crash stays empty and the assertion shows it as the failure message.
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				if (e.getName().startsWith("crash-")) crash = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		assertTrue(crash, crash.contains("java.lang.IllegalStateException: 测试崩溃"));
		// The logs end up archived under the log directory.
		assertTrue(new File(AppConstants.log_url).list().length > 0);
	}

	/** WebViewActivity (a list's "查看") loads the page at the server in the session. */
	@Test
	public void webViewerLoadsTheServersPage() {
		// The url extra is only a path; the expected url shows the activity prefixes the server
		// address and the /bririto context.
		WebViewActivity page = AppDriver.open(WebViewActivity.class, "url", "/web/about.html");
		assertEquals("http://" + server + "/bririto/web/about.html", Ui.url(page));
		assertFalse(Ui.session().isEmpty());
	}
}
