/*
 * Login tests that run against the business server ServerTestBase starts, driven through AppDriver
 * and Ui. They cover the fields of LoginActivity and a first login that reaches MainActivity with
 * a saved session. They also cover a later start that logs in again from the saved account, a
 * phone with no device id, and confirming a takeover of an account logged in on another device.
 * The rest check an update download when the server has a newer version, a refused password, and a
 * request without a session sending the user back to LoginActivity.
 */
package com.bririto.emp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.bririto.emp.activies.LoginActivity;
import com.bririto.emp.activies.MainActivity;
import com.bririto.emp.activies.riChang.gongGao.GongGaoGuanLiActivity;
import com.bririto.stub.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestBase {

	@Test
	public void loginScreenHasItsFields() {
		// Only builds the screen; nothing is typed or sent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.findViewById(R.id.inputURL) instanceof EditText);
		assertTrue(login.findViewById(R.id.userNameEdit) instanceof EditText);
		assertTrue(login.findViewById(R.id.passWordEdit) instanceof EditText);
		assertTrue(login.findViewById(R.id.loginBtn) instanceof Button);
	}

	@Test
	public void seededUserReachesMainActivityWithItsSideMenu() {
		LoginActivity login = AppDriver.login(server, "zhangsan", "123456");
		MainActivity main = AppDriver.next(login);
		// A non-empty session id in the app's preferences shows the login reply was stored.
		assertTrue(main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).getString("SESSION_ID_KEY", "").length() > 0);
		assertEquals("欢迎您，张三", ((android.widget.TextView) main.findViewById(R.id.mainMenuEmpName)).getText().toString());
	}

	@Test
	public void nextStartLogsInAgainFromTheSavedAccount() {
		LoginActivity first = AppDriver.login(server, "lisi", "123456");
		// Waiting for the first hand-off makes sure the account is saved before the second
		// LoginActivity is built.
		AppDriver.started(first);

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AppDriver.started(again);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// The saved user name is filled in on the screen that starts MainActivity by itself.
		assertEquals("lisi", ((EditText) again.findViewById(R.id.userNameEdit)).getText().toString());
	}

	/** A phone that gives no device id still logs in, and its push ids still reach the server. */
	@Test
	public void phoneWithoutDeviceIdStillLogsIn() {
		LoginActivity login = AppDriver.login(server, "zhangsan", "123456", null);
		AppDriver.started(login);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The push id reaches the server's record for E1 some time after MainActivity starts, so
		// the check polls.
		AppDriver.waitFor(() -> Server.store().get("employee", "E1").s("pushChannelId").length() > 0);
	}

	@Test
	public void userLoggedInElsewhereIsAskedBeforeTakingOverTheAccount() throws Exception {
		java.net.HttpURLConnection other = (java.net.HttpURLConnection) new java.net.URL("http://" + server
				+ "/bririto/app/desktop/login/logon.action?userID=wangwu&pass=123456&deviceId=OTHER").openConnection();
		other.getInputStream().close();

		LoginActivity login = AppDriver.login(server, "wangwu", "123456");
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Nothing may start until the question is answered.
		assertEquals(null, shadowOf(login).peekNextStartedActivity());
		Ui.yes();
		AppDriver.started(login);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerServerVersionDownloadsTheUpdateForTheInstaller() throws Exception {
		System.setProperty("bririto.app.version", "1.2.0");
		LoginActivity login = AppDriver.login(server, "zhangsan", "123456");
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The version property is cleared once the dialog is up, before the answer, so it does not
		// outlive this test.
		System.clearProperty("bririto.app.version");
		Ui.yes();
		AppDriver.started(login);

		android.content.Intent install = shadowOf(login).getNextStartedActivity();
		// The started intent carries the APK MIME type and points at a downloaded file that is not
		// empty.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() {
		LoginActivity login = AppDriver.login(server, "zhangsan", "wrong");
		AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误。", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void requestWithoutSessionReturnsToLogin() {
		Context app = RuntimeEnvironment.getApplication();
		// Only the host is stored, so the screen's request goes out without a session.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("URL_HOST_KEY", server).commit();
		GongGaoGuanLiActivity screen = Robolectric.buildActivity(GongGaoGuanLiActivity.class).setup().get();
		AppDriver.started(screen);
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
