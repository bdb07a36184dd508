/*
 * Walks the sign-in (签到) flow and the track maps built from it. zhangsan adds a sign-in with a
 * type, remark, fix and photo, then sees it in his list, in its detail and place map, and on
 * today's track. lisi, as a superior, sees a subordinate's sign-ins in the second tab and that
 * person's day on two track maps. The map screens are checked through the intents that start them,
 * whose string-list extras carry the points.
 */
package com.bririto.emp.baifang;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;

import com.bririto.core.activity.BasicMapActivity;
import com.bririto.core.activity.BasicMapGuiJiActivity;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.baiFang.guiJi.BaiFangGuiJiGuanLiActivity;
import com.bririto.emp.activies.baiFang.guiJi.BaiFangGuiJiInitActivity;
import com.bririto.emp.activies.baiFang.qianDao.GuiJiInitActivity;
import com.bririto.emp.activies.baiFang.qianDao.QianDaoAddActivity;
import com.bririto.emp.activies.baiFang.qianDao.QianDaoHuiBaoActivity;
import com.bririto.emp.activies.baiFang.qianDao.QianDaoXiangQingActivity;
import com.bririto.emp.activies.baiFang.qianDao.XiaShuGuiJiInitActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 签到汇报 and 拜访轨迹: sign in with type, remark, location and photo; see my and my staff's sign-ins and tracks. */
public class SignInJobsTest extends ServerTestBase {

	@Test
	public void signInShowsInMyListWithItsPhotoAndTrack() throws Exception {
		AppDriver.loggedIn(server, "zhangsan");
		QianDaoHuiBaoActivity reports = AppDriver.open(QianDaoHuiBaoActivity.class, "url", null);
		QianDaoAddActivity add = AppDriver.menu(reports, R.id.menuAdd);
		Spinner type = (Spinner) add.findViewById(R.id.leiXing);
		// Four entries once loaded; index 2 is stored as leiXing.id "2" and shown as 市场调研.
		AppDriver.waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() == 4);
		type.setSelection(2);
		Ui.type(add, R.id.remark, "联华超市竞品调查");
		// Ui.locate takes latitude then longitude; the record stores the longitude as jingDu.
		Ui.locate(add, 31.2291, 121.5271, "上海市浦东新区张杨路500号");
		Ui.photo(add);
		// Saving returns to the list screen.
		QianDaoHuiBaoActivity after = AppDriver.menu(add, R.id.menuSave);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

		Rec signIn = Server.store().all("qianDao").get(0);
		assertEquals("E1", signIn.s("empId"));
		assertEquals("2", signIn.s("leiXing.id"));
		assertEquals("121.5271", signIn.s("jingDu"));
		// A row in one's own list shows type and remark, the sign-in and fix times, then the
		// address with 附近 appended.
		assertEquals("市场调研：联华超市竞品调查|签到时间：" + signIn.s("qianDaoShiJian") + "  定位时间：" + signIn.s("dingWeiShiJian")
				+ "|签到地址：上海市浦东新区张杨路500号 附近", Ui.loaded(after, 0).get(0));

		Ui.tap(after, 0, 0);
		QianDaoXiangQingActivity detail = AppDriver.next(after);
		assertEquals("市场调研", Ui.text(detail, R.id.leiXingName));
		// The photo reaches the detail later than its text, so the test waits until one thumbnail
		// is in the row.
		AppDriver.waitFor(() -> ((TableRow) detail.findViewById(R.id.imgList)).getChildCount() == 1);
		// The map thumbnail opens a map screen showing the same address.
		detail.findViewById(R.id.diZhiDiTuPic).performClick();
		BasicMapActivity place = AppDriver.next(detail);
		assertEquals("上海市浦东新区张杨路500号 附近", Ui.text(place, R.id.diZhi));

		GuiJiInitActivity track = AppDriver.menu(after, R.id.menuGuiJi);
		// Confirming without changing the date gives today's track, which holds only this sign-in.
		track.findViewById(R.id.queDing).performClick();
		Intent map = AppDriver.started(track);
		assertEquals(BasicMapGuiJiActivity.class.getName(), map.getComponent().getClassName());
		// There is one title per point, numbered from 1 with its fix time, and weiDus carries the
		// matching latitude.
		assertEquals(Arrays.asList("签到点：1，定位时间：" + signIn.s("dingWeiShiJian")), map.getStringArrayListExtra("titles"));
		assertEquals(Arrays.asList("31.2291"), map.getStringArrayListExtra("weiDus"));
	}

	@Test
	public void bossSeesStaffSignInsAndTheirDayOnTheMap() {
		AppDriver.loggedIn(server, "lisi");
		QianDaoHuiBaoActivity reports = AppDriver.open(QianDaoHuiBaoActivity.class, "url", null);
		((TabHost) reports.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Staff rows add a 签到人 line before the address, and this address has no 附近 suffix.
		assertEquals("市场调研：苏果超市竞品调查|签到时间：2014-09-22 14:31:10  定位时间：2014-09-22 14:30:52|签到人：周八\n签到地址：南京市玄武区北京东路2号",
				Ui.loaded(reports, 1).get(0));

		XiaShuGuiJiInitActivity track = AppDriver.menu(reports, R.id.menuGuiJi);
		// Typing part of a name brings up suggestions, and Ui.pick chooses one.
		Ui.type(track, R.id.xiaShuRenYuan, "周");
		Ui.pick("周八");
		Ui.type(track, R.id.guiJiRiQi, "2014-09-22");
		track.findViewById(R.id.queDing).performClick();
		Intent map = AppDriver.started(track);
		// Two points that day, in fix-time order, with addresses in the same order.
		assertEquals(Arrays.asList("2014-09-22 09:11:58", "2014-09-22 14:30:52"), map.getStringArrayListExtra("dingWeiShiJians"));
		assertEquals(Arrays.asList("南京市玄武区中山路1号", "南京市玄武区北京东路2号"), map.getStringArrayListExtra("diZhis"));
	}

	@Test
	public void visitTrackShowsTheDaysVisitSignInsInOrder() {
		AppDriver.loggedIn(server, "lisi");
		BaiFangGuiJiGuanLiActivity menu = AppDriver.open(BaiFangGuiJiGuanLiActivity.class, "url", null);
		Ui.loaded(menu, 0);
		// Row 3 of the track menu opens the visit-track screen.
		Ui.tap(menu, 0, 3);
		BaiFangGuiJiInitActivity track = AppDriver.next(menu);
		Ui.type(track, R.id.xiaShuRenYuan, "周");
		Ui.pick("周八");
		Ui.type(track, R.id.guiJiRiQi, "2014-09-22");
		track.findViewById(R.id.queDing).performClick();
		Intent map = AppDriver.started(track);
		// Only the system (系统) visit appears, numbered and timed, and jingDus holds its longitude.
		assertEquals(Arrays.asList("1.系统:苏果超市  2014-09-22 10:05"), map.getStringArrayListExtra("titles"));
		assertEquals(Arrays.asList("118.8010"), map.getStringArrayListExtra("jingDus"));
	}
}
