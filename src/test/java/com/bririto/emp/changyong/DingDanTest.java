/*
 * Robolectric tests that drive the sales-order screens against the stub server through the
 * AppDriver and Ui helpers, then check both what the screens show and the records in
 * Server.store(). Most tests log in, open a screen and act on it. They then compare either list
 * rows rendered as ' | '-joined strings or store fields joined with '|' into one expected string,
 * so one assertEquals covers several fields. They rely on seeded data: employees zhangsan and
 * lisi, customers such as JXS0001, the 网点 record W2, and the orders DD1 and DD3. Two tests build
 * the add screen with an ActivityController so it can be recreated mid-flow.
 */
package com.bririto.emp.changyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.changYong.dingDan.SuoShuDingDanListFragment;
import com.bririto.emp.activies.changYong.dingDan.WoDeDingDanListFragment;
import com.bririto.emp.activies.changYong.dingDan.WoDeXiaoShouDingDanActivity;
import com.bririto.emp.activies.changYong.dingDan.XiaoShouDingDanAddActivity;
import com.bririto.emp.activies.changYong.dingDan.XiaoShouDingDanListAddActivity;
import com.bririto.emp.activies.common.WebViewActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 销售订单: my and my team's orders, a new order with a product line sent into approval, drafts deleted and submitted. */
public class DingDanTest extends ServerTestBase {

	/**
	 * Selects a delivery slot by spinner position; callers read the receiver fields right after
	 * this returns. The waitFor condition is already true, so it does not wait for any particular
	 * screen state.
	 */
	private static void choose(Spinner s, int position) {
		s.setSelection(position);
		AppDriver.waitFor(() -> true);
	}

