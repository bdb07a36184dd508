/*
 * Drives the visit screens against the stub server to check their refusals. A report filed by one
 * employee cannot be punched by another. A sign-in is refused until it has a location fix, a type
 * and a photo. The nearby-activities screen closes when no fix arrives and says so when nothing is
 * near, and the visit-track date picker reports a day with no visits. Each test logs a user in,
 * opens one screen with its intent extras, then reads back toasts, list rows, started intents and
 * stored records; time without a fix is simulated by idling the main looper.
 */
package com.bririto.emp.baifang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.baiFang.guiJi.BaiFangGuiJiInitActivity;
import com.bririto.emp.activies.baiFang.jingXiaoShang.JingXiaoShangBaiFangXiangQingActivity;
import com.bririto.emp.activies.baiFang.qianDao.QianDaoAddActivity;
import com.bririto.emp.activies.baiFang.shiChangHuoDong.ShiChangHuoDongBaiFangActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules the 拜访管理 screens apply: who may punch a report, what a sign-in needs, what happens without a fix. */
public class BaiFangRulesTest extends ServerTestBase {

	@Test
	public void onlyTheFilerMayPunchTodaysReport() {
		// The report is stored directly with empId E1 and today's date, so when lisi opens it the
		// date is current and only the filer differs, which is the rule under test.
		Rec report = new Rec();
		report.put("customerId", "K1");
		report.put("customerName", "上海华联商贸有限公司");
		report.put("empId", "E1");
		report.put("baiFangRiQi", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		Server.store().put("dealerVisit", report);
		AppDriver.loggedIn(server, "lisi");
		JingXiaoShangBaiFangXiangQingActivity detail = AppDriver.open(JingXiaoShangBaiFangXiangQingActivity.class,
				"baogaoId", report.s("id"), "dealerId", "K1", "dealerName", "上海华联商贸有限公司", "baiFangRiQi", "张三 / " + report.s("baiFangRiQi"));
		// A non-filer still sees both punch rows; the refusal only comes when a row is tapped.
		assertEquals("[拜访签到, 拜访签退]", Ui.loaded(detail, 0).toString());
		Ui.tap(detail, 0, 0);
		// Row 0 (sign-in) answers with a toast instead of opening the punch screen.
		assertEquals("没有拜访信息", ShadowToast.getTextOfLatestToast());
		Ui.tap(detail, 0, 1);
		// Row 1 (sign-out) starts no activity either.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void signInNeedsAFixATypeAndAPhotoAndAFailedFixCanBeRetried() {
		AppDriver.loggedIn(server, "zhangsan");
		QianDaoAddActivity add = AppDriver.open(QianDaoAddActivity.class, "url", null);
		AppDriver.waitFor(() -> add.findViewById(R.id.daKaDingWei) != null);
		// No fix is supplied, so advancing the main looper 16 seconds lets the screen's location
		// wait run out, which the address field then reports.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("定位失败，请重新定位。", Ui.text(add, R.id.daKaDiZhi));
		// The type is also still unset here, yet the location toast is shown, so the fix is
		// checked before anything else.
		shadowOf(add).clickMenuItem(R.id.menuSave);
		assertEquals("没有定位信息，请重新定位后再提交。", ShadowToast.getTextOfLatestToast());

		// Tapping the locate button restarts the request; the field shows the in-progress text
		// until Ui.locate delivers coordinates and an address.
		add.findViewById(R.id.daKaDingWei).performClick();
		assertEquals("定位中..", Ui.text(add, R.id.daKaDiZhi));
		Ui.locate(add, 31.2291, 121.5271, "上海市浦东新区张杨路500号");
		shadowOf(add).clickMenuItem(R.id.menuSave);
		// With a fix present the type is checked next, and the spinner's default position counts
		// as no type.
		assertEquals("请选择签到类型再提交", ShadowToast.getTextOfLatestToast());
		Spinner type = (Spinner) add.findViewById(R.id.leiXing);
		// Waiting for more than one entry means the types have loaded, so index 1 is the first
		// real type.
		AppDriver.waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() > 1);
		type.setSelection(1);
		shadowOf(add).clickMenuItem(R.id.menuSave);
		// The photo is checked last, and none was taken.
		assertEquals("没有采集图片，请拍照后再提交。", ShadowToast.getTextOfLatestToast());
		// None of the three refused saves may add a qianDao record, so the count stays at two.
		assertEquals(2, Server.store().all("qianDao").size());
	}

	@Test
	public void nearbyActivitiesGiveUpWithoutAFix() {
		AppDriver.loggedIn(server, "zhangsan");
		ShiChangHuoDongBaiFangActivity nearby = AppDriver.open(ShiChangHuoDongBaiFangActivity.class, "url", null);
		// After 13 seconds without a fix the screen gives up with a toast and finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		assertEquals("地理位置获取失败，请检查您的网络环境", ShadowToast.getTextOfLatestToast());
		assertTrue(nearby.isFinishing());
	}

	@Test
	public void mapOfNearbyActivitiesSaysSoWhenNoneIsNear() {
		AppDriver.loggedIn(server, "zhangsan");
		ShiChangHuoDongBaiFangActivity nearby = AppDriver.open(ShiChangHuoDongBaiFangActivity.class, "url", null);
		// A Beijing fix leaves no activity nearby, so the wait is for the list's empty-data
		// footer.
		Ui.fix(39.9042, 116.4074, "北京市东城区");
		AppDriver.waitFor(() -> "暂无数据".equals(Ui.footer(Ui.list(nearby, 0))));
		AppDriver.forget();
		// The map menu sees the empty list and refuses with a toast instead of opening a map.
		shadowOf(nearby).clickMenuItem(R.id.menuGuiJi);
		assertEquals("没有附近的活动信息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(nearby).getNextStartedActivity());
	}

	@Test
	public void myVisitTrackShowsOutletVisitsTooAndSaysSoOnADayWithout() {
		AppDriver.loggedIn(server, "zhangsan");
		BaiFangGuiJiInitActivity track = AppDriver.open(BaiFangGuiJiInitActivity.class, "Type", "1");
		// The date field starts filled, and its value is read back to build the expected toast
		// text.
		String today = Ui.text(track, R.id.guiJiRiQi);
		track.findViewById(R.id.queDing).performClick();
		// A day with no visits gets a toast naming that date, and no map is started.
		Ui.toast("没有" + today + "的拜访信息");
		assertNull(shadowOf(track).getNextStartedActivity());

		// 2014-09-01 has two outlet visits; the map titles number them in time order, each
		// prefixed with 网点 and followed by the visit time.
		Ui.type(track, R.id.guiJiRiQi, "2014-09-01");
		track.findViewById(R.id.queDing).performClick();
		assertEquals(Arrays.asList("1.网点:联华超市徐汇店  2014-09-01 09:10:05", "2.网点:联华超市浦东店  2014-09-01 10:42:17"),
				AppDriver.started(track).getStringArrayListExtra("titles"));
	}
}
