/*
 * Covers the 常用申报 hub and the three market-fee applications: 常规促销, 非常规促销 and 进场. Each has its own
 * tab on the fee screen, chosen by currentTab "0", "1" or "2". An add test fills the main form and
 * opens the row form through addListItem. There it picks outlets, customers or products from
 * suggestions, saves the row back to the main form, and then saves the whole application, which
 * enters approval with E2 as the current approver. The checks read the stored promotion, report or
 * approach record together with its item rows. Drafts are deleted or submitted from the long-press
 * popup, and rowsOpenTheirPages checks the HTML pages built from the stored data.
 */
package com.bririto.emp.shichang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.ListView;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.changYong.ChangYongActivity;
import com.bririto.emp.activies.changYong.shiChang.ChangGuiAddActivity;
import com.bririto.emp.activies.changYong.shiChang.ChangGuiListAddActivity;
import com.bririto.emp.activies.changYong.shiChang.ChangGuiShenQingFragment;
import com.bririto.emp.activies.changYong.shiChang.FeiChangGuiAddActivity;
import com.bririto.emp.activies.changYong.shiChang.FeiChangGuiListAddActivity;
import com.bririto.emp.activies.changYong.shiChang.FeiChangGuiShenQingFragment;
import com.bririto.emp.activies.changYong.shiChang.JinChangAddNewActivity;
import com.bririto.emp.activies.changYong.shiChang.JinChangListAddNewActivity;
import com.bririto.emp.activies.changYong.shiChang.JinChangShenQingFragment;
import com.bririto.emp.activies.changYong.shiChang.ShiChangFeiYongActivity;
import com.bririto.emp.activies.common.WebViewActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 常用申报 hub and the market-fee applications (常规促销, 非常规促销, 进场). */
public class FeiYongShenQingTest extends ServerTestBase {

	@Before
	public void login() {
		AppDriver.loggedIn(server, "zhangsan");
	}

