/*
 * Drives each daily application form (leave, business trip, expense claim, universal application)
 * through its screens against the stub server, as zhangsan. Each test fills the form, confirms
 * save-and-submit through Flows, and reads the record the server stored via Server.store(). It
 * then checks the row the list screen shows for that record, and follows the row to its flow
 * chart, detail screen or web page. The approvers helper must run before submitting any form that
 * has an approver spinner, because the flow block fills that spinner asynchronously.
 */
package com.bririto.emp.liucheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.changYong.LiuChengTuActivity;
import com.bririto.emp.activies.common.WebViewActivity;
import com.bririto.emp.activies.riChang.chuChai.ChuChaiAddActivity;
import com.bririto.emp.activies.riChang.chuChai.ChuChaiGuanLiActivity;
import com.bririto.emp.activies.riChang.chuChai.ChuChaiListAddActivity;
import com.bririto.emp.activies.riChang.feiYong.FeiYongBaoXiaoAddActivity;
import com.bririto.emp.activies.riChang.feiYong.FeiYongBaoXiaoGuanLiActivity;
import com.bririto.emp.activies.riChang.qingJia.QingJiaAddActivity;
import com.bririto.emp.activies.riChang.qingJia.QingJiaGuanLiActivity;
import com.bririto.emp.activies.riChang.qingJia.QingJiaXiangQingActivity;
import com.bririto.emp.activies.riChang.shenQing.ShenQingAddActivity;
import com.bririto.emp.activies.riChang.shenQing.ShenQingGuanLiActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Each application is filled in, submitted into approval through the flow block, listed and viewed. */
public class ApplicationsTest extends ServerTestBase {

	/**
	 * Runs before every test, so each starts logged in as zhangsan; his id E1 is the empId and
	 * receiverId the stored records are expected to carry.
	 */
	@Before
	public void login() {
		AppDriver.loggedIn(server, "zhangsan");
	}

	/** Waits until the flow block has read its approvers (the role's superiors) and returns the approver spinner. */
	private static Spinner approvers(android.app.Activity form) {
		// The cast holds only if shenPiRen is a Spinner in every form passed in; all three callers
		// pass flow-block forms.
		Spinner approver = (Spinner) form.findViewById(R.id.shenPiRen);
		// The adapter stays null until the approver list has been read from the server, so a
		// selection read earlier would see nothing.
		AppDriver.waitFor(() -> approver.getAdapter() != null);
		// Settling after the adapter appears lets the spinner apply its default selection before
		// the caller reads or submits it.
		AppDriver.settle();
		return approver;
	}

	/** A leave request goes to the role's superior; the list shows it with its flow chart link and detail. */
	@Test
	public void leaveRequestIsSubmittedListedAndViewed() {
		// Adding is reached through the list's menu, not by opening the form directly, so that
		// submitting can return to this list.
		QingJiaGuanLiActivity list = AppDriver.open(QingJiaGuanLiActivity.class);
		QingJiaAddActivity form = AppDriver.menu(list, R.id.menuAdd);
		// The default approver is E2, the superior of zhangsan's role, so nothing is chosen by
		// hand before submitting.
		assertEquals("E2", approvers(form).getSelectedItem());
		((Spinner) form.findViewById(R.id.leiXing)).setSelection(1);
		// The fields are typed before saving because the save-and-submit confirmation posts
		// whatever the form holds at that moment.
		Ui.type(form, R.id.zhuTi, "回老家办证");
		Ui.type(form, R.id.neiRong, "回老家办理身份证");
		Ui.type(form, R.id.kaiShiShiJian, "2024-06-03");
		Ui.type(form, R.id.jieShuShiJian, "2024-06-04");
		Ui.type(form, R.id.tianShu, "1");
		((Spinner) form.findViewById(R.id.xiaoShiShu)).setSelection(9);
		// The menu save alone only asks for confirmation; Flows.saveAndSubmit also answers yes,
		// which posts the form and starts the flow.
		Flows.saveAndSubmit(form);
		AppDriver.started(form, QingJiaGuanLiActivity.class);
		assertTrue("the submitted form is closed", form.isFinishing());

		// The store starts empty of leave records, so index 0 is the one just submitted.
		Rec leave = Server.store().all("noteforleave").get(0);
		// Leave type position 1 (事假) is stored as processType "2", and the list and detail both
		// show it as 事假.
		assertEquals("2", leave.s("processType"));
		assertEquals("E1", leave.s("empId"));
		assertEquals("E2", leave.s("currentEmpId"));
		assertEquals("审批中", leave.s("stateName"));

		// After submitting, the form starts a new leave list rather than going back, so the next
		// started screen is fetched from the form.
		QingJiaGuanLiActivity back = AppDriver.next(form);
		// Ui.paged waits for page 0 of the list to load before row 0 is read.
		View row = Ui.row(Ui.paged(back, 0), 0);
		assertEquals("1、回老家办证", Ui.text(row, R.id.bottomView));
		// The list number comes from the server record, so it is compared with the stored value
		// rather than a literal.
		assertEquals("编号:" + leave.s("number") + "(审批中)", Ui.text(row, R.id.leftView1));
		assertEquals("事由:事假\t" + leave.s("createDate"), Ui.text(row, R.id.leftView2));
		assertEquals("流程图", Ui.text(row, R.id.rightView));
		// The 流程图 link on the row is a separate click target from the row body, which opens the
		// detail.
		row.findViewById(R.id.rightView).performClick();
		LiuChengTuActivity chart = AppDriver.next(back);
		// The chart is keyed by the process instance the server created when the request was
		// submitted.
		assertEquals(leave.s("procInstId"), chart.getIntent().getStringExtra("procInstId"));

		row.findViewById(R.id.listLiuChengLayout).performClick();
		QingJiaXiangQingActivity detail = AppDriver.next(back);
		// The detail loads asynchronously; the duration field is filled last, so waiting on it
		// ensures the other fields are already set.
		AppDriver.waitFor(() -> Ui.text(detail, R.id.shiChang).length() > 0);
		assertEquals("张三", Ui.text(detail, R.id.qingJiaRen));
		assertEquals("事假", Ui.text(detail, R.id.leiBie));
		assertEquals("审批中", Ui.text(detail, R.id.liuCheng));
		assertEquals("1 天 4.5 小时", Ui.text(detail, R.id.shiChang));
	}

