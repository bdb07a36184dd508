/*
 * Drives the attendance screens as zhangsan (employee E1) against the stub server. One test clocks
 * in from the 考勤管理 menu, reads back the stored kaoQin record and the updated menu row, then finds
 * the day in 考勤查询 and its detail. The other test shows that a second clock-out on the same day is
 * refused. Both tests log in through the @Before method, and both punch through clock, which acts
 * on a screen that is already open.
 */
package com.bririto.emp.baifang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.baiFang.kaoQin.KaoQinGuanLiActivity;
import com.bririto.emp.activies.baiFang.kaoQin.KaoQinXiangQingActivity;
import com.bririto.emp.activies.baiFang.kaoQin.ShangBanDaKaActivity;
import com.bririto.emp.activies.baiFang.kaoQin.XiaBanDaKaActivity;
import com.bririto.emp.activies.baiFang.kaoQin.kaoQinChaXunActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 考勤管理: clock in and out with location and one photo, then look the day up in 考勤查询. */
public class KaoQinJobsTest extends ServerTestBase {
	/**
	 * Formatted yyyy-MM-dd like the stored dayDate, so the two compare as plain strings.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void login() {
		AppDriver.loggedIn(server, "zhangsan");
	}

	@Test
	public void clockInShowsOnTheMenuAndInTheRecords() throws Exception {
		KaoQinGuanLiActivity menu = AppDriver.open(KaoQinGuanLiActivity.class, "url", null);
		// Blank entries sit between the actions, so 上班打卡 is row 1 and 考勤查询 is row 5.
		assertEquals("[, 上班打卡, , 下班打卡 , , 考勤查询]", Ui.loaded(menu, 0).toString());
		Ui.tap(menu, 0, 1);
		ShangBanDaKaActivity clockIn = AppDriver.next(menu);
		clock(clockIn, "上海市徐汇区漕溪北路100号");
		// The save raises a dialog, and accepting it is what returns to the menu.
		Ui.yes();
		KaoQinGuanLiActivity after = AppDriver.next(clockIn);
		assertEquals("上班打卡成功", ShadowToast.getTextOfLatestToast());

		// The record is read back so that its server-side times and remark can build the expected
		// texts below.
		Rec day = Server.store().all("kaoQin").get(0);
		assertEquals("E1", day.s("empId"));
		assertEquals(today, day.s("dayDate"));
		assertEquals("上海市徐汇区漕溪北路100号", day.s("shangDiZhi"));
		// The stored picture field holds a path under /upload/.
		assertTrue(day.s("shangBanPic").startsWith("/upload/"));
		// The clock-in row on the menu now carries the time the server recorded.
		assertEquals("上班打卡\t(您已于" + day.s("shangDate") + "打卡成功)", Ui.loaded(after, 0).get(1));

		Ui.tap(after, 0, 5);
		kaoQinChaXunActivity records = AppDriver.next(after);
		// A query row joins name, department and date, then lists the times; the clock-out time is
		// still blank.
		assertEquals("张三|销售一部|" + today + "|  上班时间：" + day.s("shangDate") + "\n  下班时间：\n  备注：" + day.s("remark"),
				Ui.loaded(records, 0).get(0));
		Ui.tap(records, 0, 0);
		KaoQinXiangQingActivity detail = AppDriver.next(records);
		assertEquals("上海市徐汇区漕溪北路100号", Ui.text(detail, R.id.shangBanDiDian));
		// The detail shows lisi's display name as department head.
		assertEquals("李四", Ui.text(detail, R.id.buMenFuZeRen));
	}

	@Test
	public void secondClockOutIsRefusedAndTheScreenStays() throws Exception {
		XiaBanDaKaActivity first = AppDriver.open(XiaBanDaKaActivity.class, "url", null);
		clock(first, "上海市徐汇区漕溪北路100号");
		AppDriver.next(first);
		assertEquals("下班打卡成功", ShadowToast.getTextOfLatestToast());

		XiaBanDaKaActivity again = AppDriver.open(XiaBanDaKaActivity.class, "url", null);
		clock(again, "上海市徐汇区漕溪北路101号");
		// The second save is refused with a toast and starts nothing, so the screen stays.
		Ui.toast("您今天已经打过下班卡");
		assertNull(shadowOf(again).getNextStartedActivity());
		// The stored clock-out address is still the first one, so the refused punch changed
		// nothing.
		assertEquals("上海市徐汇区漕溪北路100号", Server.store().all("kaoQin").get(0).s("xiaDiZhi"));
	}

	/** Locates, takes the one photo and saves. */
	private static void clock(Activity screen, String address) throws Exception {
		// The coordinates are fixed; only the address varies, and that is what the tests compare.
		Ui.locate(screen, 31.188, 121.4365, address);
		Ui.photo(screen, R.id.onePicFragment);
		shadowOf(screen).clickMenuItem(R.id.menuSave);
	}
}
