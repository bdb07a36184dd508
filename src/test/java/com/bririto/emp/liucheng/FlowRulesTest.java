/*
 * Tests the branches of the approval-flow block and of approving, each by checking the record the
 * stub server stored or the HTML it returned. The block shows a role and approver choice for sales
 * users but a using-department choice for others. When the user's role has no superior role, the
 * approver choice is hidden and the split person approves. An approval may hand the request on to
 * a named next approver, and a rejection archives the flow. The last test recreates the expense
 * form to check that its header and detail rows survive a configuration change.
 */
package com.bririto.emp.liucheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.changYong.LiuChengTuActivity;
import com.bririto.emp.activies.riChang.feiYong.FeiYongBaoXiaoAddActivity;
import com.bririto.emp.activies.riChang.qingJia.QingJiaAddActivity;
import com.bririto.emp.activies.riChang.shenQing.ShenQingAddActivity;
import com.bririto.emp.activies.riChang.qingJia.QingJiaGuanLiActivity;
import com.bririto.emp.activies.riChang.shenQing.ShenQingGuanLiActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The branches of the approval-flow block and of the approval itself. */
public class FlowRulesTest extends ServerTestBase {

	/** Outside a sales department the block asks for the using department instead of a role, and the split person approves. */
	@Test
	public void nonSalesUserSubmitsThroughDepartmentAndSplitPerson() {
		// zhaoliu is outside a sales department, which is what switches the block from role to
		// department.
		AppDriver.loggedIn(server, "zhaoliu");
		ShenQingAddActivity form = AppDriver.open(ShenQingAddActivity.class);
		Spinner dept = (Spinner) form.findViewById(R.id.shiYongBuMen);
		// Both spinners load separately from the server, and both must have data before a
		// selection can be made.
		AppDriver.waitFor(() -> dept.getAdapter() != null && ((Spinner) form.findViewById(R.id.leiXing)).getAdapter() != null);
		assertEquals(View.GONE, form.findViewById(R.id.jueSeLayout).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.buMenLayout).getVisibility());
		// Department position 2 is stored as selectDept "D3".
		dept.setSelection(2);
		((Spinner) form.findViewById(R.id.chaiFen)).setSelection(1);
		Ui.type(form, R.id.zhuTi, "申请办公用品");
		Ui.type(form, R.id.neiRong, "打印纸十包");
		Flows.saveAndSubmit(form);
		AppDriver.started(form, ShenQingGuanLiActivity.class);