	/** A business trip with one itinerary row added on its row screen is submitted; its list row opens the trip page. */
	@Test
	public void businessTripWithItineraryIsSubmittedAndShown() {
		ChuChaiGuanLiActivity list = AppDriver.open(ChuChaiGuanLiActivity.class);
		ChuChaiAddActivity form = AppDriver.menu(list, R.id.menuAdd);
		// Only the wait matters here; the default approver is kept.
		approvers(form);
		Ui.type(form, R.id.zhuTi, "南京门店巡查");
		Ui.type(form, R.id.content, "检查国庆陈列");
		// Ticking jingXiao_CB is part of what the stored trip is checked for (style "1", busType
		// "0").
		form.findViewById(R.id.jingXiao_CB).performClick();
		form.findViewById(R.id.addListItem).performClick();
		// Adding an itinerary row opens its own screen; the trip form's header is carried there
		// and back.
		ChuChaiListAddActivity item = AppDriver.next(form);
		Ui.type(item, R.id.kaiShiShiJian, "2024-06-10");
		Ui.type(item, R.id.jieShuShiJian, "2024-06-12");
		Ui.type(item, R.id.chuFaDi, "上海");
		Ui.type(item, R.id.muDiDi, "南京");
		Ui.type(item, R.id.tianShu, "3");
		Ui.type(item, R.id.gongLiShu, "300");
		// Hour "08" and minute "30" are typed in two fields and stored joined as startTime
		// "08:30".
		Ui.type(item, R.id.faCheShiJian1, "08");
		Ui.type(item, R.id.faCheShiJian2, "30");
		((Spinner) item.findViewById(R.id.jiaoTongGongJu)).setSelection(1);
		Ui.type(item, R.id.chenCheShiJian, "2");
		shadowOf(item).clickMenuItem(R.id.menuSave);

		// Saving the row starts a new trip form instead of returning to the old one, so its
		// approvers must be awaited again before submitting.
		ChuChaiAddActivity again = AppDriver.next(item);
		approvers(again);
		// The subject typed before leaving survives the round trip through the row screen.
		assertEquals("南京门店巡查", Ui.text(again, R.id.zhuTi));
		LinearLayout rows = (LinearLayout) again.findViewById(R.id.listItemLayout);
		// Child 0 of the row layout is not an itinerary row; the added row sits at index 1.
		assertEquals("南京", Ui.text(rows.getChildAt(1), R.id.muDiDi));
		Flows.saveAndSubmit(again);
		AppDriver.started(again, ChuChaiGuanLiActivity.class);

		Rec trip = Server.store().all("businesstrip").get(0);
		assertEquals("1", trip.s("style"));
		assertEquals("0", trip.s("busType"));
		// Itinerary rows are stored as a nested list on the trip record, in order.
		Rec leg = trip.list("rows").get(0);
		assertEquals("南京", leg.s("destination"));
		assertEquals("火车", leg.s("vehicle"));
		assertEquals("08:30", leg.s("startTime"));
		assertEquals("E2", trip.s("currentEmpId"));

		ChuChaiGuanLiActivity back = AppDriver.next(again);
		View row = Ui.row(Ui.paged(back, 0), 0);
		// Unlike the leave list, the trip row opens a web page rather than a native detail screen.
		assertEquals("类型:出差\t" + trip.s("createDate"), Ui.text(row, R.id.leftView2));
		row.findViewById(R.id.listLiuChengLayout).performClick();
		WebViewActivity page = AppDriver.next(back);
		String url = Ui.url(page);
		// The page HTML is fetched from the server, so the checks see the same trip record just
		// stored, including its itinerary cells.
		String html = Ui.fetch(url);
		assertTrue(html, html.contains("南京门店巡查") && html.contains("<td>南京</td>") && html.contains("<td>火车</td>"));
	}

