/*
 * Tests the approver's side of a flow and the notification service, using a leave request that
 * Flows.pendingLeave leaves waiting for lisi. The inbox screen has three tabs, read as pages 0, 1
 * and 2: pending, done, and the applicant's copies. Approving is done by posting to the server's
 * approve action, as the to-do page's form does. The chart test feeds a fake accelerometer event
 * to make the open flow urgent. The service test logs in through the login screen, takes the
 * service that the main screen started, and runs it to read the two notifications it posts.
 */
package com.bririto.emp.liucheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.LoginActivity;
import com.bririto.emp.activies.MainActivity;
import com.bririto.emp.activies.changYong.LiuChengTuActivity;
import com.bririto.emp.activies.common.WebViewActivity;
import com.bririto.emp.activies.liuCheng.DaiBanViewActivity;
import com.bririto.emp.activies.liuCheng.LiuChengRenWuActivity;
import com.bririto.emp.activies.riChang.tiXing.TiXingGuanLiActivity;
import com.bririto.emp.services.TongZhiService;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The workflow inbox and approving, the flow chart, and the notification service that counts the to-dos. */
public class WorkflowTest extends ServerTestBase {

	/** The approver finds the request in 待办, approves it on its page; it moves to 已办 and the applicant's 收件箱. */
	@Test
	public void pendingRequestIsApprovedFromTheInbox() {
		// The request waits for lisi, who opens his inbox on its default tab.
		Rec leave = Flows.pendingLeave(server, "事假一天");
		AppDriver.loggedIn(server, "lisi");
		LiuChengRenWuActivity inbox = AppDriver.open(LiuChengRenWuActivity.class);
		View row = Ui.row(Ui.paged(inbox, 0), 0);
		assertEquals("1、事假一天", Ui.text(row, R.id.bottomView));
		// The first line names the applicant and his department; the number goes on the right.
		assertEquals("张三(销售一部)", Ui.text(row, R.id.leftView1));
		assertEquals("请假申请", Ui.text(row, R.id.leftView2));
		assertEquals(leave.s("number"), Ui.text(row, R.id.rightView));
		row.findViewById(R.id.listLiuChengLayout).performClick();
		DaiBanViewActivity todo = AppDriver.next(inbox);
		String html = Ui.fetch(Ui.url(todo));
		// The to-do page HTML carries the approval form: a pass field and a next-approver option
		// for 王五 (E3).
		assertTrue(html, html.contains("<td>事假</td>") && html.contains("name=\"pass\" value=\"1\"") && html.contains("<option value=\"E3\">王五</option>"));

		html = Ui.fetch("http://" + server + "/bririto/app/desktop/todo/todo-approve.action",
				"procInstId", leave.s("procInstId"), "opinion", "同意", "nextEmp", "", "pass", "1");
		assertTrue(html, html.contains("已通过"));
		assertEquals("2", leave.s("state"));
		// Task 0 is the submission, so the approver's task is at index 1 and records his opinion.
		assertEquals("同意", leave.list("tasks").get(1).s("state"));

		LiuChengRenWuActivity again = AppDriver.open(LiuChengRenWuActivity.class);
		// Page 1 is the done tab; the approved request now appears there.
		assertEquals("1、事假一天", Ui.text(Ui.row(Ui.paged(again, 1), 0), R.id.bottomView));

		AppDriver.loggedIn(server, "zhangsan");
		// The applicant opens the inbox on tab 2, where the result is delivered.
		LiuChengRenWuActivity mine = AppDriver.open(LiuChengRenWuActivity.class, "currentTab", "2");
		View copy = Ui.row(Ui.paged(mine, 2), 0);
		assertEquals("请假申请 已通过", Ui.text(copy, R.id.leftView2));
		copy.findViewById(R.id.listLiuChengLayout).performClick();
		WebViewActivity result = AppDriver.next(mine);
		html = Ui.fetch(Ui.url(result));
		// The result page names the approver and has no form, since nothing is left to approve.
		assertTrue(html, html.contains("<td>李四</td>") && !html.contains("<form"));
	}

