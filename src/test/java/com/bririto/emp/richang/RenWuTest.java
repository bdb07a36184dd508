/*
 * Tests the 工作任务 screens: tasks assigned to the user with the feedback on them, and tasks the user
 * dispatches. The list screen has two tabs read as pages 0 and 1, mine and dispatched by me, and a
 * search popup that filters by subject and allot dates. Feedback on a task changes its state on
 * the server and in the list, and removing it restores the earlier state. Each test then checks
 * the server records, the toasts and the rebuilt screens.
 */
package com.bririto.emp.richang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.riChang.renWu.FanKuiAddActivity;
import com.bririto.emp.activies.riChang.renWu.FanKuiUpdateActivity;
import com.bririto.emp.activies.riChang.renWu.FenPaiRenWuAddActivity;
import com.bririto.emp.activies.riChang.renWu.FenPaiRenWuUpdateActivity;
import com.bririto.emp.activies.riChang.renWu.FenPaiRenWuXiangQingActivity;
import com.bririto.emp.activies.riChang.renWu.RenWuGuanLiActivity;
import com.bririto.emp.activies.riChang.renWu.WoDeRenWuXiangQingActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 工作任务: tasks assigned to me with my feedback, and tasks I dispatch. */
public class RenWuTest extends ServerTestBase {

	/** Opens the search popup and searches by subject and allot dates. */
	private static void search(RenWuGuanLiActivity screen, String subject, String from, String to) {
		// Search is a menu item that opens a popup; its fields are filled and submitted there.
		shadowOf(screen).clickMenuItem(R.id.menuSearch);
		// Ui.popup returns the window just opened, so this must follow the menu click.
		View form = Ui.popup().getContentView();
		Ui.type(form, R.id.title, subject);
		Ui.type(form, R.id.startDate, from);
		Ui.type(form, R.id.endDate, to);
		form.findViewById(R.id.searchButton).performClick();
	}

	/** Turned, the task screen's search still filters the list on screen. */
	@Test
	public void searchStillFiltersAfterTheScreenIsRecreated() {
		AppDriver.loggedIn(server, "zhangsan");
		// Built through a controller so that the same screen can be recreated after its first page
		// loads.
		ActivityController<RenWuGuanLiActivity> tasks = Robolectric.buildActivity(RenWuGuanLiActivity.class).setup();
		Ui.paged(tasks.get(), 0);
		// After recreation the search must act on the new screen's list, not on the one that was
		// destroyed.
		tasks.recreate();
		search(tasks.get(), "没有这个任务", "", "");
		// No task matches the subject, so the footer shows 暂无数据 instead of rows.
		AppDriver.waitFor(() -> "暂无数据".equals(Ui.footer(Ui.list(tasks.get(), 0))));
	}

	/** Find my task, report progress on it (the list then shows the new state), edit and delete my feedback. */
	@Test
	public void myTaskGetsFeedbackThatIsEditedAndDeleted() {
		AppDriver.loggedIn(server, "zhangsan");
		RenWuGuanLiActivity tasks = AppDriver.open(RenWuGuanLiActivity.class);
		// The first page is awaited before searching, so that the search result replaces a loaded
		// list.
		Ui.paged(tasks, 0);
		// The dates bracket T1's allot time, and the subject 备货 matches only that task.
		search(tasks, "备货", "2014-09-01", "2014-09-30");
		ListView list = Ui.paged(tasks, 0);
		assertEquals(1, Ui.rows(list).size());
		assertEquals("统计国庆促销备货数量(正在进行)", Ui.text(Ui.row(list, 0), R.id.leftView1));
		// The bottom line joins the priority and the due date.
		assertEquals("1、[重要且紧急]  截止日期:2014-09-28 24:00:00", Ui.text(Ui.row(list, 0), R.id.bottomView));
		Ui.tap(list, 0);
		WoDeRenWuXiangQingActivity detail = AppDriver.next(tasks);
		assertEquals("李四", Ui.text(detail, R.id.fenPaiRen));
		assertEquals("张三,周八", Ui.text(detail, R.id.zhiXingRen));
		ViewGroup feedback = (ViewGroup) detail.findViewById(R.id.fanKuiXinXiLayout);
		AppDriver.waitFor(() -> feedback.getChildCount() == 1);
		// The existing feedback row hides its delete link.
		assertEquals(View.GONE, feedback.getChildAt(0).findViewById(R.id.rightView).getVisibility());

		FanKuiAddActivity add = AppDriver.menu(detail, R.id.menuAdd);
		((Spinner) add.findViewById(R.id.state)).setSelection(3);
		Ui.type(add, R.id.neiRong, "徐汇店已统计，浦东店要延后两天。");
		// Saving feedback goes back to a new detail screen, which reloads the feedback list.
		detail = AppDriver.menu(add, R.id.menuSave);
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.fanKuiXinXiLayout);
		AppDriver.waitFor(() -> rows.getChildCount() == 2);
		assertEquals("已延期", Ui.text(detail, R.id.jinDu));
		assertEquals("3", Server.store().get("task", "T1").s("state"));
		// The feedback also sends the allotter, E2, a message naming the task.
		assertEquals("张三反馈了任务：统计国庆促销备货数量", Server.store().where("alertMessageBox", "empId", "E2").get(0).s("subject"));

