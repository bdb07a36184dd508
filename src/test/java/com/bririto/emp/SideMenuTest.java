package com.bririto.emp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bririto.emp.activies.LoginActivity;
import com.bririto.emp.activies.MainActivity;
import com.bririto.stub.server.Server;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start: login, MainActivity with its side menu, and each of the eight modules opened from that menu. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	@After
	public void stopServer() {
		Server.stop();
	}

	@Test
	public void eachSideMenuItemOpensItsModuleWithItsViews() throws Exception {
		String server = "127.0.0.1:" + Server.start(0);
		LoginActivity login = AppDriver.login(server, "zhangsan", "123456");
		AppDriver.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity screen = AppDriver.next(login);
		assertTrue(screen instanceof MainActivity);
		ShadowLog.clear();

		int[] items = { R.id.liuChengRenWu, R.id.riChangGongZuo, R.id.changYongShenBao, R.id.keHuGuanLi, R.id.baiFangGuanli,
				R.id.woDeTongShiLayout, R.id.zongHeChaXunLayout, R.id.gengDuoGongNeng };
		List<String> titles = new ArrayList<String>();
		for (int item : items) {
			final Activity from = screen;
			from.findViewById(item).performClick();
			screen = AppDriver.next(from);
			AppDriver.waitFor(() -> true);
			titles.add(screen.getTitle().toString());
		}
		assertEquals("[流程任务, 日常工作, 常用申报, 客户管理, 拜访管理, 我的同事, 综合查询, 更多功能]", titles.toString());
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertTrue(item.tag + ": " + item.msg + " " + item.throwable, item.throwable == null || item.throwable instanceof java.io.IOException || !item.tag.contains("bririto"));
		}
	}
}
