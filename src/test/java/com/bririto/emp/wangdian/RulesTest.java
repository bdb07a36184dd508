package com.bririto.emp.wangdian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rules the visit steps rest on: what signing in and out needs, screens that survive recreation, the way back. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void startServer() throws Exception {
		AppDriver.loggedIn("127.0.0.1:" + Server.start(0), "zhangsan");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@After
	public void stopServer() {
		Server.stop();
	}

	@Test
	public void signingInNeedsAFixAndAPhotoAndSigningOutNeedsASignIn() throws Exception {
		WangDianBaiFangXiangQingActivity detail = Ui.visit(0);
		Ui.tap(detail, 0, 11);
		BaiFangQianTuiActivity signOut = Ui.next(detail);
		Ui.fix(31.1931, 121.4371, "上海市徐汇区天钥桥路30号");
		AppDriver.waitFor(() -> "上海市徐汇区天钥桥路30号".equals(Ui.text(signOut, R.id.daKaDiZhi)));
		Ui.photo(signOut);
		shadowOf(signOut).clickMenuItem(R.id.menuSave);
		AppDriver.waitFor(() -> "请先进行拜访签到".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(signOut).peekNextStartedActivity());
		Rec visit = Ui.stored(detail);
		assertEquals("", visit.s("qiantuiDate"));

		Ui.tap(detail, 0, 0);
		BaiFangDaKaActivity signIn = Ui.next(detail);
		shadowOf(signIn).clickMenuItem(R.id.menuSave);
		assertEquals("没有定位信息，请重新定位后再提交。", ShadowToast.getTextOfLatestToast());
		Ui.fix(31.1931, 121.4371, "上海市徐汇区天钥桥路30号");
		AppDriver.waitFor(() -> "上海市徐汇区天钥桥路30号".equals(Ui.text(signIn, R.id.daKaDiZhi)));
		shadowOf(signIn).clickMenuItem(R.id.menuSave);
		assertEquals("没有采集图片，请拍照后再提交。", ShadowToast.getTextOfLatestToast());
		assertEquals("", visit.s("qiandaoDate"));
	}

	@Test
	public void summaryAndOutletScreensStillSaveAfterBeingRecreated() {
		WangDianBaiFangXiangQingActivity detail = Ui.visit(0);
		Ui.tap(detail, 0, 10);
		ActivityController<BaiFangXiaoJieActivity> summary = Robolectric.buildActivity(BaiFangXiaoJieActivity.class, Ui.started(detail)).setup();
		summary.recreate();
		Ui.type(summary.get(), R.id.xiaCiRiQi, "2014-10-08");
		Ui.type(summary.get(), R.id.muBiao, "补货");
		Ui.type(summary.get(), R.id.xiaoJie, "缺货两种");
		shadowOf(summary.get()).clickMenuItem(R.id.menuSave);
		AppDriver.waitFor(() -> "拜访小结保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("缺货两种", Ui.stored(detail).s("jixiaojieguo"));

		shadowOf(detail).clearNextStartedActivities();
		Ui.tap(detail, 0, 9);
		ActivityController<WangDianXinXiXiuGaiActivity> info = Robolectric.buildActivity(WangDianXinXiXiuGaiActivity.class, Ui.started(detail)).setup();
		info.recreate();
		Ui.type(info.get(), R.id.wangDianDiZhi, "上海市徐汇区天钥桥路38号");
		AppDriver.waitFor(() -> ((Spinner) info.get().findViewById(R.id.dengJi)).getAdapter() != null);
		shadowOf(info.get()).clickMenuItem(R.id.menuSave);
		AppDriver.waitFor(() -> "网点修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("上海市徐汇区天钥桥路38号", Server.store().get("wangdian", "W1").s("address"));
	}

	@Test
	public void leavingAStepUnsavedReturnsToTheTabTheVisitCameFrom() {
		String id = Ui.stored(Ui.visit(0)).s("id");
		WangDianBaiFangXiangQingActivity detail = AppDriver.open(WangDianBaiFangXiangQingActivity.class, "visitDailyId", id, "currentTab", "1");
		Ui.loaded(detail, 0);
		for (int step : new int[] {9, 10}) {
			Ui.tap(detail, 0, step);
			Activity form = Ui.next(detail);
			shadowOf(form).clickMenuItem(R.id.menuBack);
			assertEquals("1", Ui.started(form).getStringExtra("currentTab"));
		}

		Ui.tap(detail, 0, 8);
		JingPinHuiBaoActivity list = Ui.next(detail);
		shadowOf(list).clickMenuItem(R.id.menuAdd);
		JingPinAddActivity add = Ui.next(list);
		shadowOf(add).clickMenuItem(R.id.menuBack);
		list = Ui.next(add);
		Ui.formRows(list.getWindow().getDecorView(), 1).get(0).performClick();
		JingPinEditActivity edit = Ui.next(list);
		shadowOf(edit).clickMenuItem(R.id.menuBack);
		list = Ui.next(edit);
		shadowOf(list).clickMenuItem(R.id.menuBack);
		Intent back = Ui.started(list);
		assertEquals(WangDianBaiFangXiangQingActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("1", back.getStringExtra("currentTab"));
	}
}
