/*
 * Walks the report steps of an outlet visit as zhangsan, each test starting from the detail of
 * visit 0. Each step is a row of the detail's first list: 1 material, 2 shelf, 3 activities, 4
 * products, 5 to 7 stock, sales and orders, 8 competitors, 9 outlet info and 10 summary. A test
 * taps a row, fills the form, and saves through the menu, which hands back the detail or the list.
 * It then checks the toast and the records in the server store. The detail list is loaded again
 * before the step's checked mark is read.
 */
package com.bririto.emp.wangdian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;

import com.bririto.core.zxing.MipcaActivityCapture;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.baiFang.BaiFangXiaoJieActivity;
import com.bririto.emp.activies.baiFang.ChanPinJianChaActivity;
import com.bririto.emp.activies.baiFang.GuangXuanWuLiaoActivity;
import com.bririto.emp.activies.baiFang.HuoJiaChenLieActivity;
import com.bririto.emp.activies.baiFang.JinChangTiaoMaAddActivity;
import com.bririto.emp.activies.baiFang.JingPinAddActivity;
import com.bririto.emp.activies.baiFang.JingPinEditActivity;
import com.bririto.emp.activies.baiFang.JingPinHuiBaoActivity;
import com.bririto.emp.activies.baiFang.WangDianBaiFangXiangQingActivity;
import com.bririto.emp.activies.baiFang.WangDianXinXiXiuGaiActivity;
import com.bririto.emp.activies.changYong.shiChang.JinChangHuoDongQingKuangActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.EAN13Writer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The report steps of an outlet visit: checks with photos, products, stock/sales/orders, competitors, outlet info, summary. */
public class StepsTest extends ServerTestBase {

	@Before
	public void login() {
		AppDriver.loggedIn(server, "zhangsan");
	}

	/**
	 * A step counts as done when its row in the detail's first list shows the tongShiMainImg view
	 * as VISIBLE; any other visibility means the step is not yet saved.
	 */
	private static boolean checked(Activity detail, int step) {
		return Ui.row(Ui.list(detail, 0), step).findViewById(R.id.tongShiMainImg).getVisibility() == View.VISIBLE;
	}

