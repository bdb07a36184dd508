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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private String server;

	@Before
	public void startServer() throws Exception {
		server = "127.0.0.1:" + Server.start(0);
	}

	@After
	public void stopServer() {
		Server.stop();
	}

	@Test
	public void loginScreenHasItsFields() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.findViewById(R.id.inputURL) instanceof EditText);
		assertTrue(login.findViewById(R.id.userNameEdit) instanceof EditText);
		assertTrue(login.findViewById(R.id.passWordEdit) instanceof EditText);
		assertTrue(login.findViewById(R.id.loginBtn) instanceof Button);
	}

	@Test
	public void seededUserReachesMainActivityWithItsSideMenu() {
		LoginActivity login = AppDriver.login(server, "zhangsan", "123456");
		AppDriver.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = AppDriver.next(login);
		assertTrue(main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).getString("SESSION_ID_KEY", "").length() > 0);
		assertEquals("欢迎您，张三", ((android.widget.TextView) main.findViewById(R.id.mainMenuEmpName)).getText().toString());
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
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("URL_HOST_KEY", server).commit();
		GongGaoGuanLiActivity screen = Robolectric.buildActivity(GongGaoGuanLiActivity.class).setup().get();
		AppDriver.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