		// Back from the detail opens a new list, whose row now shows the changed state.
		tasks = AppDriver.menu(detail, R.id.menuBack);
		assertEquals("统计国庆促销备货数量(已延期)", Ui.text(Ui.row(Ui.paged(tasks, 0), 0), R.id.leftView1));
		Ui.tap(Ui.paged(tasks, 0), 0);
		detail = AppDriver.next(tasks);
		ViewGroup mine = (ViewGroup) detail.findViewById(R.id.fanKuiXinXiLayout);
		AppDriver.waitFor(() -> mine.getChildCount() == 2);
		// The new feedback is listed first, and rightView1 opens its editor.
		mine.getChildAt(0).findViewById(R.id.rightView1).performClick();
		FanKuiUpdateActivity edit = AppDriver.next(detail);
		assertEquals("徐汇店已统计，浦东店要延后两天。", Ui.text(edit, R.id.neiRong));
		Ui.type(edit, R.id.neiRong, "两家店都已统计。");
		detail = AppDriver.menu(edit, R.id.menuSave);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		// The user's own feedback is found by empId E1; its text is stored as info.
		Rec mineStored = Server.store().where("feedback", "empId", "E1").get(0);
		assertEquals("两家店都已统计。", mineStored.s("info"));

		ViewGroup again = (ViewGroup) detail.findViewById(R.id.fanKuiXinXiLayout);
		AppDriver.waitFor(() -> again.getChildCount() == 2);
		// rightView on the user's own row deletes it after confirmation.
		again.getChildAt(0).findViewById(R.id.rightView).performClick();
		Ui.yes();
		AppDriver.waitFor(() -> again.getChildCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting the feedback that set 已延期 returns the task to 正在进行, state "1".
		assertEquals("正在进行", Ui.text(detail, R.id.jinDu));
		assertEquals("1", Server.store().get("task", "T1").s("state"));
	}

	/** The task search needs both dates and keeps only tasks allotted between them. */
	@Test
	public void taskSearchNeedsBothDatesAndFiltersByAllotDate() {
		AppDriver.loggedIn(server, "zhangsan");
		RenWuGuanLiActivity tasks = AppDriver.open(RenWuGuanLiActivity.class);
		// Only one seeded task belongs to zhangsan.
		assertEquals(1, Ui.rows(Ui.list(tasks, 0)).size());
		// A start date without an end date is refused with a toast, and no search is sent.
		search(tasks, "", "2014-10-01", "");
		assertEquals("请输入完整的日期区间", ShadowToast.getTextOfLatestToast());
		search(tasks, "", "2014-10-01", "2014-10-31");
		// No task was allotted in October, so the filtered first page is empty.
		AppDriver.waitFor(() -> "暂无数据".equals(Ui.footer(Ui.paged(tasks, 0))));
		assertEquals(0, Ui.rows(Ui.list(tasks, 0)).size());
	}

	/** On both tabs a search holds for 显示更多 too: the next page brings only tasks that match. */
	@Test
	public void taskSearchKeepsItsConditionsForLaterPages() {
		// Seeds 22 tasks, all allotted in November, for both tabs through alertPersonId and
		// executorIds: one is 月度盘点 and 21 are 巡店任务1 to 巡店任务21.
		for (int i = 0; i <= 21; i++) {
			Rec t = new Rec();
			t.put("subject", i == 0 ? "月度盘点" : "巡店任务" + i);
			t.put("state", "0");
			t.put("allotTime", "2014-11-05 10:00");
			t.put("alertPersonId", "E1");
			t.put("executorIds", "E1");
			Server.store().put("task", t);
		}
		AppDriver.loggedIn(server, "zhangsan");
		for (int tab = 0; tab <= 1; tab++) {
			// Each tab is opened on its own screen so that the search is checked there too.
			RenWuGuanLiActivity tasks = AppDriver.open(RenWuGuanLiActivity.class, "currentTab", "" + tab);
			Ui.paged(tasks, tab);
			search(tasks, "巡店", "2014-11-01", "2014-11-30");
			ListView list = Ui.paged(tasks, tab);
			// 21 tasks match 巡店; the first page holds 20 of them.
			assertEquals(20, Ui.rows(list).size());
			// 显示更多 must send the same subject and dates, or the next page would bring 月度盘点 along.
			Ui.more(list);
			AppDriver.waitFor(() -> "已加载全部".equals(Ui.footer(list)));
			assertEquals(21, Ui.rows(list).size());
			// The one match on the second page is 巡店任务1, the first matching task stored.
			assertEquals("巡店任务1(尚未开始)", Ui.text(Ui.row(list, 20), R.id.leftView1));
		}
	}