	/**
	 * Covers the whole path: the seeded list, a new order with one product line, saving into
	 * approval, the stored record, the refreshed list and the detail page served for the row. Of
	 * the two seeded rows, the draft has an empty last column and the approved order shows 流程图.
	 */
	@Test
	public void orderWithAProductLineGoesIntoApproval() throws Exception {
		AppDriver.loggedIn(server, "zhangsan");
		WoDeXiaoShouDingDanActivity host = AppDriver.open(WoDeXiaoShouDingDanActivity.class);
		assertEquals(Arrays.asList("DD20140901001(草稿) | 金额：1920.00元 | 1、上海华联商贸有限公司的销售订单 | ",
				"DD20140825002(已通过) | 金额：648.00元 | 2、联华超市浦东店的销售订单 | 流程图"), Ui.rows(Ui.list(host, WoDeDingDanListFragment.class)));
		AppDriver.forget();
		shadowOf(host).clickMenuItem(R.id.menuAdd);
		XiaoShouDingDanAddActivity add = AppDriver.next(host, XiaoShouDingDanAddActivity.class);
		Ui.type(add, R.id.keHuName, "华联");
		Ui.pick("上海华联商贸有限公司(JXS0001)");
		// Picking the dealer fills address, receiver and phone; waiting on the address keeps the
		// receiver and phone assertion from running before that fill.
		AppDriver.waitFor(() -> Ui.text(add, R.id.shouHuoDiZhi).equals("上海市徐汇区漕溪北路100号"));
		assertEquals("陈一 13900000001", Ui.text(add, R.id.shouHuoRen) + " " + Ui.text(add, R.id.dianHua));
		Ui.type(add, R.id.jianYiFaHuoRiQi, "2014-09-20");
		Ui.type(add, R.id.zhuYiShiXiang, "上午送货");

		add.findViewById(R.id.addListItem).performClick();
		XiaoShouDingDanListAddActivity line = AppDriver.next(add);
		// The line form starts with the logged-in zhangsan (张三) as the chosen person.
		assertEquals("张三", Ui.text(line, R.id.xuanZeRenYuan));
		Ui.type(line, R.id.chanPinName, "橙汁");
		Ui.pick("百瑞橙汁1L");
		AppDriver.waitFor(() -> Ui.text(line, R.id.gongHuoDanJia).equals("92.50"));
		Ui.type(line, R.id.dingHuoShuLiang, "10");
		Ui.type(line, R.id.daZengShuLiang, "1");
		// Receivable = ordered quantity × unit price = 10 × 92.50 = 925.0, and the gift quantity
		// of 1 is not charged. The line screen shows one decimal, while the order table and the
		// store below show two (925.00).
		assertEquals("925.0", Ui.text(line, R.id.yingShouJinE));
		Ui.screensInTask(2);
		shadowOf(line).clickMenuItem(R.id.menuSave);
		assertTrue(line.isFinishing());
		// Saving the line finishes its screen with result code 100, which Ui.returnResult on the
		// next line hands back to the add screen.
		assertEquals(100, shadowOf(line).getResultCode());
		Ui.returnResult(add, line);
		// The first added line is read from child 1 of listItemLayout: name, code CP0001 and
		// amount.
		LinearLayout table = (LinearLayout) add.findViewById(R.id.listItemLayout);
		assertEquals("百瑞橙汁1L CP0001 925.00", Ui.text(table.getChildAt(1), R.id.chanPinMingCheng) + " "
				+ Ui.text(table.getChildAt(1), R.id.changPinBianMa) + " " + Ui.text(table.getChildAt(1), R.id.yingShouJinE));

		Ui.flowReady(add);
		// The order is saved only after Ui.flowReady; the save is confirmed, and the host list
		// screen comes back.
		shadowOf(add).clickMenuItem(R.id.menuSave);
		Ui.yes();
		WoDeXiaoShouDingDanActivity back = AppDriver.next(add, WoDeXiaoShouDingDanActivity.class);
		// get(0) is taken as the order this save created.
		Rec order = Server.store().all("xiaoShouDingDan").get(0);
		// keHuType 0 for the dealer type, customer K1, the total 925.00 from the single line,
		// state 1 and currentEmpId E2; the list shows state 1 as 审批中.
		assertEquals("0|K1|上午送货|925.00|1|E2", order.s("keHuType") + "|" + order.s("keHuId") + "|" + order.s("zhuYiShiXiang") + "|"
				+ order.s("jinE") + "|" + order.s("state") + "|" + order.s("currentEmpId"));
		ListView mine = Ui.list(back, WoDeDingDanListFragment.class);
		// The expected row uses the stored number, so the test does not depend on how order
		// numbers are generated.
		assertEquals(order.s("number") + "(审批中) | 金额：925.00元 | 1、上海华联商贸有限公司的销售订单 | 流程图", Ui.rows(mine).get(0));
		AppDriver.forget();
		Ui.tap(mine, 0);
		String url = AppDriver.started(back, WebViewActivity.class).getStringExtra("url");
		// The row opens a WebView on a relative url; fetching it from the stub server must show
		// the line as ordered 10, gift 1, receivable 925.0.
		assertTrue(Ui.fetch("http://" + server + "/bririto" + url).contains("1. 百瑞橙汁1L 订货10 搭赠1 应收925.0元"));
	}

	/** Adds one line of 百瑞橙汁1L to the order. */
	private static void addLine(XiaoShouDingDanAddActivity add) {
		add.findViewById(R.id.addListItem).performClick();
		XiaoShouDingDanListAddActivity line = AppDriver.next(add);
		Ui.type(line, R.id.chanPinName, "橙汁");
		Ui.pick("百瑞橙汁1L");
		// Waits only for a non-empty price, since the price is not checked here; the gift quantity
		// is 0.
		AppDriver.waitFor(() -> Ui.text(line, R.id.gongHuoDanJia).length() > 0);
		Ui.type(line, R.id.dingHuoShuLiang, "10");
		Ui.type(line, R.id.daZengShuLiang, "0");
		Ui.screensInTask(2);
		shadowOf(line).clickMenuItem(R.id.menuSave);
		Ui.returnResult(add, line);
	}

	/** Taps the order's own type, then the other: the own type stays checked, and the other is refused with the message. */
	private static void typeStays(RadioButton own, RadioButton other, String refusal) {
		own.performClick();
		assertTrue(own.isChecked() && !other.isChecked());
		other.performClick();
		// The refusal comes as a toast, and the checked state must be the same as before the tap
		// on the other type.
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
		assertTrue(own.isChecked() && !other.isChecked());
	}

