/*
 * Drives the 工作日报 screens from start to finish and checks both what the screens show and what ends
 * up in the dailyPaper, postil and alertMessageBox records of the server's store. Each test logs
 * in first. zhangsan writes reports, and his records carry empId E1. lisi and wangwu read and
 * annotate reports written by others. Each step takes the screen the step before it opened, in the
 * order a user would reach them. tomorrow supplies a date that is not in the past, optionsMenu
 * exposes the items a screen would offer, and mine reads E1's stored reports back for counting.
 */
package com.bririto.emp.richang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.riChang.riBao.RiBaoGuanLiActivity;
import com.bririto.emp.activies.riChang.riBao.WoDeRiBaoAddActivity;
import com.bririto.emp.activies.riChang.riBao.WoDeRiBaoUpdateActivity;
import com.bririto.emp.activies.riChang.riBao.WoDeRiBaoXiangQingActivity;
import com.bririto.emp.activies.riChang.riBao.XiaShuPiZhuAddActivity;
import com.bririto.emp.activies.riChang.riBao.XiaShuRiBaoXiangQingActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 工作日报: my reports and my subordinates' reports with annotations. */
public class RiBaoTest extends ServerTestBase {

	/**
	 * Adds 24 × 3600 × 1000 = 86,400,000 ms to the current time and formats the result as
	 * yyyy-MM-dd, which gives the next calendar day; the long literal keeps the product in long
	 * arithmetic. Each call formats the time anew.
	 */
	private static String tomorrow() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
	}

	/** The screen's action-bar menu as its onCreateOptionsMenu builds it. */
	private static Menu optionsMenu(SherlockFragmentActivity a) {
		// Builds a fresh MenuBuilder on every call, so each lookup sees only the items
		// onCreateOptionsMenu adds for the screen's current state, and no action bar is needed.
		Menu menu = new MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		return menu;
	}

	/**
	 * Returns E1's dailyPaper records in the order the store gives them; the first test treats
	 * index 0 as the report it has just saved.
	 */
	private static List<Rec> mine() {
		return Server.store().where("dailyPaper", "empId", "E1");
	}

	/** Write a report with a photo, find it in the list, view it, edit it (removing the photo), then delete it. */
	@Test
	public void myReportIsWrittenViewedEditedAndDeleted() throws Exception {
		AppDriver.loggedIn(server, "zhangsan");
		RiBaoGuanLiActivity reports = AppDriver.open(RiBaoGuanLiActivity.class);
		// The 我的日报 tab starts with two rows, which matches the two E1 records counted at the end
		// of the test.
		assertEquals(2, Ui.rows(Ui.list(reports, 0)).size());
		WoDeRiBaoAddActivity add = AppDriver.menu(reports, R.id.menuAdd);
		// Uses tomorrow's date so the report is not a past one and can still be edited and deleted
		// later in this test.
		Ui.type(add, R.id.riBaoRiQi, tomorrow());
		Ui.type(add, R.id.neiRong, "拜访联华超市徐汇店，确认国庆堆头位置。");
		Ui.photo(add);
		reports = AppDriver.menu(add, R.id.menuSave);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		Rec saved = mine().get(0);
		assertEquals(tomorrow(), saved.s("dailyDate"));
		// The single stored file is the photo added above.
		assertEquals(1, saved.list("files").size());

		ListView list = Ui.paged(reports, 0);
		// The two earlier rows plus the new one make three; the new report carries the latest date
		// and sits at row 0.
		assertEquals(3, Ui.rows(list).size());
		assertEquals(tomorrow() + " 工作日报", Ui.text(Ui.row(list, 0), R.id.leftView1));
		assertEquals("填写人:张三", Ui.text(Ui.row(list, 0), R.id.leftView2));
		Ui.tap(list, 0);
		WoDeRiBaoXiangQingActivity detail = AppDriver.next(reports);
		// The content arrives after the detail screen opens, so the test waits for neiRong to be
		// filled before reading it.
		AppDriver.waitFor(() -> Ui.text(detail, R.id.neiRong).length() > 0);
		assertEquals("拜访联华超市徐汇店，确认国庆堆头位置。", Ui.text(detail, R.id.neiRong));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.imgList)).getChildCount());

		// On the detail screen of the writer's own report that is not yet past, menuAdd opens the
		// edit form with the saved content already filled in.
		WoDeRiBaoUpdateActivity edit = AppDriver.menu(detail, R.id.menuAdd);
		assertEquals("拜访联华超市徐汇店，确认国庆堆头位置。", Ui.text(edit, R.id.neiRong));
		Ui.all(edit, R.id.onePicFragment).get(0).performClick();
		Intent viewer = Ui.forResult(edit);
		// Answers the image viewer with RESULT_OK and extra_image 0, the position of the only
		// photo, which the form takes as a removal; the record fetched before the edit is then
		// expected to list no files.
		shadowOf(edit).receiveResult(viewer, android.app.Activity.RESULT_OK, new Intent().putExtra("extra_image", 0));
		Ui.toast("删除成功");
		assertTrue(saved.list("files").isEmpty());
		Ui.type(edit, R.id.neiRong, "堆头位置已确认，周五进场。");
		// Saving the edit leads back to a detail screen, which loads the new content again.
		WoDeRiBaoXiangQingActivity again = AppDriver.menu(edit, R.id.menuSave);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		AppDriver.waitFor(() -> Ui.text(again, R.id.neiRong).length() > 0);
		assertEquals("堆头位置已确认，周五进场。", Ui.text(again, R.id.neiRong));

		reports = AppDriver.menu(again, R.id.menuBack);
		Ui.longPress(Ui.paged(reports, 0), 0, R.id.itemDelete);
		Ui.yes();
		// The deletion restarts the list screen, and E1's count falls from three back to two.
		AppDriver.next(reports);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, mine().size());
	}

	/** A second report for a day is refused and the form stays; reports of past days can be neither deleted nor edited. */
	@Test
	public void sameDayTwiceIsRefusedAndPastReportsStayAsTheyAre() {
		AppDriver.loggedIn(server, "zhangsan");
		RiBaoGuanLiActivity reports = AppDriver.open(RiBaoGuanLiActivity.class);
		ListView list = Ui.paged(reports, 0);
		WoDeRiBaoAddActivity add = AppDriver.menu(reports, R.id.menuAdd);
		// E1 already has a report for 2014-09-26, so saving this form is refused.
		Ui.type(add, R.id.riBaoRiQi, "2014-09-26");
		Ui.type(add, R.id.neiRong, "补写一份");
		// The click goes straight to the shadow rather than through the driver, because no next
		// screen should open.
		shadowOf(add).clickMenuItem(R.id.menuSave);
		Ui.toast("您已经添加过这天的工作日报了");
		// No activity is started, so the form stays open with what was typed.
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals(2, mine().size());

		// Row 0 is a past report, and its long-press menu hides the delete item.
		assertEquals(View.GONE, Ui.longPress(list, 0).findViewById(R.id.itemDelete).getVisibility());
		Ui.tap(list, 0);
		WoDeRiBaoXiangQingActivity detail = AppDriver.next(reports);
		// A past report's detail screen offers no edit entry, only menuBack.
		assertNull(optionsMenu(detail).findItem(R.id.menuAdd));
		assertTrue(optionsMenu(detail).findItem(R.id.menuBack) != null);
	}

	/** The boss reads a subordinate's report, annotates it (the writer is reminded) and deletes his annotation. */
	@Test
	public void bossAnnotatesSubordinatesReport() {
		AppDriver.loggedIn(server, "lisi");
		// currentTab "1" opens on the subordinates' tab, which the list at index 1 shows.
		RiBaoGuanLiActivity reports = AppDriver.open(RiBaoGuanLiActivity.class, "currentTab", "1");
		ListView list = Ui.paged(reports, 1);
		assertEquals(3, Ui.rows(list).size());
		assertEquals("填写人:周八", Ui.text(Ui.row(list, 2), R.id.leftView2));
		// Row 1 is the 2014-09-25 report; its title arrives after loading, hence the wait.
		Ui.tap(list, 1);
		XiaShuRiBaoXiangQingActivity detail = AppDriver.next(reports);
		AppDriver.waitFor(() -> Ui.text(detail, R.id.nameView).length() > 0);
		assertEquals("2014-09-25 工作日报", Ui.text(detail, R.id.nameView));

		XiaShuPiZhuAddActivity add = AppDriver.menu(detail, R.id.menuAdd);
		Ui.type(add, R.id.neiRong, "国庆前把堆头照片发我。");
		XiaShuRiBaoXiangQingActivity again = AppDriver.menu(add, R.id.menuSave);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		ViewGroup notes = (ViewGroup) again.findViewById(R.id.piZhuXinXiLayout);
		// Two annotations are expected: the new one at index 0 above the one that was already on
		// this report.
		AppDriver.waitFor(() -> notes.getChildCount() == 2);
		assertEquals("国庆前把堆头照片发我。", Ui.text(notes.getChildAt(0), R.id.bottomView));
		assertEquals("李四", Ui.text(notes.getChildAt(0), R.id.leftView2));
		// The writer E1 receives a reminder whose subject joins the annotator's name, 批注了您的, and
		// the report's title.
		assertEquals("李四批注了您的2014-09-25 工作日报", Server.store().where("alertMessageBox", "empId", "E1").get(0).s("subject"));

		// rightView is the delete link on the boss's own annotation; after the confirmation the
		// detail screen restarts, and only the earlier annotation on DP1 is left.
		notes.getChildAt(0).findViewById(R.id.rightView).performClick();
		Ui.yes();
		AppDriver.next(again);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Server.store().where("postil", "dpId", "DP1").size());
	}

	/** An annotation being written survives turning the phone. */
	@Test
	public void annotationIsSavedAfterTheScreenTurns() {
		AppDriver.loggedIn(server, "lisi");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XiaShuPiZhuAddActivity.class).putExtra("dpId", "DP3");
		// The screen is built through an ActivityController rather than the driver, so that
		// recreate can tear it down and rebuild it as a rotation does.
		ActivityController<XiaShuPiZhuAddActivity> form = Robolectric.buildActivity(XiaShuPiZhuAddActivity.class, intent).setup();
		Ui.type(form.get(), R.id.neiRong, "断货原因查清楚。");
		// The text typed before recreate must come back in the new instance, and the save must
		// store it for DP3.
		XiaShuPiZhuAddActivity turned = form.recreate().get();
		assertEquals("断货原因查清楚。", Ui.text(turned, R.id.neiRong));
		AppDriver.menu(turned, R.id.menuSave);
		assertEquals("断货原因查清楚。", Server.store().where("postil", "dpId", "DP3").get(0).s("content"));
	}

	/** Another's annotation shows no 删除 link. */
	@Test
	public void annotationsOfOthersCannotBeDeleted() {
		AppDriver.loggedIn(server, "wangwu");
		XiaShuRiBaoXiangQingActivity detail = AppDriver.open(XiaShuRiBaoXiangQingActivity.class, "dpId", "DP1");
		ViewGroup notes = (ViewGroup) detail.findViewById(R.id.piZhuXinXiLayout);
		// DP1 carries a single annotation written by someone other than wangwu, so its delete link
		// stays GONE.
		AppDriver.waitFor(() -> notes.getChildCount() == 1);
		assertEquals("促销方案明天发我。", Ui.text(notes.getChildAt(0), R.id.bottomView));
		assertEquals(View.GONE, notes.getChildAt(0).findViewById(R.id.rightView).getVisibility());
	}
}