	/** Leaving the dispatch form returns to one task list on its 我分派的任务 tab. */
	@Test
	public void leavingTheDispatchFormOpensOneTaskList() {
		AppDriver.loggedIn(server, "lisi");
		FenPaiRenWuAddActivity add = AppDriver.open(FenPaiRenWuAddActivity.class);
		shadowOf(add).clickMenuItem(R.id.menuBack);
		// Reading the next started activity removes it, so a second read of null shows that only
		// one screen was started.
		assertEquals("1", shadowOf(add).getNextStartedActivity().getStringExtra("currentTab"));
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	/** Dispatch a task with a photo to two chosen colleagues, view it, edit it, delete it. */
	@Test
	public void dispatchedTaskIsCreatedViewedEditedAndDeleted() throws Exception {
		AppDriver.loggedIn(server, "lisi");
		RenWuGuanLiActivity tasks = AppDriver.open(RenWuGuanLiActivity.class, "currentTab", "1");
		assertEquals(1, Ui.rows(Ui.list(tasks, 1)).size());
		FenPaiRenWuAddActivity add = AppDriver.menu(tasks, R.id.menuAdd);
		// The due date is three days from now in yyyy-MM-dd form, a future date that the edit form
		// is expected to show unchanged.
		String due = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L));
		Ui.type(add, R.id.zhuTi, "整理十月促销方案");
		Ui.type(add, R.id.neiRong, "各门店十月促销方案汇总。");
		Ui.type(add, R.id.wanChengRiQi, due);
		((Spinner) add.findViewById(R.id.youXianJi)).setSelection(1);
		add.findViewById(R.id.xuanZhe).performClick();
		View picker = Ui.popup().getContentView();
		ListView people = (ListView) picker.findViewById(R.id.listInfo);
		// The picker loads seven employees; the loop waits for all of them so that both names can
		// be found.
		AppDriver.waitFor(() -> people.getAdapter().getCount() == 7);
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			String name = Ui.item(people, i).get("name").toString();
			// Tapping a row toggles it; only the two names are tapped, giving 已选择2项 and executors
			// E1,E6.
			if (name.equals("张三") || name.equals("周八")) people.performItemClick(Ui.row(people, i), i, i);
		}
		picker.findViewById(R.id.yuanGong_BT_queRen).performClick();
		assertEquals("已选择2项", Ui.text(add, R.id.zhiXingRen));
		// One photo is attached, which the server keeps as one entry in taskFiles.
		Ui.photo(add);
		tasks = AppDriver.menu(add, R.id.menuAdd);
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		// The new task is found by its allotter, E2.
		Rec task = Server.store().where("task", "alertPersonId", "E2").get(0);
		assertEquals("E1,E6", task.s("executorIds"));
		assertEquals(1, task.list("taskFiles").size());
		// Each chosen executor is sent a 新任务 message; 周八's, E6, is checked.
		assertEquals("新任务：整理十月促销方案", Server.store().where("alertMessageBox", "empId", "E6").get(0).s("subject"));

		ListView list = Ui.paged(tasks, 1);
		assertEquals("整理十月促销方案(尚未开始)", Ui.text(Ui.row(list, 0), R.id.leftView1));
		Ui.tap(list, 0);
		FenPaiRenWuXiangQingActivity detail = AppDriver.next(tasks);
		AppDriver.waitFor(() -> Ui.text(detail, R.id.zhuTi).length() > 0);
		assertEquals("重要但不紧急", Ui.text(detail, R.id.youXianJi));
		assertEquals("张三,周八", Ui.text(detail, R.id.zhiXingRen));
		FenPaiRenWuUpdateActivity edit = AppDriver.menu(detail, R.id.menuAdd);
		assertEquals(due, Ui.text(edit, R.id.wanChengRiQi));
		Ui.type(edit, R.id.zhuTi, "整理十月促销方案（含双十一）");
		// Saving only the subject keeps both executors on the stored task.
		FenPaiRenWuXiangQingActivity edited = AppDriver.menu(edit, R.id.menuSave);
		assertEquals("更新成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("整理十月促销方案（含双十一）", task.s("subject"));
		assertEquals("E1,E6", task.s("executorIds"));

		tasks = AppDriver.menu(edited, R.id.menuBack);
		// Long-pressing row 0 on the dispatched tab opens its context menu, and itemDelete is
		// chosen.
		Ui.longPress(Ui.paged(tasks, 1), 0, R.id.itemDelete);
		Ui.yes();
		// After the delete is confirmed a new screen is started, and it must be taken before the
		// toast is read.
		AppDriver.next(tasks);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting removes the stored task, so looking it up by its id finds nothing.
		assertNull(Server.store().get("task", task.s("id")));
	}
}
