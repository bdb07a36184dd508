/*
 * Covers 市场活动反馈 for zhangsan, who is logged in before each test. The tests cover the 需反馈 list of
 * applications awaiting feedback, the 常规 and 非常规 feedback forms, and the 反馈报告 tab. A form test
 * opens a due application and uses rowsOf to wait for its detail rows. It then enters the actual
 * cost and sales with fill, saves, and reads the resulting marketFeedback record. seedDue stores
 * 40 extra applications for the paging tests, which with the two already stored gives 42 due rows.
 */
package com.bririto.emp.shichang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.changYong.fanKui.ChangGuiFanKuiAddActivity;
import com.bririto.emp.activies.changYong.fanKui.FanKuiBaoGaoFragment;
import com.bririto.emp.activies.changYong.fanKui.FeiChangGuiFanKuiAddActivity;
import com.bririto.emp.activies.changYong.fanKui.ShiChangFanKuiActivity;
import com.bririto.emp.activies.changYong.fanKui.XuFanKuiFragment;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 市场活动反馈: approved applications waiting for feedback, the feedback forms, and the feedback reports. */
public class FanKuiTest extends ServerTestBase {

	@Before
	public void login() {
		AppDriver.loggedIn(server, "zhangsan");
	}

	/**
	 * The detail rows arrive after the form opens; waiting for at least one child keeps fill from
	 * reaching for a row that does not exist yet.
	 */
	private static LinearLayout rowsOf(android.app.Activity form) {
		LinearLayout rows = (LinearLayout) form.findViewById(R.id.listItemLayout);
		Ui.flowReady(form);
		AppDriver.waitFor(() -> rows.getChildCount() > 0);
		return rows;
	}

	/**
	 * Sets one detail row's 实际花费 and 实际销量 fields.
	 */
	private static void fill(View row, String cost, String sales) {
		Ui.type(row, R.id.shiJiHuaFei, cost);
		Ui.type(row, R.id.shiJiXiaoLiang, sales);
	}

	/** A 常规 application's feedback is refused above the applied amount, then filed with one photo (sent once), shown on its page, and leaves 需反馈. */
	@Test
	public void changGuiFeedbackIsFiled() throws Exception {
		ShiChangFanKuiActivity screen = AppDriver.open(ShiChangFanKuiActivity.class);
		ListView due = Ui.list(screen, XuFanKuiFragment.class);
		// Each row joins the number, the type, a running number with the title, and the creation
		// time.
		assertEquals(List.of("CX20140701001 | 常规促销 | 1、联华超市七月橙汁陈列 | 2014-07-01 09:30",
				"FCX20140703001 | 非常规促销 | 2、华联商贸暑期饮料推广 | 2014-07-03 15:20"), Ui.rows(due));
		Ui.tap(due, 0);
		ChangGuiFanKuiAddActivity form = AppDriver.next(screen);
		LinearLayout rows = rowsOf(form);
		assertEquals("联华超市七月橙汁陈列", Ui.text(form, R.id.zhuTi));
		assertEquals("CX20140701001-2|促销员费用|1500元|250支", Ui.text(rows.getChildAt(1), R.id.mingXiBianHao) + "|"
				+ Ui.text(rows.getChildAt(1), R.id.feiYongLeiXing) + "|" + Ui.text(rows.getChildAt(1), R.id.shenQingJinE) + "|"
				+ Ui.text(rows.getChildAt(1), R.id.yuJiXiaoLiang));
		fill(rows.getChildAt(0), "2500", "240");
		fill(rows.getChildAt(1), "1500", "260");
		shadowOf(form).clickMenuItem(R.id.menuSave);
		// Row 0's 2500 exceeds its applied amount, so the save is refused and the message names
		// CX20140701001-1. Row 1's 1500 equals its applied 1500 and passes, so only a cost above
		// the applied amount is refused.
		assertEquals("明细编号为：CX20140701001-1的实际花费不能大于申请金额。", ShadowToast.getTextOfLatestToast());
		// 1800 lies within row 0's applied amount, so the second save goes on to the confirmation
		// dialog.
		fill(rows.getChildAt(0), "1800", "240");
		Ui.photo(form);
		Ui.type(form, R.id.beiZhu, "陈列到位");
		shadowOf(form).clickMenuItem(R.id.menuSave);
		Ui.yes();
		AppDriver.started(form);
		Rec fb = Server.store().all("marketFeedback").get(0);
		// A 常规 feedback is stored with type "0"; it goes to approver E2 with the single photo
		// stored once.
		assertEquals("0|CX1|陈列到位|审批中|E2|1", String.join("|", fb.s("type"), fb.s("applyId"), fb.s("remark"), fb.s("stateName"),
				fb.s("currentEmpId"), "" + fb.list("files").size()));
		// The stored details keep the form's row order.
		assertEquals("1800/240,1500/260", fb.list("details").get(0).s("factcost") + "/" + fb.list("details").get(0).s("factsales") + ","
				+ fb.list("details").get(1).s("factcost") + "/" + fb.list("details").get(1).s("factsales"));
		String page = Ui.fetch("http://" + server + "/bririto/feedback.do?actionType=View&ID=" + fb.s("id"));
		assertTrue(page, page.contains("<td>CX20140701001-1</td>") && page.contains("<td>1800</td><td>240</td>"));
		ShiChangFanKuiActivity back = AppDriver.next(form);
		// The application that now has feedback leaves 需反馈, and the remaining one is renumbered 1.
		assertEquals(List.of("FCX20140703001 | 非常规促销 | 1、华联商贸暑期饮料推广 | 2014-07-03 15:20"), Ui.rows(Ui.list(back, XuFanKuiFragment.class)));
	}

