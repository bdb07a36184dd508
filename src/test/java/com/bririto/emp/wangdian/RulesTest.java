/*
 * Checks the rules that the outlet visit steps depend on, each time on the detail of visit 0 as
 * opened by Visits.visit. Steps are picked by tapping rows of the detail's first list by index: 0
 * is sign-in, 8 competitors, 9 outlet info, 10 summary and 11 sign-out. The tests cover the order
 * that sign-in and sign-out need, forms that are rebuilt before they save, and the currentTab
 * value that every way back must carry to the detail.
 */
package com.bririto.emp.wangdian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.baiFang.BaiFangDaKaActivity;
import com.bririto.emp.activies.baiFang.BaiFangQianTuiActivity;
import com.bririto.emp.activies.baiFang.BaiFangXiaoJieActivity;
import com.bririto.emp.activies.baiFang.JingPinAddActivity;
import com.bririto.emp.activies.baiFang.JingPinEditActivity;
import com.bririto.emp.activies.baiFang.JingPinHuiBaoActivity;
import com.bririto.emp.activies.baiFang.WangDianBaiFangXiangQingActivity;
import com.bririto.emp.activies.baiFang.WangDianXinXiXiuGaiActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rules the visit steps rest on: what signing in and out needs, screens that survive recreation, the way back. */
public class RulesTest extends ServerTestBase {

	@Before
	public void login() {
		// All three tests log in as zhangsan first.
		AppDriver.loggedIn(server, "zhangsan");
	}

	@Test
	public void signingInNeedsAFixAndAPhotoAndSigningOutNeedsASignIn() throws Exception {
		WangDianBaiFangXiangQingActivity detail = Visits.visit(0);
		// Row 11 opens the sign-out form, which is tried here before any sign-in.
		Ui.tap(detail, 0, 11);
		BaiFangQianTuiActivity signOut = AppDriver.next(detail);
		Ui.locate(signOut, 31.1931, 121.4371, "上海市徐汇区天钥桥路30号");
		Ui.photo(signOut);
		shadowOf(signOut).clickMenuItem(R.id.menuSave);
		// Even with a fix and a photo in place, sign-out is refused because the visit has no
		// sign-in yet.
		Ui.toast("请先进行拜访签到");
		assertNull(shadowOf(signOut).peekNextStartedActivity());
		// The visit record is read after the refusal, so its empty qiantuiDate shows that nothing
		// was written.
		Rec visit = Visits.stored(detail);
		assertEquals("", visit.s("qiantuiDate"));

		Ui.tap(detail, 0, 0);
		BaiFangDaKaActivity signIn = AppDriver.next(detail);
		// Saving with neither a fix nor a photo names the missing fix first; the photo is only
		// asked for once a fix exists.
		shadowOf(signIn).clickMenuItem(R.id.menuSave);
		assertEquals("没有定位信息，请重新定位后再提交。", ShadowToast.getTextOfLatestToast());
		Ui.locate(signIn, 31.1931, 121.4371, "上海市徐汇区天钥桥路30号");
		shadowOf(signIn).clickMenuItem(R.id.menuSave);
		assertEquals("没有采集图片，请拍照后再提交。", ShadowToast.getTextOfLatestToast());
		// Neither refused save sets the sign-in date.
		assertEquals("", visit.s("qiandaoDate"));
	}

	@Test
	public void summaryAndOutletScreensStillSaveAfterBeingRecreated() {
		WangDianBaiFangXiangQingActivity detail = Visits.visit(0);
		Ui.tap(detail, 0, 10);
		// The summary form is built from the intent the detail started, so the controller can
		// recreate it the way a configuration change would.
		ActivityController<BaiFangXiaoJieActivity> summary = Robolectric.buildActivity(BaiFangXiaoJieActivity.class, AppDriver.started(detail)).setup();
		// Recreating before any typing checks that the rebuilt form still knows its visit, since
		// the save below must land in the same record.
		summary.recreate();
		Ui.type(summary.get(), R.id.xiaCiRiQi, "2014-10-08");
		Ui.type(summary.get(), R.id.muBiao, "补货");
		Ui.type(summary.get(), R.id.xiaoJie, "缺货两种");
		shadowOf(summary.get()).clickMenuItem(R.id.menuSave);
		Ui.toast("拜访小结保存成功");
		assertEquals("缺货两种", Visits.stored(detail).s("jixiaojieguo"));

		// Clearing the started intents makes the next lookup find the outlet-info form rather than
		// the summary intent again.
		shadowOf(detail).clearNextStartedActivities();
		Ui.tap(detail, 0, 9);
		ActivityController<WangDianXinXiXiuGaiActivity> info = Robolectric.buildActivity(WangDianXinXiXiuGaiActivity.class, AppDriver.started(detail)).setup();
		info.recreate();
		Ui.type(info.get(), R.id.wangDianDiZhi, "上海市徐汇区天钥桥路38号");
		// The form loads its grade options after it starts, so the save waits until the spinner
		// has an adapter.
		AppDriver.waitFor(() -> ((Spinner) info.get().findViewById(R.id.dengJi)).getAdapter() != null);
		shadowOf(info.get()).clickMenuItem(R.id.menuSave);
		Ui.toast("网点修改成功");
		// The new address is written to outlet record W1 in the store.
		assertEquals("上海市徐汇区天钥桥路38号", Server.store().get("wangdian", "W1").s("address"));
	}

	@Test
	public void leavingAStepUnsavedReturnsToTheTabTheVisitCameFrom() {
		String id = Visits.stored(Visits.visit(0)).s("id");
		// Because the detail is opened with currentTab "1", every way back from a step must carry
		// that same value.
		WangDianBaiFangXiangQingActivity detail = AppDriver.open(WangDianBaiFangXiangQingActivity.class, "visitDailyId", id, "currentTab", "1");
		Ui.loaded(detail, 0);
		// Rows 9 and 10 are the outlet-info and summary forms, and menuBack on each must start an
		// intent that still holds currentTab 1.
		for (int step : new int[] {9, 10}) {
			Ui.tap(detail, 0, step);
			Activity form = AppDriver.next(detail);
			shadowOf(form).clickMenuItem(R.id.menuBack);
			assertEquals("1", AppDriver.started(form).getStringExtra("currentTab"));
		}

		// The competitor step goes two levels deep: back from the add or edit form returns to the
		// list, and back from the list must reach the detail with the tab.
		Ui.tap(detail, 0, 8);
		JingPinHuiBaoActivity list = AppDriver.next(detail);
		JingPinAddActivity add = AppDriver.menu(list, R.id.menuAdd);
		list = AppDriver.menu(add, R.id.menuBack);
		// Tapping the first competitor row opens its edit form.
		Visits.formRows(list.getWindow().getDecorView(), 1).get(0).performClick();
		JingPinEditActivity edit = AppDriver.next(list);
		list = AppDriver.menu(edit, R.id.menuBack);
		shadowOf(list).clickMenuItem(R.id.menuBack);
		Intent back = AppDriver.started(list);
		assertEquals(WangDianBaiFangXiangQingActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("1", back.getStringExtra("currentTab"));
	}
}