	/** Once a line is in, the order keeps its customer type: the other type is refused, and tapping its own changes nothing. */
	@Test
	public void linesKeepTheOrdersCustomerType() {
		AppDriver.loggedIn(server, "zhangsan");
		// No type is tapped before the dealer search here; the outlet order below taps wangDianLei
		// before searching for 浦东.
		XiaoShouDingDanAddActivity dealerOrder = AppDriver.open(XiaoShouDingDanAddActivity.class);
		RadioButton dealer = (RadioButton) dealerOrder.findViewById(R.id.keHuLei);
		RadioButton outlet = (RadioButton) dealerOrder.findViewById(R.id.wangDianLei);
		Ui.type(dealerOrder, R.id.keHuName, "华联");
		Ui.pick("上海华联商贸有限公司(JXS0001)");
		addLine(dealerOrder);
		typeStays(dealer, outlet, "如需选择网点类，请先删除您之前填写的经销商类明细。");

		// A second add screen holds the outlet-type order, with its own radio buttons.
		XiaoShouDingDanAddActivity outletOrder = AppDriver.open(XiaoShouDingDanAddActivity.class);
		RadioButton dealer2 = (RadioButton) outletOrder.findViewById(R.id.keHuLei);
		RadioButton outlet2 = (RadioButton) outletOrder.findViewById(R.id.wangDianLei);
		outlet2.performClick();
		Ui.type(outletOrder, R.id.keHuName, "浦东");
		Ui.pick("联华超市浦东店(WD0002)");
		addLine(outletOrder);
		typeStays(outlet2, dealer2, "如需选择经销商类，请先删除您之前填写的网点类明细。");
	}

	@Test
	public void myDraftOrderIsDeleted() {
		AppDriver.loggedIn(server, "zhangsan");
		WoDeXiaoShouDingDanActivity host = AppDriver.open(WoDeXiaoShouDingDanActivity.class);
		ListView mine = Ui.list(host, WoDeDingDanListFragment.class);
		// The rows are read and discarded before the long press on row 0, the seeded draft
		// DD20140901001 stored as DD1.
		Ui.rows(mine);
		AppDriver.forget();
		Ui.longPress(mine, 0, R.id.itemDelete);
		Ui.yes();
		AppDriver.waitFor(() -> ShadowToast.showedToast("删除成功"));
		// The deleted draft is gone from the store, and the host restarts itself on tab "0", the
		// tab it was deleted from.
		assertNull(Server.store().get("xiaoShouDingDan", "DD1"));
		assertEquals("0", AppDriver.started(host, WoDeXiaoShouDingDanActivity.class).getStringExtra("currentTab"));
	}

	/** The 所属订单 tab submits an order (not a promotion) and comes back to itself. */
	@Test
	public void teamDraftOrderIsSubmittedFromTheTeamTab() {
		AppDriver.loggedIn(server, "lisi");
		// Opens straight on tab 1, the team list.
		WoDeXiaoShouDingDanActivity host = AppDriver.open(WoDeXiaoShouDingDanActivity.class, "currentTab", "1");
		ListView team = Ui.list(host, SuoShuDingDanListFragment.class);
		// Row 2 of the team list is the draft DD20140903001, stored as DD3.
		assertEquals("DD20140903001(草稿) | 金额：576.00元 | 3、南京金陵食品经营部的销售订单 | ", Ui.rows(team).get(2));
		AppDriver.forget();
		Ui.longPress(team, 2, R.id.itemTiJiao);
		Ui.yes();
		AppDriver.waitFor(() -> ShadowToast.showedToast("提交成功"));
		Rec order = Server.store().get("xiaoShouDingDan", "DD3");
		// Submitting moves DD3 to 审批中 with currentEmpId E2, and the host restarts on tab 1 rather
		// than 0.
		assertEquals("审批中 E2", order.s("stateName") + " " + order.s("currentEmpId"));
		assertEquals("1", AppDriver.started(host, WoDeXiaoShouDingDanActivity.class).getStringExtra("currentTab"));
	}

