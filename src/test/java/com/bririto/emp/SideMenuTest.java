/*
 * Tests that log in against the server from ServerTestBase and check MainActivity's side menu. One
 * test clicks each of the eight menu entries in turn, each on the screen the previous click
 * opened, and checks the titles and the app's logged exceptions. Two others recreate MainActivity.
 * They check that a menu closed by the user stays closed and that the first list holds a single
 * child.
 */
package com.bririto.emp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.bririto.emp.activies.LoginActivity;
import com.bririto.emp.activies.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The start: login, MainActivity with its side menu, and each of the eight modules opened from that menu. */
public class SideMenuTest extends ServerTestBase {

	@Test
	public void eachSideMenuItemOpensItsModuleWithItsViews() throws Exception {
		LoginActivity login = AppDriver.login(server, "zhangsan", "123456");
		Activity screen = AppDriver.next(login);
		assertTrue(screen instanceof MainActivity);
		// Clearing the log first limits the check below to what opening the modules logs.
		ShadowLog.clear();

		int[] items = { R.id.liuChengRenWu, R.id.riChangGongZuo, R.id.changYongShenBao, R.id.keHuGuanLi, R.id.baiFangGuanli,
				R.id.woDeTongShiLayout, R.id.zongHeChaXunLayout, R.id.gengDuoGongNeng };
		List<String> titles = new ArrayList<String>();
		for (int item : items) {
			final Activity from = screen;
			// The click goes to the screen opened last, so every module screen must carry the side
			// menu's views.
			from.findViewById(item).performClick();
			screen = AppDriver.next(from);
			// A condition that holds at once still idles the main looper one time.
			AppDriver.waitFor(() -> true);
			titles.add(screen.getTitle().toString());
		}
		assertEquals("[流程任务, 日常工作, 常用申报, 客户管理, 拜访管理, 我的同事, 综合查询, 更多功能]", titles.toString());
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Only IOExceptions may be logged with a throwable under the app's own tags.
			assertTrue(item.tag + ": " + item.msg + " " + item.throwable, item.throwable == null || item.throwable instanceof java.io.IOException || !item.tag.contains("bririto"));
		}
	}

	/** The home screen opens with its side menu shown; closed by the user, it stays closed when the screen is recreated. */
	@Test
	public void recreatedHomeScreenKeepsTheMenuClosed() {
		AppDriver.loggedIn(server, "zhangsan");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// Idling for a second of looper time lets delayed main-thread posts run before the menu is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(menu(home.get()).isMenuVisible());
		shadowOf(home.get()).clickMenuItem(android.R.id.home);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(menu(home.get()).isMenuVisible());
		home.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(menu(home.get()).isMenuVisible());
	}

	/** Turned, the home screen shows its module list once, with its entries. */
	@Test
	public void recreatedHomeScreenShowsItsListOnce() {
		AppDriver.loggedIn(server, "zhangsan");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		home.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Exactly one child shows the list was not added a second time by the recreate.
		assertEquals(1, ((ViewGroup) home.get().findViewById(R.id.mainListOne)).getChildCount());
		assertEquals("通知公告", Ui.texts(Ui.list(home.get(), 0)).get(1));
	}

	private static MenuDrawer menu(Activity a) {
		// The drawer is looked up by the menudrawer library's own id in the window's decor view.
		return (MenuDrawer) a.getWindow().getDecorView().findViewById(net.simonvt.menudrawer.R.id.md__drawer);
	}
}
