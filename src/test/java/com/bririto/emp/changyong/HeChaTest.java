/*
 * Robolectric tests of the inspection flow against the stub server. A task's item is reported with
 * a location fix and saved into approval, a report without a fix is refused, and a seeded draft
 * report is submitted. Every test runs as zhangsan through the @Before login. The first two share
 * reportForm, which walks from the task list to a filled-in report form and checks the seeded task
 * and item rows on the way.
 */
package com.bririto.emp.changyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;

import com.bririto.core.util.DateUtils;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.changYong.heCha.HeChaBaoGaoAddActivity;
import com.bririto.emp.activies.changYong.heCha.HeChaBaoGaoFragment;
import com.bririto.emp.activies.changYong.heCha.HeChaMingXiListFragment;
import com.bririto.emp.activies.changYong.heCha.HeChaRenWuFragment;
import com.bririto.emp.activies.changYong.heCha.HeChaRenWuMingXiActivity;
import com.bririto.emp.activies.changYong.heCha.ShiChangHeChaActivity;
import com.bririto.emp.activies.common.WebViewActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 督检核查: a task's item inspected on the spot and reported into approval; a draft report submitted. */
public class HeChaTest extends ServerTestBase {

	@Before
	public void login() {
		AppDriver.loggedIn(server, "zhangsan");
	}

	/** From the task list to the report form of the task's first item. */
	private HeChaBaoGaoAddActivity reportForm() {
		ShiChangHeChaActivity host = AppDriver.open(ShiChangHeChaActivity.class);
		ListView tasks = Ui.list(host, HeChaRenWuFragment.class);
		assertEquals(Arrays.asList("HC20140901001 | 未完成 | 1、下发人：王五 | 2014-09-01"), Ui.rows(tasks));
		AppDriver.forget();
		Ui.tap(tasks, 0);
		HeChaRenWuMingXiActivity task = AppDriver.next(host, HeChaRenWuMingXiActivity.class);
		ListView items = Ui.list(task, HeChaMingXiListFragment.class);
		// The first item of task HC20140901001 is a 常规促销 at 联华超市徐汇店; the report subject below is
		// built from this outlet's name.
		assertEquals("CG20140801001-01 | 常规促销(张三) | 1、网点：联华超市徐汇店\n地址：上海市徐汇区天钥桥路30号 | 2014-08-01", Ui.rows(items).get(0));
		Ui.tap(items, 0);
		HeChaBaoGaoAddActivity add = AppDriver.next(task, HeChaBaoGaoAddActivity.class);
		((Spinner) add.findViewById(R.id.heChaJieGuo)).setSelection(2);
		// Result position 2 was selected just above; the first test finds it stored as result 4.
		Ui.type(add, R.id.xiangXiJieGuo, "堆头缺货");
		Ui.flowReady(add);
		return add;
	}

	@Test
	public void itemReportedOnTheSpotGoesIntoApproval() throws Exception {
		HeChaBaoGaoAddActivity add = reportForm();
		// The subject starts with today's date, so the expectation is built with the same
		// DATE_PATTERN_FORMAT at run time instead of being fixed.
		String today = DateUtils.DATE_PATTERN_FORMAT.format(new Date());
		assertEquals(today + "联华超市徐汇店的核查报告 张三", Ui.text(add, R.id.zhuTi) + " " + Ui.text(add, R.id.zeRenRen));
		// Latitude 31.1930, longitude 121.4370; the stored longitude reads 121.437 below.
		Ui.fix(31.1930, 121.4370, "上海市徐汇区天钥桥路30号");
		AppDriver.waitFor(() -> Ui.text(add, R.id.daKaDiZhi).contains("天钥桥路30号"));
		AppDriver.forget();
		shadowOf(add).clickMenuItem(R.id.menuSave);
		Ui.yes();
		// After saving, the task detail screen is started again for task id CT1.
		assertEquals("CT1", AppDriver.started(add, HeChaRenWuMingXiActivity.class).getStringExtra("id"));

		Rec report = Server.store().all("checkup").get(0);
		// Fields joined by '|': item CI1, type 常规促销, result 4, detail 堆头缺货, longitude, state 1 and
		// currentEmpId E2.
		assertEquals("CI1|常规促销|4|堆头缺货|121.437|1|E2", report.s("noticebookListId") + "|" + report.s("reportType") + "|" + report.s("result")
				+ "|" + report.s("resultDetail") + "|" + report.s("qiandaoLongitude") + "|" + report.s("state") + "|" + report.s("currentEmpId"));
		ShiChangHeChaActivity reports = AppDriver.open(ShiChangHeChaActivity.class, "currentTab", "1");
		ListView list = Ui.list(reports, HeChaBaoGaoFragment.class);
		assertEquals(report.s("number") + "(审批中) | 张三 " + report.s("createDate") + " | 1、" + today + "联华超市徐汇店的核查报告 | 流程图", Ui.rows(list).get(0));
		AppDriver.forget();
		Ui.tap(list, 0);
		String page = Ui.fetch("http://" + server + "/bririto" + AppDriver.started(reports, WebViewActivity.class).getStringExtra("url"));
		assertTrue(page.contains("堆头缺货"));
	}

	@Test
	public void reportWithoutALocationFixIsRefused() {
		HeChaBaoGaoAddActivity add = reportForm();
		shadowOf(add).clickMenuItem(R.id.menuSave);
		AppDriver.waitFor(() -> ShadowToast.showedToast("定位信息不能为空，请重新定位后再提交。"));
		// The count stays at 1, the seeded draft CK1, so the refused save stored nothing.
		assertEquals(1, Server.store().all("checkup").size());
	}

	@Test
	public void draftReportIsSubmitted() {
		ShiChangHeChaActivity host = AppDriver.open(ShiChangHeChaActivity.class, "currentTab", "1");
		ListView list = Ui.list(host, HeChaBaoGaoFragment.class);
		assertEquals(Arrays.asList("HCBG20140902001(草稿) | 张三 2014-09-02 16:40 | 1、2014-09-02联华超市浦东店的核查报告 | "), Ui.rows(list));
		AppDriver.forget();
		Ui.longPress(list, 0, R.id.itemTiJiao);
		Ui.yes();
		AppDriver.waitFor(() -> ShadowToast.showedToast("提交成功"));
		// Submitting CK1 moves it to 审批中 with E2, and the host restarts on reports tab 1.
		assertEquals("审批中 E2", Server.store().get("checkup", "CK1").s("stateName") + " " + Server.store().get("checkup", "CK1").s("currentEmpId"));
		assertEquals("1", AppDriver.started(host, ShiChangHeChaActivity.class).getStringExtra("currentTab"));
	}
}
