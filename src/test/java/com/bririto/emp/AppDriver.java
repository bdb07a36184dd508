package com.bririto.emp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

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

	/** Opens the screen that the activity started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no screen was started from " + from.getClass().getSimpleName());
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in through LoginActivity and waits until it hands on to MainActivity; the session is then in the app's preferences. */
	public static void loggedIn(String server, String user) {
		LoginActivity login = login(server, user, "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		login.finish();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the screens started so far are not the job's
		}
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
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		ShadowPausedAsyncTask.overrideExecutor(WORK);
		new File(AppConstants.CACHE_DATA_CONF_DIR, "conf.json").delete();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> login.findViewById(R.id.loginLayout).getVisibility() == android.view.View.VISIBLE);
		((EditText) login.findViewById(R.id.inputURL)).setText(server);
		((EditText) login.findViewById(R.id.userNameEdit)).setText(user);
		((EditText) login.findViewById(R.id.passWordEdit)).setText(pass);
		login.findViewById(R.id.loginBtn).performClick();
		return login;
	}
}