	/** The flow chart lists the steps; a shake makes the open flow urgent (and shows it red in the approver's 待办); the menu opens the flow image page. */
	@Test
	public void flowChartShowsStepsAndShakeTogglesUrgent() {
		Rec leave = Flows.pendingLeave(server, "外出办事");
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The screen listens for an accelerometer, so one is added to the sensor manager before
		// the chart opens.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		LiuChengTuActivity chart = AppDriver.open(LiuChengTuActivity.class, "procInstId", leave.s("procInstId"), "id", leave.s("id"));
		TextView state = (TextView) chart.findViewById(R.id.stateText);
		// The hint 摇一摇变加急 appears once the open flow has loaded and the shake listener applies.
		AppDriver.waitFor(() -> "摇一摇变加急".equals(state.getText().toString()));
		ListView steps = (ListView) chart.findViewById(android.R.id.list);
		assertEquals("任务：提交申请", Ui.text(Ui.row(steps, 0), R.id.bottomView));
		assertEquals("处理人：李四(待处理)", Ui.text(Ui.row(steps, 1), R.id.leftView1));
		// Row 1 shows the approver's phone on the right.
		assertEquals("13800000002", Ui.text(Ui.row(steps, 1), R.id.rightView));

		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A reading of 20 on x beside 9.8 for gravity is sent to every registered listener; the
		// test expects it to count as a shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {20f, 0f, 9.8f}).build());
		AppDriver.waitFor(() -> "摇一摇取消加急".equals(state.getText().toString()));
		// The server stores the urgent flag on the request, and the hint switches to cancelling.
		assertEquals("1", leave.s("isJiaji"));
		assertEquals(View.VISIBLE, chart.findViewById(R.id.stateTextImage).getVisibility());

		WebViewActivity image = AppDriver.menu(chart, R.id.menuLiuChengTu);
		// The image page is addressed by the process instance id passed as tokenId.
		assertTrue(Ui.url(image).endsWith("/bririto/view/oa/process/ProcessImage.jsp?tokenId=" + leave.s("procInstId")));

		AppDriver.loggedIn(server, "lisi");
		LiuChengRenWuActivity inbox = AppDriver.open(LiuChengRenWuActivity.class);
		// The inbox item data carries the urgent flag, which the list uses to mark the row.
		assertEquals("1", Ui.item(Ui.paged(inbox, 0), 0).get("isJiaji"));
	}

	/** The notification service, started once the user is in, posts the to-do and unread-reminder counts. */
	@Test
	public void serviceStartedAfterLoginNotifiesPendingApprovals() {
		Flows.pendingLeave(server, "年假申请");
		// AppDriver.forget drops the saved login, so the login screen is gone through in full and
		// starts the main screen.
		AppDriver.forget();
		LoginActivity login = AppDriver.login(server, "lisi", "123456");
		MainActivity main = AppDriver.next(login, MainActivity.class);
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(TongZhiService.class.getName(), started.getComponent().getClassName());

		// Robolectric does not run a started service itself, so it is built from the captured
		// intent and given a start command here.
		ServiceController<TongZhiService> service = Robolectric.buildService(TongZhiService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Two notifications are expected, one for to-dos and one for reminders.
		AppDriver.waitFor(() -> shadowOf(nm).size() == 2);
		Notification todo = shadowOf(nm).getNotification(1);
		int pending = 0;
		// The expected to-do count is every stored record of any kind that waits for E2, so it
		// stays right if more seeded flows are pending.
		for (String kind : Server.store().kindNames()) {
			pending += Server.store().where(kind, "currentEmpId", "E2").size();
		}
		// The title text ends with a space after 条待办流程.
		assertEquals(pending + "条待办流程 ", todo.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(LiuChengRenWuActivity.class.getName(), shadowOf(todo.contentIntent).getSavedIntent().getComponent().getClassName());
		// Notification id 0 is the reminder count and id 1 the to-do count; each opens its own
		// list screen.
		Notification reminders = shadowOf(nm).getNotification(0);
		assertEquals("1条未读提醒 ", reminders.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(TiXingGuanLiActivity.class.getName(), shadowOf(reminders.contentIntent).getSavedIntent().getComponent().getClassName());
		service.destroy();
	}
}
