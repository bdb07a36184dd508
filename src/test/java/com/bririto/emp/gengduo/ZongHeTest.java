/*
 * Exercises the composite query menu against the stub server. It covers number lookup by typing,
 * by camera scan and after recreation, product browsing down to a detail page, and the shake
 * screen's nearby customers and activities. seedAndLogin() stores a leave application under the
 * next QJ number the store hands out and keeps it in number, so the lookups search for a record
 * known to exist. openLookup() and search() are the shared steps: open the lookup from the menu,
 * then type a number and press search.
 */
package com.bririto.emp.gengduo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;

import com.bririto.core.activity.BasicMapGuiJiActivity;
import com.bririto.core.zxing.MipcaActivityCapture;
import com.bririto.emp.activies.changYong.shiChang.ChangGuiHuoDongQingKuangActivity;
import com.bririto.emp.activies.keHu.jingXiaoShang.JingXiaoShangXiangQingActivity;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.zongHe.ZongHeChaXunActivity;
import com.bririto.emp.activies.zongHe.bianHao.BianHaoChaXunActivity;
import com.bririto.emp.activies.zongHe.chanPin.ProductXiangQingActivity;
import com.bririto.emp.activies.zongHe.fuJin.yaoYiYao.YaoYiYaoActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.Code128Writer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class ZongHeTest extends ServerTestBase {
	/**
	 * Seeded document number; the substrings of 11 and 12 characters taken from it show it is at
	 * least 12 long.
	 */
	private String number;

	@Before
	public void seedAndLogin() {
		// a leave application 张三 filed earlier
		Store.Rec leave = new Store.Rec();
		number = Server.store().nextNumber("QJ");
		leave.put("number", number);
		leave.put("title", "张三的请假申请");
		leave.put("processName", "请假申请");
		leave.put("empId", "E1");
		leave.put("empName", "张三");
		leave.put("deptName", "销售一部");
		leave.put("createDate", "2024-05-06 09:30");
		// The record is saved before login so the app starts with it already in place.
		Server.store().put("qingJia", leave);
		AppDriver.loggedIn(server, "zhangsan");
	}

	private static BianHaoChaXunActivity openLookup() {
		ZongHeChaXunActivity menu = AppDriver.open(ZongHeChaXunActivity.class);
		Ui.tapMenu(menu, "编号查询");
		// Returns the activity the menu started, which is the lookup.
		return AppDriver.next(menu);
	}

	private static void search(BianHaoChaXunActivity screen, String typed) {
		Ui.type(screen, R.id.number, typed);
		screen.findViewById(R.id.search).performClick();
	}

	/** Turned, the number lookup still searches and shows the document. */
	@Test
	public void lookupStillSearchesAfterBeingRecreated() {
		ZongHeChaXunActivity menu = AppDriver.open(ZongHeChaXunActivity.class);
		Ui.tapMenu(menu, "编号查询");
		// Builds the lookup from the intent the menu started and recreates it, as a rotation
		// would. The search must then go to the new instance through lookup.get(), not to a
		// reference taken before.
		ActivityController<BianHaoChaXunActivity> lookup = Robolectric.buildActivity(BianHaoChaXunActivity.class, AppDriver.started(menu)).setup();
		lookup.recreate();
		search(lookup.get(), number);
		AppDriver.waitFor(() -> lookup.get().findViewById(R.id.bianHao).isShown());
		assertEquals("张三的请假申请", Ui.text(lookup.get(), R.id.zhuTi));
	}

	/** The query menu opens the number lookup; a typed number shows the document's panel. */
	@Test
	public void typedNumberShowsTheDocument() {
		BianHaoChaXunActivity screen = openLookup();
		// Eleven characters are rejected on the device with a toast asking for 12, without showing
		// the panel.
		search(screen, number.substring(0, 11));
		assertEquals("请输入12位编号", ShadowToast.getTextOfLatestToast());

		search(screen, number);
		AppDriver.waitFor(() -> screen.findViewById(R.id.bianHao).isShown());
		assertEquals(number, Ui.text(screen, R.id.bianHao));
		assertEquals("张三的请假申请", Ui.text(screen, R.id.zhuTi));
		assertEquals("请假申请", Ui.text(screen, R.id.leiXing));
		assertEquals("张三", Ui.text(screen, R.id.shenQingRen));
		assertEquals("销售一部", Ui.text(screen, R.id.shenQingBuMen));
		assertEquals("2024-05-06 09:30", Ui.text(screen, R.id.shenQingShiJian));

		// An unknown number hides the panel again and names the number in a toast.
		search(screen, "ZZ2099010100");
		AppDriver.waitFor(() -> !screen.findViewById(R.id.bianHao).isShown());
		assertEquals("没有编号为ZZ2099010100的单据", ShadowToast.getTextOfLatestToast());
	}

	/** The scanner decodes a camera frame; its first 12 characters are looked up. */
	@Test
	public void scannedBarcodeIsLookedUp() throws Exception {
		BianHaoChaXunActivity screen = openLookup();
		screen.findViewById(R.id.saoYiSao).performClick();
		Intent scan = shadowOf(screen).peekNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// Ui.scan renders number plus XY as a Code 128 barcode and feeds it through the capture
		// screen, whose result extra keeps every character.
		MipcaActivityCapture capture = Ui.scan(scan, new Code128Writer(), BarcodeFormat.CODE_128, number + "XY");
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals(number + "XY", shadowOf(capture).getResultIntent().getStringExtra("result"));

		// Handing the result back makes the lookup put only the first 12 characters into the input
		// box, dropping XY, and search them.
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		AppDriver.waitFor(() -> screen.findViewById(R.id.bianHao).isShown());
		assertEquals(number.substring(0, 12), Ui.text(screen, R.id.number));
		assertEquals(number, Ui.text(screen, R.id.bianHao));
	}

	/** Brand → category → series → SKU → product list → product detail with prices per unit. */
	@Test
	public void productsAreBrowsedToTheirDetail() {
		ZongHeChaXunActivity menu = AppDriver.open(ZongHeChaXunActivity.class);
		Ui.tapMenu(menu, "产品信息查询");
		Activity screen = AppDriver.next(menu);
		// Each name is one level. At each level the test waits for the list to fill, scans from
		// row 1 until leftView matches, taps that row's inner view, and the started activity
		// becomes the next level.
		for (String name : new String[] {"百瑞", "饮料", "果汁系列", "橙汁", "百瑞橙汁1L"}) {
			// A per-iteration copy is needed because the lambda cannot capture screen, which is
			// reassigned.
			Activity level = screen;
			AppDriver.waitFor(() -> Ui.list(level, 0).getAdapter().getCount() > 2);
			ListView list = Ui.list(level, 0);
			int row = 1;
			while (!name.equals(Ui.item(list, row).get("leftView"))) row++;
			Ui.row(list, row).findViewById(R.id.tongXunLuList).performClick();
			screen = AppDriver.next(level);
		}
		ProductXiangQingActivity detail = (ProductXiangQingActivity) screen;
		AppDriver.waitFor(() -> Ui.text(detail, R.id.chuChangJiaXiang).length() > 0);
		assertEquals("CP0001", Ui.text(detail, R.id.chanPinBianHao));
		assertEquals("百瑞橙汁1L", Ui.text(detail, R.id.chanPinMingCheng));
		assertEquals("6900000000011", Ui.text(detail, R.id.tiaoXingMa));
		assertEquals("12", Ui.text(detail, R.id.xiangBaoZhuangZhi));
		assertEquals("8.00", Ui.text(detail, R.id.chuChangJiaZhi));
		assertEquals("(元/瓶)", Ui.text(detail, R.id.chuChangJiaZhiDanWei));
		// The case price is the unit price times the case size: 8.00 × 12 = 96.00.
		assertEquals("96.00", Ui.text(detail, R.id.chuChangJiaXiang));
		assertEquals("(元/箱)", Ui.text(detail, R.id.chuChangJiaXiangDanWei));
		assertEquals("10.80", Ui.text(detail, R.id.jianYiLingShouJia));
	}

	/** One fix, a tap lists nearby customers (nearest first) that open read-only and show on the map; a shake lists nearby activities. */
	@Test
	public void nearbyCustomersAndActivitiesAreFound() {
		// A promotion and one item at outlet W2 are stored so the shake search has an activity to
		// list. The item's applyId takes the id the store assigned the promotion on put.
		Store.Rec promotion = new Store.Rec();
		promotion.put("state", "2");
		Server.store().put("promotion", promotion);
		Store.Rec item = new Store.Rec();
		item.put("applyId", promotion.s("id"));
		item.put("wangdianId", "W2");
		item.put("listnumber", "CX20240501001-1");
		item.put("product", "百瑞橙汁1L");
		item.put("expense", "堆头费");
		item.put("kaiShiShiJian", "2024-05-01");
		Server.store().put("promotionItem", item);

		// Adds an accelerometer so the screen can find a default sensor and later receive the
		// simulated shake.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ZongHeChaXunActivity menu = AppDriver.open(ZongHeChaXunActivity.class);
		Ui.tapMenu(menu, "摇一摇");
		YaoYiYaoActivity screen = AppDriver.next(menu);
		// Supplies a location fix at these coordinates; after it, the screen shows a single
		// pull-to-refresh list.
		Ui.fix(31.1900, 121.4360);
		AppDriver.waitFor(() -> Ui.all(screen, R.id.pull_refresh_list).size() == 1);
		screen.findViewById(R.id.stateText).performClick();
		AppDriver.waitFor(() -> Ui.list(screen, 0).getAdapter().getCount() > 1);
		ListView list = Ui.list(screen, 0);
		Map<String, Object> first = Ui.item(list, 0);
		assertEquals("上海华联商贸有限公司", first.get("leftView1"));
		assertEquals("经销商", first.get("leftView2"));
		// Distances are shown in kilometres with two decimals, and the nearest customer comes
		// first.
		assertEquals("距0.23公里", first.get("rightView"));
		Map<Object, Object> types = new java.util.HashMap<Object, Object>();
		// Maps each row's name to its type for every row except the last. A name absent from the
		// map was not listed as nearby.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			types.put(Ui.item(list, i).get("leftView1"), Ui.item(list, i).get("leftView2"));
		}
		assertEquals("网点", types.get("联华超市徐汇店"));
		assertEquals("系统", types.get("联华超市"));
		assertFalse(types.containsKey("北京京润贸易公司"));

		// The dealer detail gets the customer id and three hidden extras; only their presence is
		// checked.
		Ui.tap(list, 0);
		Intent dealer = shadowOf(screen).getNextStartedActivity();
		assertEquals(JingXiaoShangXiangQingActivity.class.getName(), dealer.getComponent().getClassName());
		assertEquals("K1", dealer.getStringExtra("id"));
		assertTrue(dealer.hasExtra("hiddenUpdate") && dealer.hasExtra("hiddenCaiJi") && dealer.hasExtra("hiddenJiaGe"));

		// The track menu sends the listed customers' titles and longitudes to the map screen as
		// parallel lists.
		shadowOf(screen).clickMenuItem(R.id.menuGuiJi);
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(BasicMapGuiJiActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("经销商：上海华联商贸有限公司", map.getStringArrayListExtra("titles").get(0));
		assertEquals("121.4365", map.getStringArrayListExtra("jingDus").get(0));

		// Switching to activities and sending one accelerometer event of 20 on x counts as a
		// shake, and the same ListView is refilled with activity rows.
		screen.findViewById(R.id.huoDong).performClick();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {20, 0, 0}).setTimestamp(1).build());
		AppDriver.waitFor(() -> Ui.item(list, 0).get("leftView2").toString().startsWith("活动类型"));
		int row = 0;
		while (!item.s("id").equals(((Map<?, Map<?, ?>>) list.getAdapter().getItem(row)).get("args").get("id"))) row++;
		Map<String, Object> activity = Ui.item(list, row);
		assertEquals("联华超市浦东店", activity.get("leftView1"));
		assertEquals("活动类型：常规促销   费用类型：堆头费", activity.get("leftView2"));
		// Tapping it opens the regular-activity screen, with the outlet name passed as an extra.
		Ui.tap(list, row);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChangGuiHuoDongQingKuangActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("联华超市浦东店", opened.getStringExtra("wdName"));
	}
}
