/*
 * Drives the outlet-visit screens end to end against the test server, with each test starting
 * logged in as zhangsan. One test adds an unplanned visit, one signs in and out of a planned
 * visit, and one shows a day's route on a map. Screens are reached through AppDriver and read
 * through Ui. The Visits helpers open a planned visit and fetch the record the detail screen
 * stores.
 */
package com.bririto.emp.wangdian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.bririto.core.activity.BasicMapGuiJiActivity;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.baiFang.BaiFangDaKaActivity;
import com.bririto.emp.activies.baiFang.BaiFangGuanLiActivity;
import com.bririto.emp.activies.baiFang.BaiFangQianTuiActivity;
import com.bririto.emp.activies.baiFang.WangDianBaiFangActivity;
import com.bririto.emp.activies.baiFang.WangDianBaiFangXiangQingActivity;
import com.bririto.emp.activies.baiFang.WangDianGuiJiInitActivity;
import com.bririto.emp.activies.baiFang.WangDianJiHuaWaiBaiFangAddActivity;
import com.bririto.stub.server.Store.Rec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 网点拜访: today's planned and unplanned visits, signing in and out at the outlet, the day's route on a map. */
public class VisitTest extends ServerTestBase {
	/**
	 * Formatted as yyyy-MM-dd to match the stored visitDate and the route screen's date field.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/**
	 * Runs before every test, so each test begins logged in.
	 */
	@Before
	public void login() {
		AppDriver.loggedIn(server, "zhangsan");
	}