	/** A cost that is not a number, such as a lone point, is refused with its detail number, not saved. */
	@Test
	public void aCostThatIsNoNumberIsRefused() {
		ShiChangFanKuiActivity screen = AppDriver.open(ShiChangFanKuiActivity.class);
		ListView due = Ui.list(screen, XuFanKuiFragment.class);
		Ui.rows(due);
		Ui.tap(due, 0);
		ChangGuiFanKuiAddActivity form = AppDriver.next(screen);
		LinearLayout rows = rowsOf(form);
		// The count is taken before saving, so the check below shows that nothing was filed.
		int filed = Server.store().all("marketFeedback").size();
		// A lone point is not a number, and the refusal names the row's detail number.
		fill(rows.getChildAt(0), ".", "240");
		fill(rows.getChildAt(1), "1500", "260");
		shadowOf(form).clickMenuItem(R.id.menuSave);
		assertEquals("明细编号为：CX20140701001-1的实际花费格式不正确。", ShadowToast.getTextOfLatestToast());
		assertEquals(filed, Server.store().all("marketFeedback").size());
	}

	/** A 非常规 application's rows for a customer and a series are shown as such, and the feedback keeps the sales. */
	@Test
	public void feiChangGuiFeedbackIsFiled() {
		ShiChangFanKuiActivity screen = AppDriver.open(ShiChangFanKuiActivity.class);
		ListView due = Ui.list(screen, XuFanKuiFragment.class);
		Ui.rows(due);
		Ui.tap(due, 1);
		FeiChangGuiFanKuiAddActivity form = AppDriver.next(screen);
		View row = rowsOf(form).getChildAt(0);
		assertEquals("客户 上海华联商贸有限公司|系列 果汁系列", Ui.text(row, R.id.wangDianLabel) + " " + Ui.text(row, R.id.wangDian) + "|"
				+ Ui.text(row, R.id.chanPinLabel) + " " + Ui.text(row, R.id.chanPin));
		fill(row, "4800", "21000");
		shadowOf(form).clickMenuItem(R.id.menuSave);
		Ui.yes();
		AppDriver.started(form);
		Rec fb = Server.store().all("marketFeedback").get(0);
		// A 非常规 feedback is stored with type "1", against application FC1.
		assertEquals("1|FC1|4800|21000", String.join("|", fb.s("type"), fb.s("applyId"), fb.list("details").get(0).s("factcost"),
				fb.list("details").get(0).s("factsales")));
	}

