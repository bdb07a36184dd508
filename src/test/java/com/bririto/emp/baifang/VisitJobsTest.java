/*
 * Covers the dealer (经销商) and system (系统) visit flows and the nearby market activities. A fix
 * selects the nearby customer, and tapping it lists that customer's reports. Adding a report for
 * today opens its detail, and each punch goes through punch, which locates, photographs and saves
 * on the punch screen, then returns the refreshed detail. After each punch the stored report and
 * the customer's last-visit date are read back from the stub server. The nearby-activities test
 * checks the intents started for the map and for an activity's report.
 */
package com.bririto.emp.baifang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TableRow;

import com.bririto.core.activity.BasicMapGuiJiActivity;
import com.bririto.core.activity.CommonBaiFangDaKaXiangQingActivity;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.baiFang.jingXiaoShang.JingXiaoShangBaiFangActivity;
import com.bririto.emp.activies.baiFang.jingXiaoShang.JingXiaoShangBaiFangBaoGaoActivity;
import com.bririto.emp.activies.baiFang.jingXiaoShang.JingXiaoShangBaiFangDaKaActivity;
import com.bririto.emp.activies.baiFang.jingXiaoShang.JingXiaoShangBaiFangXiangQingActivity;
import com.bririto.emp.activies.baiFang.shiChangHuoDong.ShiChangHuoDongBaiFangActivity;
import com.bririto.emp.activies.baiFang.xiTong.XiTongBaiFangActivity;
import com.bririto.emp.activies.baiFang.xiTong.XiTongBaiFangBaoGaoActivity;
import com.bririto.emp.activies.baiFang.xiTong.XiTongBaiFangDaKaActivity;
import com.bririto.emp.activies.baiFang.xiTong.XiTongBaiFangQianTuiActivity;
import com.bririto.emp.activies.baiFang.xiTong.XiTongBaiFangXiangQingActivity;
import com.bririto.emp.activies.changYong.shiChang.JinChangHuoDongQingKuangActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 经销商拜访 and 系统拜访: pick the customer near me, create the day's report, sign in and out with location and photos. */
public class VisitJobsTest extends ServerTestBase {
	/**
	 * Formatted like the dates the server stores and shows, so they compare as plain strings.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void login() {
		AppDriver.loggedIn(server, "zhangsan");
	}

	@Test
	public void dealerVisitCreatesTheReportAndSignsIn() throws Exception {
		JingXiaoShangBaiFangActivity plan = AppDriver.open(JingXiaoShangBaiFangActivity.class, "url", null);
		// The fix lands near one dealer; its row gives a distance starting 约0. and an empty
		// last-visit date.
		Ui.fix(31.19, 121.44, "上海市徐汇区漕溪北路");
		List<String> dealers = Ui.loaded(plan, 0);
		assertEquals(1, dealers.size());
		assertTrue(dealers.get(0), dealers.get(0).startsWith("上海华联商贸有限公司|上次拜访日期：|约0."));

		Ui.tap(plan, 0, 0);
		JingXiaoShangBaiFangBaoGaoActivity reports = AppDriver.next(plan);
		// The list already holds a report dated 2014-09-20 that has no sign-out.
		assertEquals("报告日期：2014-09-20|填报人：张三|签到时间：2014-09-20 09:30\n签退时间：", Ui.loaded(reports, 0).get(0));
		shadowOf(reports).clickMenuItem(R.id.menuAdd);
		// Adding asks for confirmation; accepting it creates today's report and opens its detail.
		Ui.yes();
		JingXiaoShangBaiFangXiangQingActivity detail = AppDriver.next(reports);
		assertEquals(today, Ui.text(detail, R.id.stateText));
		assertEquals("[拜访签到, 拜访签退]", Ui.loaded(detail, 0).toString());

		// Row 0 is the sign-in, and punch checks that it opens the dealer punch screen.
		JingXiaoShangBaiFangXiangQingActivity after = punch(detail, 0, JingXiaoShangBaiFangDaKaActivity.class, "上海市徐汇区漕溪北路100号");
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

		Rec report = Server.store().all("dealerVisit").get(0);
		assertEquals("上海市徐汇区漕溪北路100号", report.s("qiandaoDiZhi"));
		// The stored longitude comes from the punch screen's fix (121.5271), not from the 121.44
		// used to find the dealer.
		assertEquals("121.5271", report.s("qiandaoLongitude"));
		assertEquals(1, report.list("qiandaofiles").size());
		// Signing in also moves the dealer's last-visit date to today.
		assertEquals(today, Server.store().get("dealer", "K1").s("shangCiBaiFangRiQi"));

		assertEquals(today, Ui.text(after, R.id.stateText));
		// The sign-in row now carries its time, and tapping it shows the punch with its address
		// and one photo.
		assertEquals("拜访签到(" + report.s("qiandaoDate") + ")", Ui.loaded(after, 0).get(0));
		Ui.tap(after, 0, 0);
		CommonBaiFangDaKaXiangQingActivity punched = AppDriver.next(after);
		assertEquals("上海市徐汇区漕溪北路100号", Ui.text(punched, R.id.diZhi));
		assertEquals(1, ((TableRow) punched.findViewById(R.id.imgList)).getChildCount());
	}

	@Test
	public void systemVisitSignsInAndOut() throws Exception {
		XiTongBaiFangActivity plan = AppDriver.open(XiTongBaiFangActivity.class, "url", null);
		Ui.fix(31.23, 121.53, "上海市浦东新区张杨路");
		List<String> systems = Ui.loaded(plan, 0);
		assertEquals(1, systems.size());
		// One system is nearby; its row starts with the name and distance and ends with the
		// address.
		assertTrue(systems.get(0), systems.get(0).startsWith("联华超市|约0.") && systems.get(0).endsWith("地址：上海市浦东新区张杨路500号"));

		Ui.tap(plan, 0, 0);
		XiTongBaiFangBaoGaoActivity reports = AppDriver.next(plan);
		shadowOf(reports).clickMenuItem(R.id.menuAdd);
		Ui.yes();
		XiTongBaiFangXiangQingActivity detail = AppDriver.next(reports);
		// The test waits for the detail's rows before tapping one, and again before the sign-out,
		// because each punch returns a new detail screen.
		Ui.loaded(detail, 0);
		detail = punch(detail, 0, XiTongBaiFangDaKaActivity.class, "上海市浦东新区张杨路500号");
		Ui.loaded(detail, 0);
		// Row 1 is the sign-out, through its own punch screen, with a different address so the two
		// punches can be told apart.
		detail = punch(detail, 1, XiTongBaiFangQianTuiActivity.class, "上海市浦东新区张杨路501号");
		assertEquals("签退成功", ShadowToast.getTextOfLatestToast());

		Rec report = Server.store().all("systemVisit").get(0);
		assertEquals("S1", report.s("customerId"));
		assertEquals("上海市浦东新区张杨路501号", report.s("qiantuiDiZhi"));
		assertEquals(1, report.list("qiantuifiles").size());
		assertEquals("[拜访签到(" + report.s("qiandaoDate") + "), 拜访签退(" + report.s("qiantuiDate") + ")]", Ui.loaded(detail, 0).toString());
		// The system's last-date field is shangCiRiQi, unlike the dealer's shangCiBaiFangRiQi.
		assertEquals(today, Server.store().get("system", "S1").s("shangCiRiQi"));

		// Reopened by id and name, the report list shows today's report with both times.
		XiTongBaiFangBaoGaoActivity again = AppDriver.open(XiTongBaiFangBaoGaoActivity.class, "xiTongId", "S1", "xiTongName", "联华超市");
		assertEquals("报告日期：" + today + "|填报人：张三|签到时间：" + report.s("qiandaoDate") + "\n签退时间：" + report.s("qiantuiDate"),
				Ui.loaded(again, 0).get(0));
	}

	@Test
	public void nearbyMarketActivitiesOpenTheirReportsAndMap() {
		ShiChangHuoDongBaiFangActivity nearby = AppDriver.open(ShiChangHuoDongBaiFangActivity.class, "url", null);
		Ui.fix(31.1925, 121.4372, "上海市徐汇区天钥桥路");
		// One activity is in range, and its distance is given in kilometres.
		assertEquals("[联华超市徐汇店|活动类型：进场   费用类型：进场费|距0.06公里|百瑞橙汁300ml\n2014-07-06\n上海市徐汇区天钥桥路30号]",
				Ui.loaded(nearby, 0).toString());

		// The map is started with one title per activity and with the hiddeGuiJi extra.
		shadowOf(nearby).clickMenuItem(R.id.menuGuiJi);
		Intent map = AppDriver.started(nearby);
		assertEquals(BasicMapGuiJiActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(Arrays.asList("联华超市徐汇店"), map.getStringArrayListExtra("titles"));
		assertTrue(map.hasExtra("hiddeGuiJi"));
		// Removes the map intent from the shadow's queue of started activities, so the row tap's
		// intent is the next one read.
		shadowOf(nearby).getNextStartedActivity();

		// Tapping the row opens the 进场 report screen with the activity's id and outlet name.
		Ui.tap(nearby, 0, 0);
		Intent reports = AppDriver.started(nearby);
		assertEquals(JinChangHuoDongQingKuangActivity.class.getName(), reports.getComponent().getClassName());
		assertEquals("JCI2", reports.getStringExtra("id"));
		assertEquals("联华超市徐汇店", reports.getStringExtra("wdName"));
	}

	/** Taps the detail row that opens the punch screen, locates, takes a photo and saves; returns the detail it goes back to. */
	private static <T extends Activity> T punch(Activity detail, int row, Class<?> screen, String address) throws Exception {
		Ui.tap(detail, 0, row);
		// Checking the class catches a row that opens the wrong kind of punch screen.
		Activity punch = AppDriver.next(detail);
		assertEquals(screen, punch.getClass());
		// Every punch uses the same coordinates, so the stored longitude is 121.5271 whatever the
		// address.
		Ui.locate(punch, 31.2291, 121.5271, address);
		Ui.photo(punch);
		shadowOf(punch).clickMenuItem(R.id.menuSave);
		// Saving returns to the detail, and the caller's declared type fixes T.
		return AppDriver.next(punch);
	}
}