	/** An expense claim with a detail row from the row screen goes to the chosen split auditor; its row opens the claim page. */
	@Test
	public void expenseClaimWithDetailRowIsSubmittedAndShown() {
		FeiYongBaoXiaoGuanLiActivity list = AppDriver.open(FeiYongBaoXiaoGuanLiActivity.class);
		FeiYongBaoXiaoAddActivity form = AppDriver.menu(list, R.id.menuAdd);
		// The claim form has no approver spinner; it waits instead for its split-person spinner,
		// which the server fills.
		AppDriver.waitFor(() -> ((Spinner) form.findViewById(R.id.chaiFenRen)).getAdapter() != null);
		// The subject starts out prefilled with the applicant's name; it is overwritten below.
		assertTrue(Ui.text(form, R.id.zhuTi).startsWith("张三"));
		((Spinner) form.findViewById(R.id.chaiFenRen)).setSelection(1);
		Ui.type(form, R.id.zhuTi, "六月客户拜访交通费");

		// Flows.addExpenseRow adds the row on its own screen and hands the result back to this
		// same form.
		Flows.addExpenseRow(form, "拜访华联打车", "86.5");
		View added = ((LinearLayout) form.findViewById(R.id.listItemLayout)).getChildAt(1);
		// The amount typed as "86.5" is shown as "86.5元" on the form but stored and printed with
		// two decimals, "86.50".
		assertEquals("86.5元", Ui.text(added, R.id.baoXiaoJinE));

		Flows.saveAndSubmit(form);
		AppDriver.started(form, FeiYongBaoXiaoGuanLiActivity.class);
		// The toast confirms that save and submit happened in one step.
		assertEquals("费用报销已保存，并提交审批", ShadowToast.getTextOfLatestToast());
		Rec claim = Server.store().all("reimbursementcost").get(0);
		assertEquals("E5", claim.s("currentEmpId"));
		assertEquals("E1", claim.s("receiverId"));
		// The total is the sum of the detail rows; with one row of 86.5 it is "86.50".
		assertEquals("86.50", claim.s("total"));
		Rec detail = claim.list("rows").get(0);
		// The row's user defaults to the applicant E1; the row screen's budget subject and the 否
		// choice give yusuankemu "1" and chayi "0".
		assertEquals("E1", detail.s("baoxiaofyshiyongren"));
		assertEquals("1", detail.s("yusuankemu"));
		assertEquals("0", detail.s("chayi"));

		FeiYongBaoXiaoGuanLiActivity back = AppDriver.next(form);
		View row = Ui.row(Ui.paged(back, 0), 0);
		assertEquals("编号:" + claim.s("number") + "(审批中)", Ui.text(row, R.id.leftView1));
		row.findViewById(R.id.listLiuChengLayout).performClick();
		WebViewActivity page = AppDriver.next(back);
		String html = Ui.fetch(Ui.url(page));
		assertTrue(html, html.contains("<td>拜访华联打车</td>") && html.contains("<td>86.50</td>"));
	}

	/** A universal application of the chosen type is submitted; the list names its applicant and opens its page. */
	@Test
	public void universalApplicationIsSubmittedAndListed() {
		ShenQingGuanLiActivity list = AppDriver.open(ShenQingGuanLiActivity.class);
		ShenQingAddActivity form = AppDriver.menu(list, R.id.menuAdd);
		approvers(form);
		((Spinner) form.findViewById(R.id.leiXing)).setSelection(1);
		Ui.type(form, R.id.zhuTi, "申请用车");
		Ui.type(form, R.id.neiRong, "周五送样品去苏州");
		Flows.saveAndSubmit(form);
		AppDriver.started(form, ShenQingGuanLiActivity.class);
		assertTrue("the submitted form is closed", form.isFinishing());

		Rec apply = Server.store().all("allroundapply").get(0);
		assertEquals("2", apply.s("refcodeId"));
		assertEquals("E2", apply.s("currentEmpId"));
		ShenQingGuanLiActivity back = AppDriver.next(form);
		ListView rows = Ui.paged(back, 0);
		View row = Ui.row(rows, 0);
		// Here the second line carries the applicant's name and the creation date, not a type.
		assertEquals("申请人:张三 " + apply.s("createDate"), Ui.text(row, R.id.leftView2));
		assertEquals("流程图", Ui.text(row, R.id.rightView));
		row.findViewById(R.id.listLiuChengLayout).performClick();
		WebViewActivity page = AppDriver.next(back);
		String html = Ui.fetch(Ui.url(page));
		assertTrue(html, html.contains("<td>用车申请</td>") && html.contains("周五送样品去苏州"));
	}
}
