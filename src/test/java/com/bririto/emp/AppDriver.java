package com.bririto.emp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bririto.core.util.AppConstants;
import com.bririto.emp.activies.LoginActivity;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens under Robolectric as a user would. */
public final class AppDriver {
	public static final String DEVICE_ID = "860000012345678";

	/** The screens' AsyncTasks run one at a time, as on a phone, on an executor whose idleness {@link #settle()} can see. */
	private static final ThreadPoolExecutor WORK = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

	private AppDriver() {
	}

	/** Lets every AsyncTask the screens started finish and deliver its result (and any task that result starts). */
	public static void settle() {
		do {
			waitFor(() -> WORK.getActiveCount() == 0 && WORK.getQueue().isEmpty());
			shadowOf(Looper.getMainLooper()).idle();
		} while (WORK.getActiveCount() > 0 || !WORK.getQueue().isEmpty());
	}

	/** Idles the main looper while the screens' AsyncTasks run, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the activity has started a screen, opens it and forgets the screens started before it. */
	public static <T extends Activity> T next(Activity from) {
		return next(from, Activity.class);
	}

	/** Waits until the activity has started a screen of the class, opens it and forgets the screens started before it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<?> screen) {
		Intent intent = started(from, screen);
		forget();
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the menu item and opens the screen it starts. */
	public static <T extends Activity> T menu(Activity a, int item) {
		shadowOf(a).clickMenuItem(item);
		return next(a);
	}

	/** Waits until the activity has started a screen, and returns it without opening it. */
	public static Intent started(Activity from) {
		return started(from, Activity.class);
	}

	/** Waits until the screen the activity started last is of the class (any screen for Activity), and returns it. */
	public static Intent started(Activity from, Class<?> screen) {
		BooleanSupplier hit = () -> {
			Intent i = shadowOf(from).peekNextStartedActivity();
			return i != null && (screen == Activity.class || screen.getName().equals(i.getComponent().getClassName()));
		};
		if (!hit.getAsBoolean()) {
			try {
				waitFor(hit);
			} catch (AssertionError e) {
				throw new AssertionError("no " + screen.getSimpleName() + " started from " + from.getClass().getSimpleName() + "; " + e.getMessage());
			}
		}
		return shadowOf(from).peekNextStartedActivity();
	}

	/** Forgets the screens started so far (Robolectric keeps one record for the whole app, the latest first). */
	public static void forget() {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Logs in as the user through LoginActivity and waits until it hands on to MainActivity; the session is then in the
	 * app's preferences. The screens started before and by the login are forgotten. */
	public static void loggedIn(String server, String user) {
		forget();
		LoginActivity login = login(server, user, "123456");
		started(login);
		login.finish();
		forget();
	}

	/** Opens a screen with the extras its caller gives, as key/value pairs. */
	public static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens LoginActivity with no saved account, types the server address, user and password and presses login. */
	public static LoginActivity login(String server, String user, String pass) {
		return login(server, user, pass, DEVICE_ID);
	}

	/** As {@link #login(String, String, String)}, on a phone that gives the device id (null for none). */
	public static LoginActivity login(String server, String user, String pass, String deviceId) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
		ShadowPausedAsyncTask.overrideExecutor(WORK);
		new File(AppConstants.CACHE_DATA_CONF_DIR, "conf.json").delete();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> login.findViewById(R.id.loginLayout).getVisibility() == android.view.View.VISIBLE);
		Ui.type(login, R.id.inputURL, server);
		Ui.type(login, R.id.userNameEdit, user);
		Ui.type(login, R.id.passWordEdit, pass);
		login.findViewById(R.id.loginBtn).performClick();
		return login;
	}
}