	/** Address slot 3 of a 网点 brings its own contact; an edited slot is kept by 更新地址. */
	@Test
	public void deliveryAddressSlots() {
		// W2's third address slot is filled in the store before login, so there is a slot-3
		// contact to show; W2 is the record behind 联华超市浦东店(WD0002), as the last assertion shows.
		Rec w2 = Server.store().get("wangdian", "W2");
		w2.put("address3", "上海市浦东新区东方路3号");
		w2.put("lianXiRen3", "钱四");
		w2.put("dianHua3", "13700000004");
		AppDriver.loggedIn(server, "zhangsan");
		XiaoShouDingDanAddActivity add = AppDriver.open(XiaoShouDingDanAddActivity.class);
		Spinner slots = (Spinner) add.findViewById(R.id.shouHuoXinXiSpinner);
		Ui.type(add, R.id.keHuName, "华联");
		Ui.pick("上海华联商贸有限公司(JXS0001)");
		AppDriver.waitFor(() -> Ui.text(add, R.id.shouHuoRen).equals("陈一"));
		// The slot's receiver is edited and 更新地址 is pressed before switching slots, so the edit
		// must survive leaving and coming back to the slot.
		Ui.type(add, R.id.shouHuoRen, "陈一一");
		add.findViewById(R.id.gengXinDiZhi).performClick();
		choose(slots, 2);
		// Position 2 loads 陈二; position 1 brings back the edited 陈一一, not the dealer's stored 陈一.
		assertEquals("陈二", Ui.text(add, R.id.shouHuoRen));
		choose(slots, 1);
		assertEquals("陈一一", Ui.text(add, R.id.shouHuoRen));

		add.findViewById(R.id.wangDianLei).performClick();
		Ui.type(add, R.id.keHuName, "浦东");
		Ui.pick("联华超市浦东店(WD0002)");
		// Picking the outlet replaces the dealer's contact with W2's own (钱二).
		AppDriver.waitFor(() -> Ui.text(add, R.id.shouHuoRen).equals("钱二"));
		choose(slots, 3);
		assertEquals("上海市浦东新区东方路3号 钱四 13700000004", Ui.text(add, R.id.shouHuoDiZhi) + " "
				+ Ui.text(add, R.id.shouHuoRen) + " " + Ui.text(add, R.id.dianHua));
	}

	/** After the screen is recreated (e.g. turned) its photo area is back. */
	@Test
	public void photoAreaSurvivesRecreation() throws Exception {
		AppDriver.loggedIn(server, "zhangsan");
		// Built with an ActivityController rather than AppDriver.open so that recreate() can be
		// called on it.
		ActivityController<XiaoShouDingDanAddActivity> screen = Robolectric.buildActivity(XiaoShouDingDanAddActivity.class).setup();
		Ui.flowReady(screen.get());
		// recreate() replaces the activity, so every later lookup goes through screen.get() to
		// reach the new instance.
		screen.recreate();
		LinearLayout files = (LinearLayout) screen.get().findViewById(R.id.fileListLayout);
		// Exactly one child in fileListLayout after recreation.
		assertEquals(1, files.getChildCount());
	}

	/** A photo whose camera was open while the screen was recreated (e.g. turned) still joins the order. */
	@Test
	public void photoTakenAcrossARecreationIsKept() throws Exception {
		AppDriver.loggedIn(server, "zhangsan");
		ActivityController<XiaoShouDingDanAddActivity> screen = Robolectric.buildActivity(XiaoShouDingDanAddActivity.class).setup();
		Ui.flowReady(screen.get());
		screen.get().findViewById(R.id.takePic).performClick();
		Ui.sheet("拍照");
		// The camera intent is captured before recreation; its EXTRA_OUTPUT uri names the file the
		// photo must land in.
		Intent camera = Ui.forResult(screen.get());
		screen.recreate();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 40 × 30 JPEG at quality 90 is written to that path before the result is delivered, so
		// the file exists when the screen reads it.
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// The result goes to the recreated instance, which did not start the camera itself; the
		// photo must still be added, giving one child in imgList.
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.imgList)).getChildCount());
	}
}
