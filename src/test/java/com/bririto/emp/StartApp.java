package com.bririto.emp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bririto.emp.activies.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on its host, Robolectric: opens LoginActivity, types the server address, user and password given as
 * -Dapp.server, -Dapp.user and -Dapp.pass, presses login and reports the screen reached. Not part of the test run
 * (the README's start command names it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		LoginActivity login = AppDriver.login(System.getProperty("app.server", "127.0.0.1:8080"),
				System.getProperty("app.user", "zhangsan"), System.getProperty("app.pass", "123456"));
		AppDriver.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		if (shadowOf(login).peekNextStartedActivity() != null) {
			Activity main = AppDriver.next(login);
			System.out.println("Screen reached: " + main.getClass().getSimpleName() + " (" + main.getTitle() + ")");
		} else {
			System.out.println("Still on LoginActivity: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
