/*
 * Covers the 日程安排 flow for zhangsan (E1): the add form's date check, saving with the type and
 * state spinners, the list row and detail screen that show the plan, and deletion from the list.
 * Every step is checked against the workPlan records as well as against the screens.
 */
package com.bririto.emp.richang;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.riChang.riCheng.RiChengAddActivity;
import com.bririto.emp.activies.riChang.riCheng.RiChengGuanLiActivity;
import com.bririto.emp.activies.riChang.riCheng.RiChengXiangQingActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 日程安排: my schedule. */
public class RiChengTest extends ServerTestBase {

	/** Add a plan (an end before the start is refused), see it listed and in detail, delete it. */
	@Test
	public void planIsAddedViewedAndDeleted() {
		AppDriver.loggedIn(server, "zhangsan");
		RiChengGuanLiActivity plans = AppDriver.open(RiChengGuanLiActivity.class);
		assertEquals(2, Ui.rows(Ui.list(plans, 0)).size());
		RiChengAddActivity add = AppDriver.menu(plans, R.id.menuAdd);
		EditText start = (EditText) add.findViewById(R.id.kaiShiShiJian);
		EditText end = (EditText) add.findViewById(R.id.jieShuShiJian);
		start.setText("2014-10-09");
		end.setText("2014-10-08");
		// The check fires as soon as an end date earlier than the start is set: a toast appears
		// and the end field is cleared.
		assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", end.getText().toString());
		// The start is set first, so the end set next is not earlier than it.
		start.setText("2014-10-08");
		end.setText("2014-10-09");
		Ui.type(add, R.id.zhuTi, "新品知识培训");
		Ui.type(add, R.id.neiRong, "给门店促销员讲解果汁新品。");
		((Spinner) add.findViewById(R.id.leiXing)).setSelection(4);
		((Spinner) add.findViewById(R.id.state)).setSelection(1);
		plans = AppDriver.menu(add, R.id.menuSave);
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		Rec plan = Server.store().where("workPlan", "empId", "E1").get(0);
		assertEquals("培训", plan.s("sort"));
		assertEquals("1", plan.s("state"));

		ListView list = Ui.paged(plans, 0);
		assertEquals("新品知识培训(正在进行)", Ui.text(Ui.row(list, 0), R.id.leftView1));
		// The bottom line repeats the type in brackets and shows the end date as 截止时间.
		assertEquals("1、[培训] 截止时间: 2014-10-09", Ui.text(Ui.row(list, 0), R.id.bottomView));
		Ui.tap(list, 0);
		RiChengXiangQingActivity detail = AppDriver.next(plans);
		assertEquals("培训", Ui.text(detail, R.id.leiXing));
		assertEquals("正在进行", Ui.text(detail, R.id.state));
		assertEquals("2014-10-08", Ui.text(detail, R.id.kaiShiShiJian));
		assertEquals("给门店促销员讲解果汁新品。", Ui.text(detail, R.id.neiRong));

		// Row 2 is WP1, one of the two earlier plans; deleting it leaves E1 with two plans, one
		// earlier plan and the new one.
		Ui.longPress(list, 2, R.id.itemDelete);
		Ui.yes();
		RiChengGuanLiActivity after = AppDriver.next(plans);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, Server.store().where("workPlan", "empId", "E1").size());
		assertEquals(null, Server.store().get("workPlan", "WP1"));
		assertEquals(2, Ui.rows(Ui.list(after, 0)).size());
	}
}