	/** The hub lists the 常用 modules; 市场费用申请 opens the fee screen. */
	@Test
	public void hubOpensTheFeeScreen() {
		ChangYongActivity hub = AppDriver.open(ChangYongActivity.class);
		// The hub's first fragment is a ListFragment, and its list supplies the rows.
		ListView list = ((android.support.v4.app.ListFragment) hub.getSupportFragmentManager().getFragments().get(0)).getListView();
		View row = Ui.row(list, 1);
		assertEquals("市场费用申请", Ui.text(row, R.id.tongShiMainTitle));
		// The click goes to the row's inner woDeTongShiMainList view, which is expected to open
		// the fee screen.
		row.findViewById(R.id.woDeTongShiMainList).performClick();
		assertEquals(ShiChangFeiYongActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	/** A 常规促销 application with two cost rows is saved from the add screens and goes straight into approval. */
	@Test
	public void changGuiAddGoesIntoApproval() {
		ShiChangFeiYongActivity fee = AppDriver.open(ShiChangFeiYongActivity.class);
		ChangGuiAddActivity add = AppDriver.menu(fee, R.id.menuAdd);
		Ui.flowReady(add);
		Ui.type(add, R.id.zhuTi, "徐汇店八月橙汁陈列");
		add.findViewById(R.id.addListItem).performClick();
		ChangGuiListAddActivity item = AppDriver.next(add);
		LinearLayout costRows = (LinearLayout) item.findViewById(R.id.feiYongLeiXingLayout);
		// The four cost-type rows arrive after the form opens; amounts set before they exist would
		// have nowhere to go.
		AppDriver.waitFor(() -> costRows.getChildCount() == 4);
		Ui.type(item, R.id.wangDianName, "联华");
		Ui.pick("联华超市徐汇店(WD0001)");
		Ui.type(item, R.id.chanPinName, "橙汁");
		Ui.pick("百瑞橙汁1L");
		// Picking the product fills yuanGongJia with 91.20.
		assertEquals("91.20", Ui.text(item, R.id.yuanGongJia));
		Ui.type(item, R.id.yuanLingShouJia, "10.80");
		Ui.type(item, R.id.xianLingShouJia, "9.90");
		Ui.type(item, R.id.kaiShiShiJian, "2014-08-01");
		Ui.type(item, R.id.jieShuShiJian, "2014-08-31");
		// The 核销 date follows from the end date: 2014-08-31 gives 2014-10-31 here, just as
		// 2014-09-30 gives 2014-11-30 in the 非常规 test.
		assertEquals("2014-10-31", Ui.text(item, R.id.heXiaoShiJian));
		Ui.type(item, R.id.yuJiXiaoLiang, "600");
		((EditText) costRows.getChildAt(0).findViewById(R.id.feiYongE)).setText("2000");
		((Spinner) costRows.getChildAt(0).findViewById(R.id.zhiFuFangShi)).setSelection(1);
		((EditText) costRows.getChildAt(2).findViewById(R.id.feiYongE)).setText("1000");
		((Spinner) costRows.getChildAt(2).findViewById(R.id.zhiFuFangShi)).setSelection(2);
		// Runs the work queued on the main looper, so the spinner selections take effect before
		// the save.
		shadowOf(Looper.getMainLooper()).idle();
		Ui.screensInTask(3);
		shadowOf(item).clickMenuItem(R.id.menuSave);
		Ui.returnResult(add, item);
		LinearLayout shown = (LinearLayout) add.findViewById(R.id.listItemLayout);
		// The form shows three children for the two filled rows; child 2 carries cost row 2,
		// stored as 促销员费用 with payment selection 2, 货补.
		assertEquals(3, shown.getChildCount());
		assertEquals("促销员费用", Ui.text(shown.getChildAt(2), R.id.feiYongLeiXing));
		assertEquals("货补", Ui.text(shown.getChildAt(2), R.id.zhiFuFangShi));

		shadowOf(add).clickMenuItem(R.id.menuSave);
		Ui.yes();
		AppDriver.started(add);
		Rec saved = Server.store().all("promotion").get(0);
		assertEquals("徐汇店八月橙汁陈列", saved.s("title"));
		assertEquals("审批中", saved.s("stateName"));
		assertEquals("E2", saved.s("currentEmpId"));
		List<Rec> items = Server.store().where("promotionItem", "applyId", saved.s("id"));
		assertEquals(2, items.size());
		// Cost row 0 became 陈列费 2000 paid in 现金 (selection 1) and charged to 销售一部; the 600 entered
		// as expected sales reads 300.0 on this row.
		assertEquals("联华超市徐汇店|百瑞橙汁1L|陈列费|2000|现金|销售一部|300.0", String.join("|", items.get(0).s("wangdianName"),
				items.get(0).s("product"), items.get(0).s("expense"), items.get(0).s("amount"), items.get(0).s("payment"),
				items.get(0).s("costDept"), items.get(0).s("yuJiXiaoLiang")));
		ShiChangFeiYongActivity back = AppDriver.next(add);
		// The new application is listed first, numbered 1, with 流程图 because it is in approval.
		assertEquals(saved.s("number") + "(审批中) | 申请 | 1、徐汇店八月橙汁陈列 | 流程图", Ui.rows(Ui.list(back, ChangGuiShenQingFragment.class)).get(0));
	}

	/** The 常规促销 tab lists my applications, the search narrows them, and a draft is deleted from its long-press popup. */
	@Test
	public void changGuiSearchAndDeleteDraft() {
		ShiChangFeiYongActivity fee = AppDriver.open(ShiChangFeiYongActivity.class);
		ListView list = Ui.list(fee, ChangGuiShenQingFragment.class);
		// Drafts show an empty last column where approved applications show 流程图.
		assertEquals(List.of("CX20140701001(已通过) | 申请 | 1、联华超市七月橙汁陈列 | 流程图", "CX20140705001(草稿) | 申请 | 2、联华超市浦东店坚果堆头 | ",
				"CX20140610001(已通过) | 申请 | 3、徐汇店酸奶促销员 | 流程图"), Ui.rows(list));
		shadowOf(fee).clickMenuItem(R.id.menuSearch);
		View search = Ui.popup().getContentView();
		Ui.type(search, R.id.title, "坚果");
		search.findViewById(R.id.searchButton).performClick();
		// The title search keeps only the 坚果 draft and renumbers it 1.
		assertEquals(List.of("CX20140705001(草稿) | 申请 | 1、联华超市浦东店坚果堆头 | "), Ui.rows(list));

		Ui.longPress(list, 0, R.id.itemDelete);
		Ui.yes();
		AppDriver.started(fee);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The screen restarts on tab "0", and the draft CX2 is removed together with all its
		// promotionItem rows.
		assertEquals("0", shadowOf(fee).getNextStartedActivity().getStringExtra("currentTab"));
		assertNull(Server.store().get("promotion", "CX2"));
		assertEquals(0, Server.store().where("promotionItem", "applyId", "CX2").size());
	}

	/** Fills a 非常规 row for 果汁系列: 3000 for 12000 sold in September 2014. */
	private static void fillSeriesRow(FeiChangGuiListAddActivity item) {
		// xiLie switches the product field to series, so the pick below is 果汁系列 rather than a
		// single product.
		item.findViewById(R.id.xiLie).performClick();
		Ui.type(item, R.id.chanPinName, "果汁");
		Ui.pick("果汁系列");
		Ui.type(item, R.id.feiYongE, "3000");
		Ui.type(item, R.id.yuJiXiaoLiang, "12000");
		Ui.type(item, R.id.kaiShiShiJian, "2014-09-01");
		Ui.type(item, R.id.jieShuShiJian, "2014-09-30");
	}

	/** A 客户类 非常规促销 application with a 系列 row is saved and goes into approval. */
	@Test
	public void feiChangGuiAddForACustomerAndASeries() {
		ShiChangFeiYongActivity fee = AppDriver.open(ShiChangFeiYongActivity.class, "currentTab", "1");
		FeiChangGuiAddActivity add = AppDriver.menu(fee, R.id.menuAdd);
		Ui.flowReady(add);
		add.findViewById(R.id.keHuLei).performClick();
		Ui.type(add, R.id.keHuName, "华联");
		Ui.pick("上海华联商贸有限公司(JXS0001)");
		Ui.type(add, R.id.kaiShiShiJian, "2014-09-01");
		Ui.type(add, R.id.jieShuShiJian, "2014-09-30");
		Ui.type(add, R.id.zhuTi, "华联国庆果汁推广");
		Ui.type(add, R.id.ceHuaFangAn, "国庆期间门店果汁买二送一");
		add.findViewById(R.id.addListItem).performClick();
		FeiChangGuiListAddActivity item = AppDriver.next(add);
		Spinner feeType = (Spinner) item.findViewById(R.id.feiYongLeiXing);
		AppDriver.waitFor(() -> feeType.getAdapter() != null);
		// The customer chosen on the main form carries over to the row form.
		assertEquals("上海华联商贸有限公司(JXS0001)", Ui.text(item, R.id.xuanZeWangDian));
		fillSeriesRow(item);
		assertEquals("2014-11-30", Ui.text(item, R.id.heXiaoShiJian));
		// Selection 3 is stored as 促销员费用.
		feeType.setSelection(3);
		((Spinner) item.findViewById(R.id.zhiFuFangShi)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		Ui.screensInTask(3);
		shadowOf(item).clickMenuItem(R.id.menuSave);
		Ui.returnResult(add, item);

		shadowOf(add).clickMenuItem(R.id.menuSave);
		Ui.yes();
		AppDriver.started(add);
		Rec saved = Server.store().all("report").get(0);
		// The 客户类 choice is stored as reportType "1" with dealerIds K1.
		assertEquals("华联国庆果汁推广|1|K1|2014-09-01|审批中", String.join("|", saved.s("title"), saved.s("reportType"), saved.s("dealerIds"),
				saved.s("reportBeginDate"), saved.s("stateName")));
		Rec row = Server.store().where("reportItem", "applyId", saved.s("id")).get(0);
		// A customer row leaves wangdianId empty, hence the leading separator, and stores dealer
		// K1 with series X1.
		assertEquals("|K1|X1|果汁系列|促销员费用|3000|销售一部", String.join("|", row.s("wangdianId"), row.s("dealerId"), row.s("seriesId"),
				row.s("productType"), row.s("expense"), row.s("amount"), row.s("costDept")));
		ShiChangFeiYongActivity back = AppDriver.next(add);
		assertEquals(saved.s("number") + "(审批中) | 申请 | 1、华联国庆果汁推广 | 流程图", Ui.rows(Ui.list(back, FeiChangGuiShenQingFragment.class)).get(0));
	}

	/** Once a 客户类 row is in, the type stays 客户类: 网点类 is refused, and tapping 客户类 again changes nothing. */
	@Test
	public void feiChangGuiTypeStaysWithItsRows() {
		ShiChangFeiYongActivity fee = AppDriver.open(ShiChangFeiYongActivity.class, "currentTab", "1");
		FeiChangGuiAddActivity add = AppDriver.menu(fee, R.id.menuAdd);
		Ui.flowReady(add);
		RadioButton customer = (RadioButton) add.findViewById(R.id.keHuLei);
		RadioButton outlet = (RadioButton) add.findViewById(R.id.wangDianLei);
		customer.performClick();
		Ui.type(add, R.id.keHuName, "华联");
		Ui.pick("上海华联商贸有限公司(JXS0001)");
		add.findViewById(R.id.addListItem).performClick();
		FeiChangGuiListAddActivity item = AppDriver.next(add);
		Spinner feeType = (Spinner) item.findViewById(R.id.feiYongLeiXing);
		AppDriver.waitFor(() -> feeType.getAdapter() != null);
		fillSeriesRow(item);
		feeType.setSelection(3);
		((Spinner) item.findViewById(R.id.zhiFuFangShi)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		Ui.screensInTask(3);
		shadowOf(item).clickMenuItem(R.id.menuSave);
		Ui.returnResult(add, item);

		// With a 客户类 row in the list, choosing 网点类 is refused with a toast, and the radio buttons
		// stay as they were.
		outlet.performClick();
		assertEquals("如需选择网点类，请先删除您之前填写的客户类费用明细。", ShadowToast.getTextOfLatestToast());
		assertTrue(customer.isChecked() && !outlet.isChecked());
		// Tapping the already checked 客户类 again changes nothing.
		customer.performClick();
		assertTrue(customer.isChecked() && !outlet.isChecked());
	}

	/** A 非常规 draft is submitted from its long-press popup and goes to the approver it was made for. */
	@Test
	public void feiChangGuiDraftIsSubmitted() {
		ShiChangFeiYongActivity fee = AppDriver.open(ShiChangFeiYongActivity.class, "currentTab", "1");
		ListView list = Ui.list(fee, FeiChangGuiShenQingFragment.class);
		// Row 1 is the draft FC2; submitting it sends it to E2 and restarts the screen on tab "1".
		assertEquals("FCX20140708001(草稿) | 申请 | 2、联华门店坚果试吃 | ", Ui.rows(list).get(1));
		Ui.longPress(list, 1, R.id.itemTiJiao);
		Ui.yes();
		AppDriver.started(fee);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", shadowOf(fee).getNextStartedActivity().getStringExtra("currentTab"));
		Rec draft = Server.store().get("report", "FC2");
		assertEquals("审批中|E2", draft.s("stateName") + "|" + draft.s("currentEmpId"));
	}

	/** A 进场 application is refused for an unknown plan number and for a repeated 网点 and product, then saved and listed on its tab. */
	@Test
	public void jinChangAddChecksPlanAndRepeatedRows() {
		ShiChangFeiYongActivity fee = AppDriver.open(ShiChangFeiYongActivity.class, "currentTab", "2");
		JinChangAddNewActivity add = AppDriver.menu(fee, R.id.menuAdd);
		Ui.flowReady(add);
		Ui.type(add, R.id.zhuTi, "浦东店苹果汁进场");
		Ui.type(add, R.id.feiYongShiYongJiHuaBianHao, "FY2014999999");
		Ui.screensInTask(3);
		// Both rounds add the same outlet and product. Round 0 returns its row to the main form;
		// round 1 is refused as a repeat and breaks out before returning, so one row remains.
		for (int round = 0; round < 2; round++) {
			add.findViewById(R.id.addListItem).performClick();
			JinChangListAddNewActivity item = AppDriver.next(add);
			Spinner feeType = (Spinner) item.findViewById(R.id.feiYongLeiXing);
			AppDriver.waitFor(() -> feeType.getAdapter() != null);
			Ui.type(item, R.id.wangDianName, "浦东");
			Ui.pick("联华超市浦东店(WD0002)");
			Ui.type(item, R.id.chanPinName, "苹果");
			Ui.pick("百瑞苹果汁1L");
			// Picking the product fills the three prices 81.00, 7.90 and 9.80.
			assertEquals("81.00|7.90|9.80", Ui.text(item, R.id.yuanGongJia) + "|" + Ui.text(item, R.id.gongHuoJia) + "|" + Ui.text(item, R.id.jianYiLingShouJia));
			Ui.type(item, R.id.jinChangYueFen, "2014-09");
			Ui.type(item, R.id.feiYongE, "5000");
			// Selection 4 is stored as 进场费, and payment selection 2 as 货补.
			feeType.setSelection(4);
			((Spinner) item.findViewById(R.id.zhiFuFangShi)).setSelection(2);
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(item).clickMenuItem(R.id.menuSave);
			if (round == 1) {
				assertEquals("本次申请已经存在该网点该条码", ShadowToast.getTextOfLatestToast());
				break;
			}
			Ui.returnResult(add, item);
		}
		shadowOf(add).clickMenuItem(R.id.menuSave);
		Ui.yes();
		// After the confirmation, the unknown plan number FY2014999999 is refused with a toast,
		// and the form stays open so the number can be corrected.
		Ui.toast("费用使用计划编号不存在：FY2014999999");
		Ui.type(add, R.id.feiYongShiYongJiHuaBianHao, "FY2014000001");
		shadowOf(add).clickMenuItem(R.id.menuSave);
		Ui.yes();
		AppDriver.started(add);
		Rec saved = Server.store().all("approach").get(0);
		assertEquals("浦东店苹果汁进场|FY2014000001|审批中", saved.s("title") + "|" + saved.s("marketActiveBudgetNumber") + "|" + saved.s("stateName"));
		List<Rec> rows = Server.store().where("approachItem", "applyId", saved.s("id"));
		assertEquals(1, rows.size());
		// The month typed as 2014-09 is stored as 2014-09-06, and the 9.80 from jianYiLingShouJia
		// is stored as lingShouJia.
		assertEquals("联华超市浦东店|百瑞苹果汁1L|2014-09-06|进场费|5000|货补|7.90|9.80", String.join("|", rows.get(0).s("wangdianName"),
				rows.get(0).s("product"), rows.get(0).s("jinChangYueFen"), rows.get(0).s("expense"), rows.get(0).s("amount"),
				rows.get(0).s("payment"), rows.get(0).s("gongHuoJia"), rows.get(0).s("lingShouJia")));
		ShiChangFeiYongActivity back = AppDriver.next(add);
		// The new application heads the list, above the two 进场 applications already stored.
		assertEquals(List.of(saved.s("number") + "(审批中) | 申请 | 1、浦东店苹果汁进场 | 流程图", "JC20140706001(草稿) | 申请 | 2、联华超市浦东店新品进场 | ",
				"JC20140620001(已通过) | 申请 | 3、联华超市徐汇店橙汁进场 | 流程图"), Ui.rows(Ui.list(back, JinChangShenQingFragment.class)));
	}

	/** A row opens its page in the WebView; the pages are built from the stored application and its rows. */
	@Test
	public void rowsOpenTheirPages() throws Exception {
		ShiChangFeiYongActivity fee = AppDriver.open(ShiChangFeiYongActivity.class);
		ListView list = Ui.list(fee, ChangGuiShenQingFragment.class);
		Ui.rows(list);
		Ui.tap(list, 0);
		WebViewActivity page = AppDriver.next(fee);
		// The WebView's last loaded URL carries the promotion id CX1 of row 0.
		String url = shadowOf((WebView) page.findViewById(R.id.webViewContent)).getLastLoadedUrl();
		assertEquals("http://" + server + "/bririto/emp/sale/feeApply/promotion/promotion-view.action?promotionId=CX1", url);
		String html = Ui.fetch(url);
		// The page shows both of CX1's cost rows, 陈列费 2000 and 促销员费用 1500.
		assertTrue(html, html.contains("联华超市七月橙汁陈列") && html.contains("<td>陈列费</td><td>2000</td>") && html.contains("<td>促销员费用</td><td>1500</td>"));
		html = Ui.fetch("http://" + server + "/bririto/report.do?actionType=View&ID=FC1");
		assertTrue(html, html.contains("客户类") && html.contains("<td>果汁系列</td>"));
		html = Ui.fetch("http://" + server + "/bririto/approach.do?actionType=View&ID=JC2");
		assertTrue(html, html.contains("联华超市徐汇店橙汁进场") && html.contains("<td>2014-07-06</td>"));
	}
}
