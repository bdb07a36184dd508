/*
 * Drives the three activity-report screens (常规, 进场 and 非常规) as a logged-in user, each host opened
 * with an activity id and an outlet name as extras. Each test goes from the host to the add form
 * through the add menu item, fills in a fix, a remark and a photo, and saves through the menu. It
 * then checks the toast, the records in the store's "zhiXing" collection, and which screen, if
 * any, is started next.
 */
package com.bririto.emp.shichang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bririto.core.activity.BasicMapActivity;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.changYong.shiChang.ChangGuiHuoDongQingKuangActivity;
import com.bririto.emp.activies.changYong.shiChang.ChangGuiHuoDongQingKuangAddActivity;
import com.bririto.emp.activies.changYong.shiChang.ChangGuiHuoDongQingKuangListFragment;
import com.bririto.emp.activies.changYong.shiChang.ChangGuiHuoDongZhiXingXiangQingActivity;
import com.bririto.emp.activies.changYong.shiChang.FeiChangGuiHuoDongQingKuangActivity;
import com.bririto.emp.activies.changYong.shiChang.FeiChangGuiHuoDongQingKuangAddActivity;
import com.bririto.emp.activies.changYong.shiChang.JinChangHuoDongQingKuangActivity;
import com.bririto.emp.activies.changYong.shiChang.JinChangHuoDongQingKuangAddActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Execution reports (活动执行情况) of market activities, opened from a 网点's activity rows with id and wdName. */
public class HuoDongZhiXingTest extends ServerTestBase {

	@Before
	public void login() {
		// Every test runs as zhangsan, and the rows and detail below expect the submitter to read
		// 张三.
		AppDriver.loggedIn(server, "zhangsan");
	}