	/** The 反馈报告 tab lists my feedback, and a draft is submitted from its popup to the approver it was made for. */
	@Test
	public void feedbackDraftIsSubmitted() throws Exception {
		ShiChangFanKuiActivity screen = AppDriver.open(ShiChangFanKuiActivity.class, "currentTab", "1");
		ListView reports = Ui.list(screen, FanKuiBaoGaoFragment.class);
		assertEquals(List.of("FK20140620001(草稿) | 常规促销 2014-06-20 16:00 | 1、徐汇店酸奶促销员 | "), Ui.rows(reports));
		Ui.longPress(reports, 0, R.id.itemTiJiao);
		Ui.yes();
		AppDriver.started(screen);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The restarted screen keeps currentTab "1", the 反馈报告 tab.
		assertEquals("1", shadowOf(screen).getNextStartedActivity().getStringExtra("currentTab"));
		Rec fk = Server.store().get("marketFeedback", "FK1");
		assertEquals("审批中|E2", fk.s("stateName") + "|" + fk.s("currentEmpId"));
	}

	/** Stores n more approved 常规促销 applications of mine that wait for feedback. */
	private static void seedDue(int n) {
		for (int i = 1; i <= n; i++) {
			Rec a = new Rec();
			// i from 1 to n gives the numbers CX2014080101 up to CX2014080100+n; for example, i =
			// 21 gives CX2014080121.
			a.put("number", "CX2014080" + (100 + i));
			a.put("title", "批量申请" + i);
			a.put("state", "2");
			a.put("empId", "E1");
			a.put("createDate", "2014-08-01 09:00");
			Server.store().put("promotion", a);
		}
	}

	/** 需反馈 pages by startOfPage: later pages continue the numbering, and the last one ends the list. */
	@Test
	public void dueListPagesOn() {
		seedDue(40);
		ShiChangFanKuiActivity screen = AppDriver.open(ShiChangFanKuiActivity.class);
		ListView due = Ui.list(screen, XuFanKuiFragment.class);
		// Each pass expects 20 more rows (first 20, then 40) with 显示更多 still shown, then asks for
		// the next page.
		for (int page = 1; page <= 2; page++) {
			assertEquals(20 * page, Ui.rows(due).size());
			assertEquals("显示更多", Ui.footer(due));
			Ui.more(due);
		}
		AppDriver.waitFor(() -> "已加载全部".equals(Ui.footer(due)));
		List<String> rows = Ui.rows(due);
		// The seeded records come out in reverse order of storing: row 19 is 批量申请21 numbered 20,
		// row 39 is 批量申请1 numbered 40, and the two older applications take 41 and 42.
		assertEquals("CX2014080121 | 常规促销 | 20、批量申请21 | 2014-08-01 09:00", rows.get(19));
		assertEquals("CX2014080101 | 常规促销 | 40、批量申请1 | 2014-08-01 09:00", rows.get(39));
		assertEquals(List.of("CX20140701001 | 常规促销 | 41、联华超市七月橙汁陈列 | 2014-07-01 09:30",
				"FCX20140703001 | 非常规促销 | 42、华联商贸暑期饮料推广 | 2014-07-03 15:20"), rows.subList(40, 42));
	}

	/** A scroll that comes to rest on the last row while 显示更多 is loading asks for no second page. */
	@Test
	public void scrollingToTheEndWhileMoreLoadsAsksOnce() {
		seedDue(40);
		ShiChangFanKuiActivity screen = AppDriver.open(ShiChangFanKuiActivity.class);
		ListView due = Ui.list(screen, XuFanKuiFragment.class);
		assertEquals(20, Ui.rows(due).size());
		Ui.more(due);
		AbsListView.OnScrollListener scroll = shadowOf(due).getOnScrollListener();
		int shown = due.getAdapter().getCount();
		// Reports the last shown row as visible and then the scroll coming to rest, while the
		// second page is still on its way.
		scroll.onScroll(due, 0, shown, shown);
		scroll.onScrollStateChanged(due, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppDriver.settle();
		// Forty rows with 显示更多 still shown means only the second page was requested; a second
		// request would have brought all 42 rows and 已加载全部.
		assertEquals(40, Ui.rows(due).size());
		assertEquals("显示更多", Ui.footer(due));
	}
}