	@Test
	public void plannedVisitsAreListedAndAnUnplannedOneIsAdded() {
		BaiFangGuanLiActivity menu = AppDriver.open(BaiFangGuanLiActivity.class, "url", null);
		// The first menu entry has empty text. The whole list is compared, so adding or reordering
		// an entry fails here.
		assertEquals("[, 考勤管理, 经销商拜访, 系统拜访, 网点拜访, 市场活动拜访, 签到汇报, 拜访轨迹]", Ui.texts(Ui.list(menu, 0)).toString());
		Ui.tapMenu(menu, "网点拜访");
		WangDianBaiFangActivity list = AppDriver.next(menu);
		// A list row joins its fields with "|", and the third field is the visit status; the
		// sign-out test splits on that.
		assertEquals("[网点编号：WD0001|等级：A类|未拜访|网点名称：联华超市徐汇店\n网点地址：上海市徐汇区天钥桥路30号]",
				Ui.loaded(list, 0).toString());

		((TabHost) list.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Tab 1 is chosen first, and after returning from the detail screen the list is expected
		// to still be on tab 1.
		WangDianJiHuaWaiBaiFangAddActivity add = AppDriver.menu(list, R.id.menuAdd);
		assertEquals("[联华超市徐汇店, 联华超市浦东店]", Ui.loaded(add, 0).toString());
		Ui.type(add, R.id.searchName, "浦东");
		// The search filters after typing, so the test waits until one row remains before reading
		// it.
		AppDriver.waitFor(() -> Ui.texts(Ui.list(add, 0)).size() == 1);
		assertEquals("联华超市浦东店", Ui.texts(Ui.list(add, 0)).get(0));
		Ui.tap(add, 0, 0);
		WangDianBaiFangXiangQingActivity detail = AppDriver.next(add);

		// Picking an outlet creates the visit on the server; W2 is the id of the 浦东店 outlet picked
		// here.
		Rec visit = Visits.stored(detail);
		assertEquals("W2", visit.s("wangdianId"));
		assertEquals("1", visit.s("type"));
		assertEquals(today, visit.s("visitDate"));
		List<String> steps = Ui.loaded(detail, 0);
		assertEquals("[拜访签到, 广宣物料检查, 货架，陈列检查, 活动检查, 产品检查, 库存检查, 销量汇报, 订单汇报, 竞品汇报, 信息修改, 拜访小结, 离店签退]",
				steps.toString());
		// An unplanned visit has no goal, unlike the planned visit in the next test.
		assertEquals("本次拜访目标：无", Ui.text(detail, R.id.stateText));
		assertEquals("联华超市浦东店", detail.getSupportActionBar().getSubtitle());

		WangDianBaiFangActivity back = AppDriver.menu(detail, R.id.menuBack);
		assertEquals(1, ((TabHost) back.findViewById(android.R.id.tabhost)).getCurrentTab());
		// Tab 1's list (index 1) now shows the newly added outlet, still unvisited.
		assertEquals("网点编号：WD0002|等级：B类|未拜访|网点名称：联华超市浦东店\n网点地址：上海市浦东新区世纪大道1号", Ui.loaded(back, 1).get(0));
	}

	@Test
	public void theRepSignsInAndOutWithLocationAndPhotos() throws Exception {
		// Opens the first planned visit, the WD0001 outlet.
		WangDianBaiFangXiangQingActivity detail = Visits.visit(0);
		assertEquals("本次拜访目标：跟进国庆堆头陈列", Ui.text(detail, R.id.stateText));
		// Step row 0 is 拜访签到, the sign-in step.
		Ui.tap(detail, 0, 0);
		BaiFangDaKaActivity signIn = AppDriver.next(detail);
		// Latitude comes before longitude here, but the stored fields are checked longitude first.
		Ui.locate(signIn, 31.1931, 121.4371, "上海市徐汇区天钥桥路30号");
		Ui.photo(signIn);
		WangDianBaiFangXiangQingActivity after = AppDriver.menu(signIn, R.id.menuSave);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

		Rec visit = Visits.stored(after);
		assertEquals("上海市徐汇区天钥桥路30号", visit.s("qianDaoDiZhi"));
		assertEquals("121.4371", visit.s("qiandaoLongitude"));
		assertEquals("31.1931", visit.s("qiandaoLatitude"));
		assertEquals(1, visit.list("qiandaoFiles").size());
		// After sign-in, the step row also shows the stored sign-in time.
		assertEquals("拜访签到(" + visit.s("qiandaoDate") + ")", Ui.loaded(after, 0).get(0));
		Ui.tap(after, 0, 0);
		assertEquals("您已经签到。", ShadowToast.getTextOfLatestToast());
		// A second sign-in tap only shows a toast and opens no screen.
		assertNull(shadowOf(after).peekNextStartedActivity());

		// Row 11 is 离店签退, the last of the twelve steps.
		Ui.tap(after, 0, 11);
		BaiFangQianTuiActivity signOut = AppDriver.next(after);
		Ui.locate(signOut, 31.1932, 121.4372, "上海市徐汇区天钥桥路32号");
		Ui.photo(signOut);
		WangDianBaiFangXiangQingActivity done = AppDriver.menu(signOut, R.id.menuSave);
		assertEquals("签退成功", ShadowToast.getTextOfLatestToast());
		// Reuses the record fetched after sign-in and expects it to show the sign-out address as
		// well.
		assertEquals("上海市徐汇区天钥桥路32号", visit.s("qianTuiDiZhi"));
		assertEquals("离店签退(" + visit.s("qiantuiDate") + ")", Ui.loaded(done, 0).get(11));
		WangDianBaiFangActivity list = AppDriver.open(WangDianBaiFangActivity.class, "url", null);
		// Field 2 of the "|"-separated row is the status, which is now 已拜访.
		assertEquals("已拜访", Ui.loaded(list, 0).get(0).split("\\|")[2]);
	}

	@Test
	public void theDaysRouteShowsTheSignedInOutletsOnAMap() {
		WangDianBaiFangActivity list = AppDriver.open(WangDianBaiFangActivity.class, "url", null);
		WangDianGuiJiInitActivity day = AppDriver.menu(list, R.id.menuGuiJi);
		assertEquals(today, Ui.text(day, R.id.guiJiRiQi));
		day.findViewById(R.id.queDing).performClick();
		// The server has no visits for today, so confirming shows a toast and does not open the
		// map.
		Ui.toast("沒有" + today + "的拜访信息");

		// The server data has two signed-in outlets on this date.
		Ui.type(day, R.id.guiJiRiQi, "2014-09-01");
		day.findViewById(R.id.queDing).performClick();
		BasicMapGuiJiActivity map = AppDriver.next(day);
		// Reads the AMap's private markers map. It is a LinkedHashMap, so the markers come back in
		// the order the screen added them.
		Map<Marker, ?> markers = ReflectionHelpers.getField(((MapView) map.findViewById(R.id.map)).getMap(), "markers");
		List<String> shown = new ArrayList<String>();
		// The title carries the outlet's order number and name, and the snippet carries the
		// sign-in time and address. The latitude is printed as a double, for example 31.193.
		for (Marker m : markers.keySet()) shown.add(m.getTitle() + " " + m.getSnippet() + " " + m.getPosition().latitude);
		assertEquals("[1.联华超市徐汇店  2014-09-01 09:09:48 上海市徐汇区天钥桥路30号 31.193, 2.联华超市浦东店  2014-09-01 10:41:55 上海市浦东新区世纪大道1号 31.24]",
				shown.toString());
	}
}