	/** A report with the fix and a photo is filed, the list reopens for the same 网点, and its detail shows place, photo and map. */
	@Test
	public void changGuiReportIsFiledAndShown() throws Exception {
		ChangGuiHuoDongQingKuangActivity host = AppDriver.open(ChangGuiHuoDongQingKuangActivity.class, "id", "CXI1", "wdName", "联华超市徐汇店");
		// The list starts empty, so the one row in the reopened list can only be the report filed
		// here.
		assertEquals(List.of(), Ui.rows(Ui.list(host, ChangGuiHuoDongQingKuangListFragment.class)));
		ChangGuiHuoDongQingKuangAddActivity add = AppDriver.menu(host, R.id.menuAdd);
		// Ui.locate takes latitude first and longitude second, so the stored jingDu is the second
		// number, 121.437.
		Ui.locate(add, 31.1930, 121.4370, "上海市徐汇区天钥桥路30号");
		Ui.type(add, R.id.remark, "堆头已到位，促销员到岗");
		Ui.photo(add);
		shadowOf(add).clickMenuItem(R.id.menuSave);
		AppDriver.started(add);
		assertEquals("活动执行情况提交成功", ShadowToast.getTextOfLatestToast());
		Rec saved = Server.store().all("zhiXing").get(0);
		// The stored fields are joined with "|": activityKind comes out as "promotion" for CXI1,
		// jingDu keeps no trailing zero, and the last field counts the attached files, which is
		// one for the single photo.
		assertEquals("CXI1|promotion|堆头已到位，促销员到岗|上海市徐汇区天钥桥路30号|121.437|1", String.join("|", saved.s("activityId"),
				saved.s("activityKind"), saved.s("neiRong"), saved.s("diZhi"), saved.s("jingDu"), "" + saved.list("files").size()));

		// Saving starts the host list again, and AppDriver.next hands it back; its subtitle must
		// still be the outlet name, so the extras are passed on to it.
		ChangGuiHuoDongQingKuangActivity again = AppDriver.next(add);
		assertEquals("联华超市徐汇店", again.getSupportActionBar().getSubtitle());
		ListView list = Ui.list(again, ChangGuiHuoDongQingKuangListFragment.class);
		// The expected row takes its date from the stored record, so the assert holds whatever the
		// clock says.
		assertEquals(List.of("提交人：张三 | " + saved.s("date") + " | 活动描述：堆头已到位，促销员到岗 | "), Ui.rows(list));
		Ui.tap(list, 0);
		ChangGuiHuoDongZhiXingXiangQingActivity detail = AppDriver.next(again);
		// The detail fills its fields after it opens, so the test waits for the place field before
		// reading any view.
		AppDriver.waitFor(() -> Ui.text(detail, R.id.tianBaoDiDian).length() > 0);
		assertEquals("联华超市徐汇店|张三|上海市徐汇区天钥桥路30号", Ui.text(detail, R.id.nameView) + "|" + Ui.text(detail, R.id.tianBaoRen)
				+ "|" + Ui.text(detail, R.id.tianBaoDiDian));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.imgList)).getChildCount());
		detail.findViewById(R.id.diTuPic).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		// The map screen gets the two numbers given to Ui.locate as string extras: 121.437 as
		// jingDu and 31.193 as weiDu.
		assertEquals(BasicMapActivity.class.getName() + "|121.437|31.193", map.getComponent().getClassName() + "|" + map.getStringExtra("jingDu")
				+ "|" + map.getStringExtra("weiDu"));
	}

	/** The 进场 form refuses a report without a fix or without a photo, and once five minutes are up. */
	@Test
	public void jinChangFormNeedsFixPhotoAndTime() throws Exception {
		JinChangHuoDongQingKuangActivity host = AppDriver.open(JinChangHuoDongQingKuangActivity.class, "id", "JCI2", "wdName", "联华超市徐汇店");
		JinChangHuoDongQingKuangAddActivity add = AppDriver.menu(host, R.id.menuAdd);
		Ui.type(add, R.id.remark, "新品已上架");
		// With neither a fix nor a photo, the save reports the missing fix, and the photo is only
		// named once a fix exists.
		shadowOf(add).clickMenuItem(R.id.menuSave);
		assertEquals("没有定位信息，请重新定位后再提交。", ShadowToast.getTextOfLatestToast());
		Ui.locate(add, 31.1930, 121.4370, "上海市徐汇区天钥桥路30号");
		shadowOf(add).clickMenuItem(R.id.menuSave);
		assertEquals("没有采集图片，请拍照后再提交。", ShadowToast.getTextOfLatestToast());
		// Moving the main looper on by five minutes runs out the form's time limit and raises the
		// timeout dialog.
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.MINUTES);
		assertEquals("填写超时,将离开此页面", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Pressing the negative button and idling the looper lets the test go on using the same
		// form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Ui.photo(add);
		shadowOf(add).clickMenuItem(R.id.menuSave);
		// Even with both a fix and a photo, a save after the time is up is refused, and nothing
		// reaches the store.
		assertEquals("填写超时,不能提交", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Server.store().all("zhiXing").size());
	}

	/** The server refuses a report for an activity it doesn't know, and the 非常规 form stays open. */
	@Test
	public void feiChangGuiReportForAnUnknownActivityIsRefused() throws Exception {
		// No activity in the store has the id X404, so the server refuses the report.
		FeiChangGuiHuoDongQingKuangActivity host = AppDriver.open(FeiChangGuiHuoDongQingKuangActivity.class, "id", "X404", "wdName", "联华超市徐汇店");
		FeiChangGuiHuoDongQingKuangAddActivity add = AppDriver.menu(host, R.id.menuAdd);
		Ui.locate(add, 31.1930, 121.4370, "上海市徐汇区天钥桥路30号");
		Ui.type(add, R.id.remark, "试吃进行中");
		Ui.photo(add);
		shadowOf(add).clickMenuItem(R.id.menuSave);
		// The refusal text carries the id that was passed as an extra.
		Ui.toast("活动不存在：X404");
		// No screen is started, so the form stays open after the refusal.
		assertEquals(null, shadowOf(add).peekNextStartedActivity());
		assertEquals(0, Server.store().all("zhiXing").size());
	}
}
