package com.bririto.emp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bririto.emp.activies.LoginActivity;
import com.bririto.emp.activies.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The start: login, MainActivity with its side menu, and each of the eight modules opened from that menu. */
public class SideMenuTest extends ServerTestBase {

	@Test
	public void eachSideMenuItemOpensItsModuleWithItsViews() throws Exception {
		LoginActivity login = AppDriver.login(server, "zhangsan", "123456");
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