		Rec apply = Server.store().all("allroundapply").get(0);
		assertEquals("D3", apply.s("selectDept"));
		assertEquals("E5", apply.s("chaifenAuditorId"));
		assertEquals("E5", apply.s("currentEmpId"));
		// On the department path no role is posted at all, not even an empty one.
		assertFalse(apply.containsKey("selectRole"));
	}

	/** A role with no superior role hides the approver choice; the request then goes to the split person. */
	@Test
	public void finalRoleSendsNoApproverAndTheSplitPersonApproves() {
		AppDriver.loggedIn(server, "wangwu");
		// wangwu's role R3 has no superior role.
		QingJiaAddActivity form = AppDriver.open(QingJiaAddActivity.class);
		// The spinner hides only after the block has read the role and found no superior, so
		// waiting on GONE waits for that read.
		AppDriver.waitFor(() -> form.findViewById(R.id.shenPiRen).getVisibility() == View.GONE);
		AppDriver.settle();
		// A remark takes the spinner's place to say that no approver is chosen.
		assertEquals(View.VISIBLE, form.findViewById(R.id.shenPiRenRemark).getVisibility());
		Ui.type(form, R.id.zhuTi, "年会请假");
		Ui.type(form, R.id.neiRong, "参加行业年会");
		Ui.type(form, R.id.kaiShiShiJian, "2024-07-01");
		Ui.type(form, R.id.jieShuShiJian, "2024-07-01");
		Ui.type(form, R.id.tianShu, "1");
		Flows.saveAndSubmit(form);
		AppDriver.started(form, QingJiaGuanLiActivity.class);

		Rec leave = Server.store().all("noteforleave").get(0);
		// The role is still sent, but no nextEmp is, so the server routes the request to the split
		// person E4.
		assertEquals("R3", leave.s("selectRole"));
		assertFalse(leave.containsKey("nextEmp"));
		assertEquals("E4", leave.s("currentEmpId"));
	}

	/** An approver may pass the request on to the next one; a rejection ends the flow, and its chart then shows it archived. */
	@Test
	public void approvalPassesOnThenRejectionArchivesTheFlow() {
		// Flows.pendingLeave leaves a request waiting for lisi (E2), with E4 as split auditor.
		Rec leave = Flows.pendingLeave(server, "调休半天");
		String approve = "http://" + server + "/bririto/app/desktop/todo/todo-approve.action";
		AppDriver.loggedIn(server, "lisi");
		// nextEmp "E3" with pass "1" approves lisi's step and hands the request on to 王五 rather
		// than ending it.
		String html = Ui.fetch(approve, "procInstId", leave.s("procInstId"), "opinion", "请王总定", "nextEmp", "E3", "pass", "1");
		assertTrue(html, html.contains("已转交 王五 审批"));
		// The Rec taken from the store is read again without refetching, and it reflects the
		// server's change.
		assertEquals("E3", leave.s("currentEmpId"));
		assertEquals("审批中", leave.s("stateName"));
		// The same call made again by lisi fails, because the request now waits for E3, not for
		// him.
		html = Ui.fetch(approve, "procInstId", leave.s("procInstId"), "pass", "1");
		assertTrue(html, html.contains("审批失败"));

		AppDriver.loggedIn(server, "wangwu");
		// pass "0" rejects; state "3" marks the flow as ended by rejection.
		html = Ui.fetch(approve, "procInstId", leave.s("procInstId"), "opinion", "本周人手不足", "pass", "0");
		assertTrue(html, html.contains("已驳回"));
		assertEquals("3", leave.s("state"));

		AppDriver.loggedIn(server, "zhangsan");
		LiuChengTuActivity chart = AppDriver.open(LiuChengTuActivity.class, "procInstId", leave.s("procInstId"));
		TextView state = (TextView) chart.findViewById(R.id.stateText);
		// The state text is set after the chart loads; for an ended flow it reads 流程已归档 instead of
		// the shake hint.
		AppDriver.waitFor(() -> "流程已归档".equals(state.getText().toString()));
		ListView steps = (ListView) chart.findViewById(android.R.id.list);
		// Step 0 is the submission, step 1 lisi's hand-on, and step 2 王五's rejection.
		assertEquals("处理人：王五(驳回)", Ui.text(Ui.row(steps, 2), R.id.leftView1));
	}

	/** After a rotation the claim keeps the typed header and its rows stay whole: a row can still be deleted. */
	@Test
	public void expenseClaimSurvivesRotation() {
		AppDriver.loggedIn(server, "zhangsan");
		// The activity is built through a controller so that the same screen can be recreated
		// below, as a rotation does.
		ActivityController<FeiYongBaoXiaoAddActivity> screen = Robolectric.buildActivity(FeiYongBaoXiaoAddActivity.class).setup();
		FeiYongBaoXiaoAddActivity form = screen.get();
		AppDriver.waitFor(() -> ((Spinner) form.findViewById(R.id.chaiFenRen)).getAdapter() != null);
		Ui.type(form, R.id.zhuTi, "七月差旅");
		// The row is added before recreating, so both the typed header and the returned row must
		// be restored.
		Flows.addExpenseRow(form, "南京出差住宿", "300");

		FeiYongBaoXiaoAddActivity rotated = screen.recreate().get();
		// The recreated screen loads its split-person spinner again and must finish before it is
		// used.
		AppDriver.waitFor(() -> ((Spinner) rotated.findViewById(R.id.chaiFenRen)).getAdapter() != null);
		assertEquals("七月差旅", Ui.text(rotated, R.id.zhuTi));
		LinearLayout rows = (LinearLayout) rotated.findViewById(R.id.listItemLayout);
		// Child 0 is not a detail row; the restored row is at index 1.
		assertEquals("300元", Ui.text(rows.getChildAt(1), R.id.baoXiaoJinE));
		// Deleting asks for confirmation, so Ui.yes answers it before the count drops back to the
		// single non-row child.
		rows.getChildAt(1).findViewById(R.id.shanChu).performClick();
		Ui.yes();
		AppDriver.waitFor(() -> ((LinearLayout) rotated.findViewById(R.id.listItemLayout)).getChildCount() == 1);
	}
}