	@Test
	public void materialAndShelfChecksAreSavedWithPhotos() throws Exception {
		WangDianBaiFangXiangQingActivity detail = Visits.visit(0);
		Ui.tap(detail, 0, 1);
		GuangXuanWuLiaoActivity material = AppDriver.next(detail);
		// Choosing radioFou stores wuliaoState as 异常, while the shelf check below keeps its
		// default choice and stores 正常.
		material.findViewById(R.id.radioFou).performClick();
		Ui.type(material, R.id.textContent, "海报破损");
		Ui.photo(material);
		detail = AppDriver.menu(material, R.id.menuSave);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Rec visit = Visits.stored(detail);
		assertEquals("异常", visit.s("wuliaoState"));
		assertEquals("海报破损", visit.s("wuliao"));
		assertEquals(1, visit.list("wuliaoFiles").size());
		// The detail list must be loaded again before the checked mark can be read.
		Ui.loaded(detail, 0);
		assertTrue(checked(detail, 1));

		Ui.tap(detail, 0, 1);
		GuangXuanWuLiaoActivity again = AppDriver.next(detail);
		// Reopening the step shows the saved choice and text, so the form reads back the stored
		// visit.
		assertTrue(((RadioButton) again.findViewById(R.id.radioFou)).isChecked());
		assertEquals("海报破损", Ui.text(again, R.id.textContent));
		((ViewGroup) again.findViewById(R.id.imgList)).getChildAt(0).findViewById(R.id.onePicFragment).performClick();
		// Tapping the photo opens a viewer for a result, and a RESULT_OK reply with extra_image 0
		// asks for the photo at index 0 to be deleted.
		Intent viewer = Ui.forResult(again);
		shadowOf(again).receiveResult(viewer, Activity.RESULT_OK, new Intent().putExtra("extra_image", 0));
		// The image list only changes after the delete goes through, so the test waits until it is
		// empty.
		AppDriver.waitFor(() -> ((ViewGroup) again.findViewById(R.id.imgList)).getChildCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The visit record read earlier now shows no material files.
		assertTrue(visit.list("wuliaoFiles").isEmpty());

		// Leaving with back instead of save still returns to the detail.
		detail = AppDriver.menu(again, R.id.menuBack);
		Ui.loaded(detail, 0);
		Ui.tap(detail, 0, 2);
		HuoJiaChenLieActivity shelf = AppDriver.next(detail);
		Ui.type(shelf, R.id.textContent, "堆头整齐");
		Ui.photo(shelf);
		detail = AppDriver.menu(shelf, R.id.menuSave);
		assertEquals("正常", visit.s("chenlieState"));
		assertEquals("堆头整齐", visit.s("chenlie"));
		assertEquals(1, visit.list("chenlieFiles").size());
		Ui.loaded(detail, 0);
		assertTrue(checked(detail, 2));
	}

	@Test
	public void productCheckUpdatesTheShelfAndAScannedBarcodeGoesForApproval() throws Exception {
		WangDianBaiFangXiangQingActivity detail = Visits.visit(0);
		Ui.tap(detail, 0, 4);
		ChanPinJianChaActivity check = AppDriver.next(detail);
		// Tab 0 of the product check holds one form row for each of the three outlet products.
		List<View> products = Visits.formRows(Visits.tab(check, 0), 3);
		assertEquals("百瑞橙汁1L", Ui.text(products.get(0).findViewById(R.id.chanPinMing)));
		assertEquals("1", ((Spinner) products.get(1).findViewById(R.id.zhuangTai)).getSelectedItem());
		Ui.type(products.get(0), R.id.jiaGe, "11.2");
		((Spinner) products.get(0).findViewById(R.id.zhuangTai)).setSelection(2);
		shadowOf(check).clickMenuItem(R.id.menuSave);
		assertEquals("请输入产品为:百瑞橙汁1L的备注", ShadowToast.getTextOfLatestToast());
		Ui.type(products.get(0), R.id.productRemark, "价签错误");
		detail = AppDriver.menu(check, R.id.menuSave);
		assertEquals("产品检查保存成功", ShadowToast.getTextOfLatestToast());
		Rec t1 = Server.store().get("wdpro", "T1");
		// The price, state and reason all land on wdpro T1: spinner position 2 is stored as 锁码,
		// and the remark goes into wolkoffReason.
		assertEquals("11.2|锁码|价签错误", t1.s("productPrice") + "|" + t1.s("state") + "|" + t1.s("wolkoffReason"));
		// T3's row is left alone by the test, yet after the save its state must read 已退场.
		assertEquals("已退场", Server.store().get("wdpro", "T3").s("state"));
		Ui.loaded(detail, 0);
		assertTrue(checked(detail, 4));

		Ui.tap(detail, 0, 4);
		check = AppDriver.next(detail);
		// Tab 0 is made current again before the add menu item is pressed.
		Visits.tab(check, 0);
		JinChangTiaoMaAddActivity add = AppDriver.menu(check, R.id.menuAdd);
		add.findViewById(R.id.saoYiSao).performClick();
		Intent scan = Ui.forResult(add);
		// Ui.scan encodes 6900000000052 as an EAN-13 code and runs the capture screen on it. Its
		// result code and intent are passed to the add form as if the scanner had returned.
		MipcaActivityCapture capture = Ui.scan(scan, new EAN13Writer(), BarcodeFormat.EAN_13, "6900000000052");
		shadowOf(add).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// The scanned code is looked up, and the form fills in the product name and unit only once
		// the reply arrives, so the test waits for it.
		AppDriver.waitFor(() -> "瑞康原味酸奶200g".equals(Ui.text(add, R.id.chanPin)));
		assertEquals("箱", Ui.text(add, R.id.danWei));
		Ui.type(add, R.id.riQi, "2014-10-01");
		Ui.type(add, R.id.jinChangFei, "600");
		Ui.type(add, R.id.lingShouJia, "5.8");
		Ui.locate(add, 31.1931, 121.4371, "上海市徐汇区天钥桥路30号");
		Ui.photo(add);
		ChanPinJianChaActivity back = AppDriver.menu(add, R.id.menuSave);
		assertEquals("进场条码已提交审批", ShadowToast.getTextOfLatestToast());
		// The barcode is not added to the outlet directly: it is filed in wdproApply for outlet W1
		// and product PR5, with the state 审批中.
		Rec apply = Server.store().all("wdproApply").get(0);
		assertEquals("W1|PR5|600|5.8|审批中", apply.s("wangdianId") + "|" + apply.s("productId") + "|" + apply.s("jinChangFei")
				+ "|" + apply.s("lingShouJia") + "|" + apply.s("state"));

		((TabHost) back.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Tab 1 lists the pending application with the date, fee and retail price typed above.
		assertEquals("[产品：瑞康原味酸奶200g|申请日期：2014-10-01    进场费：600 元|   卖场零售价：5.8 元]", Ui.loaded(back, 1).toString());
	}

	@Test
	public void stockSalesAndOrdersAreReportedPerProduct() {
		WangDianBaiFangXiangQingActivity detail = Visits.visit(0);
		// Steps 5, 6 and 7 are stored under kucuns, xiaoliangs and dingdans; each form has two
		// product rows.
		for (int step = 5; step <= 7; step++) {
			Ui.tap(detail, 0, step);
			Activity report = AppDriver.next(detail);
			List<View> rows = Visits.formRows(report.getWindow().getDecorView(), 2);
			assertEquals("百瑞苹果汁1L", Ui.text(rows.get(1).findViewById(R.id.chanPinMing)));
			// The first row's case count is set to the step number, so each stored list shows
			// which report it came from: 5 for stock and 7 for orders.
			Ui.type(rows.get(0), R.id.xiang, String.valueOf(step));
			Ui.type(rows.get(0), R.id.zhi, "6");
			Ui.type(rows.get(1), R.id.productRemark, "临期");
			// Only the stock report has a production-date field.
			if (step == 5) Ui.type(rows.get(0), R.id.shengChanRiQi, "2014-8-20");
			detail = AppDriver.menu(report, R.id.menuSave);
			assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
			Ui.loaded(detail, 0);
			assertTrue(checked(detail, step));
		}
		Rec visit = Visits.stored(detail);
		// Each report is stored as one map per product, keyed by wdproId, and fields left blank
		// are stored as empty strings.
		assertEquals("{wdproId=T1, stockCases=5, stockCounts=6, stockDates=2014-8-20, stockRemarks=}", visit.list("kucuns").get(0).toString());
		assertEquals("{wdproId=T2, xiaoliangCases=, xiaoliangCounts=, xiaoliangRemarks=临期}", visit.list("xiaoliangs").get(1).toString());
		assertEquals("{wdproId=T1, orderCases=7, orderCounts=6, orderRemarks=}", visit.list("dingdans").get(0).toString());

		// Reopening the stock report shows the cases, counts and date that were saved.
		Ui.tap(detail, 0, 5);
		Activity stock = AppDriver.next(detail);
		List<View> rows = Visits.formRows(stock.getWindow().getDecorView(), 2);
		assertEquals("5|6|2014-8-20", Ui.text(rows.get(0).findViewById(R.id.xiang)) + "|" + Ui.text(rows.get(0).findViewById(R.id.zhi))
				+ "|" + Ui.text(rows.get(0).findViewById(R.id.shengChanRiQi)));
	}

	/** A comma typed in a remark stays in that product's remark, and the next product keeps its own. */
	@Test
	public void aCommaInARemarkStaysWithItsProduct() {
		WangDianBaiFangXiangQingActivity detail = Visits.visit(0);
		for (int step = 5; step <= 7; step++) {
			Ui.tap(detail, 0, step);
			Activity report = AppDriver.next(detail);
			List<View> rows = Visits.formRows(report.getWindow().getDecorView(), 2);
			// The first remark contains an ASCII comma.
			Ui.type(rows.get(0), R.id.productRemark, "临期,破损");
			Ui.type(rows.get(1), R.id.productRemark, "缺货");
			detail = AppDriver.menu(report, R.id.menuSave);
			Ui.loaded(detail, 0);
		}
		Rec visit = Visits.stored(detail);
		// The comma is stored as a full-width comma, and the second row keeps 缺货, so the comma
		// never spills one remark into the next product's.
		assertEquals("临期，破损|缺货", visit.list("kucuns").get(0).s("stockRemarks") + "|" + visit.list("kucuns").get(1).s("stockRemarks"));
		assertEquals("临期，破损|缺货", visit.list("xiaoliangs").get(0).s("xiaoliangRemarks") + "|" + visit.list("xiaoliangs").get(1).s("xiaoliangRemarks"));
		assertEquals("临期，破损|缺货", visit.list("dingdans").get(0).s("orderRemarks") + "|" + visit.list("dingdans").get(1).s("orderRemarks"));
	}

	@Test
	public void competitorProductsAreAddedAndMarkedDeleted() throws Exception {
		WangDianBaiFangXiangQingActivity detail = Visits.visit(0);
		Ui.tap(detail, 0, 8);
		JingPinHuiBaoActivity list = AppDriver.next(detail);
		assertEquals("汇源100%橙汁1L|品类：|果汁|零售价：|11.5元|规格：|1L*12|状态：|正常|备注：|端架促销",
				Ui.text(Visits.formRows(list.getWindow().getDecorView(), 1).get(0)));
		JingPinAddActivity add = AppDriver.menu(list, R.id.menuAdd);
		Spinner type = (Spinner) add.findViewById(R.id.pinLei);
		// The category spinner is ready once its adapter holds three entries, and picking position
		// 1 reloads the product spinner.
		AppDriver.waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() == 3);
		type.setSelection(1);
		Spinner product = (Spinner) add.findViewById(R.id.mingCheng);
		AppDriver.waitFor(() -> {
			// the category spinner may report its choice twice, reloading the product list: pick again until it holds
			if (product.getAdapter() != null && product.getAdapter().getCount() == 3 && product.getSelectedItemPosition() != 2) product.setSelection(2);
			// The spec field guiGe is filled only once the chosen product holds, which is what
			// ends the wait.
			return "1.25L*12".equals(Ui.text(add, R.id.guiGe));
		});
		Ui.type(add, R.id.jiaGe, "6.5");
		Ui.type(add, R.id.beiZhu, "买一送一");
		Ui.photo(add);
		list = AppDriver.menu(add, R.id.menuSave);
		assertEquals("竞品保存成功", ShadowToast.getTextOfLatestToast());
		// After the save the list has two rows, with the new competitor first.
		List<View> rows = Visits.formRows(list.getWindow().getDecorView(), 2);
		assertEquals("美汁源果粒橙1.25L|品类：|果汁|零售价：|6.5元|规格：|1.25L*12|状态：|正常|备注：|买一送一", Ui.text(rows.get(0)));
		Rec added = Server.store().all("wdJingPin").get(0);
		// The competitor record is tied to the visit by the visit's id.
		assertEquals(Visits.stored(detail).s("id"), added.s("visitDailyId"));
		assertEquals(1, added.list("files").size());

		rows.get(0).performClick();
		JingPinEditActivity edit = AppDriver.next(list);
		// The edit form loads its values after it opens, so the test waits for both the price and
		// the product position before deleting.
		AppDriver.waitFor(() -> "6.5".equals(Ui.text(edit, R.id.jiaGe)) && ((Spinner) edit.findViewById(R.id.mingCheng)).getSelectedItemPosition() == 2);
		// Pressing shanChu keeps the record: the save sets its state to "1", and the list row
		// shows 已删除.
		edit.findViewById(R.id.shanChu).performClick();
		list = AppDriver.menu(edit, R.id.menuSave);
		assertEquals("竞品修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", added.s("state"));
		assertEquals("已删除", Ui.text(Visits.formRows(list.getWindow().getDecorView(), 2).get(0).findViewById(R.id.zhuangTai)));
	}

	@Test
	public void theOutletsRunningActivitiesAreListedForChecking() {
		// Moving CXI1's end date to 2099-12-31 keeps it a running activity whatever today's date
		// is.
		Server.store().get("promotionItem", "CXI1").put("jieShuShiJian", "2099-12-31");
		WangDianBaiFangXiangQingActivity detail = Visits.visit(0);
		Ui.tap(detail, 0, 3);
		Activity activities = AppDriver.next(detail);
		assertEquals("[联华超市徐汇店|活动类型：常规促销   费用类型：陈列费|百瑞橙汁1L\n2014-07-05 至 2099-12-31\n上海市徐汇区天钥桥路30号, "
				+ "联华超市徐汇店|活动类型：进场   费用类型：进场费|百瑞橙汁300ml\n2014-07-06\n上海市徐汇区天钥桥路30号]",
				Ui.loaded(activities, 0).toString());
		// Row 1 is the 进场 activity, and tapping it opens its host with the same id and wdName
		// extras that HuoDongZhiXingTest uses.
		Ui.tap(activities, 0, 1);
		Intent open = AppDriver.started(activities);
		assertEquals(JinChangHuoDongQingKuangActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("JCI2|联华超市徐汇店", open.getStringExtra("id") + "|" + open.getStringExtra("wdName"));
	}

	@Test
	public void theOutletAddressIsCorrectedAndTheVisitSummarized() {
		WangDianBaiFangXiangQingActivity detail = Visits.visit(0);
		Ui.tap(detail, 0, 9);
		WangDianXinXiXiuGaiActivity info = AppDriver.next(detail);
		// The name, system and city are filled in from outlet W1.
		assertEquals("联华超市徐汇店|联华超市|上海市", Ui.text(info, R.id.mingCheng) + "|" + Ui.text(info, R.id.xiTong) + "|" + Ui.text(info, R.id.chengShi));
		AppDriver.waitFor(() -> ((Spinner) info.findViewById(R.id.dengJi)).getAdapter() != null);
		// Pressing huoQuDiZhi asks for a fix, and Ui.fix delivers one whose address then fills the
		// address field.
		info.findViewById(R.id.huoQuDiZhi).performClick();
		Ui.fix(31.1935, 121.4375, "上海市徐汇区天钥桥路38号");
		AppDriver.waitFor(() -> "上海市徐汇区天钥桥路38号".equals(Ui.text(info, R.id.wangDianDiZhi)));
		detail = AppDriver.menu(info, R.id.menuSave);
		assertEquals("网点修改成功", ShadowToast.getTextOfLatestToast());
		Rec outlet = Server.store().get("wangdian", "W1");
		// The grade and channel are saved along with the new address, taken from what the spinners
		// loaded.
		assertEquals("上海市徐汇区天钥桥路38号|A类|超市", outlet.s("address") + "|" + outlet.s("level") + "|" + outlet.s("quDaoTwo"));

		Ui.loaded(detail, 0);
		Ui.tap(detail, 0, 10);
		BaiFangXiaoJieActivity summary = AppDriver.next(detail);
		Ui.type(summary, R.id.xiaCiRiQi, "2014-10-08");
		Ui.type(summary, R.id.muBiao, "确认新地址的陈列");
		Ui.type(summary, R.id.xiaoJie, "门店搬迁到38号");
		detail = AppDriver.menu(summary, R.id.menuSave);
		assertEquals("拜访小结保存成功", ShadowToast.getTextOfLatestToast());
		Rec visit = Visits.stored(detail);
		// The summary's three fields land in the visit's xiacibaifangDate, xiacibaifangmubiao and
		// jixiaojieguo.
		assertEquals("2014-10-08|确认新地址的陈列|门店搬迁到38号",
				visit.s("xiacibaifangDate") + "|" + visit.s("xiacibaifangmubiao") + "|" + visit.s("jixiaojieguo"));
		Ui.loaded(detail, 0);
		assertTrue(checked(detail, 10));
	}
}
