/*
 * Robolectric tests of the fee write-off screens against the stub server. The dealer helper
 * searches for and picks a dealer, then waits until its open fee rows fill listItemLayout; tick
 * checks one row and types its amount and remark. Tests then save after Ui.flowReady. They compare
 * the stored costreimbur record and the heXiaoMingXi row it writes off, or, for refused input, the
 * toast and the unchanged record count.
 */
package com.bririto.emp.changyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.changYong.heXiao.HeXiaoAddActivity;
import com.bririto.emp.activies.changYong.heXiao.ShiChangHeXiaoActivity;
import com.bririto.emp.activies.changYong.heXiao.WoDeHeXiaoFragment;
import com.bririto.emp.activies.changYong.heXiao.XiaShuHeXiaoFragment;
import com.bririto.emp.activies.common.WebViewActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 市场费用核销: my and my team's write-offs, and a dealer's fees written off into approval. */
public class HeXiaoTest extends ServerTestBase {

	/** Picks a dealer on the add screen and waits for its open fee rows. */
	private static LinearLayout dealer(HeXiaoAddActivity add, String search, String title, int rows) {
		Ui.type(add, R.id.jingXiaoShangName, search);
		Ui.pick(title);
		LinearLayout list = (LinearLayout) add.findViewById(R.id.listItemLayout);
		// Waits on the row count, which the callers give as 3 for JXS0001 and 1 for JXS0002.
		AppDriver.waitFor(() -> list.getChildCount() == rows);
		return list;
	}

	/**
	 * Checks one fee row and fills its amount and remark; rows left unchecked are not part of the
	 * saved write-off, as the first test's single tableIds entry shows.
	 */
	private static void tick(View row, String amount, String remark) {
		((CheckBox) row.findViewById(R.id.checkItem)).setChecked(true);
		Ui.type(row, R.id.benCiHeXiaoJinE, amount);
		Ui.type(row, R.id.beiZhu, remark);
	}

	@Test
	public void partOfADealersFeeIsWrittenOffIntoApproval() throws Exception {
		AppDriver.loggedIn(server, "zhangsan");
		ShiChangHeXiaoActivity host = AppDriver.open(ShiChangHeXiaoActivity.class);
		assertEquals(Arrays.asList("HX20140820001(已通过) | 2014-08-20 10:00 | 1、上海华联商贸有限公司费用核销 | 流程图"),
				Ui.rows(Ui.list(host, WoDeHeXiaoFragment.class)));
		AppDriver.forget();
		shadowOf(host).clickMenuItem(R.id.menuAdd);
		HeXiaoAddActivity add = AppDriver.next(host, HeXiaoAddActivity.class);
		LinearLayout rows = dealer(add, "华联", "上海华联商贸有限公司(JXS0001)", 3);
		// Row 2 is the hand-filled write-off, which has no number.
		assertEquals("手填核销单，无编号", Ui.text(rows.getChildAt(2), R.id.mingXiBianHao));
		tick(rows.getChildAt(1), "1000", "先核销一部分");
		Ui.flowReady(add);
		shadowOf(add).clickMenuItem(R.id.menuSave);
		Ui.yes();

		ShiChangHeXiaoActivity back = AppDriver.next(add, ShiChangHeXiaoActivity.class);
		Rec saved = Server.store().all("costreimbur").get(0);
		// Only row HM2 was ticked: amount 1000 as typed, 1800.00 alongside it, remark, state 1 and
		// E2.
		assertEquals("HM2|1000|1800.00|先核销一部分|1|E2", saved.s("tableIds") + "|" + saved.s("bencihexiaos") + "|"
				+ saved.s("bencifapiaos") + "|" + saved.s("beizhus") + "|" + saved.s("state") + "|" + saved.s("currentEmpId"));
		// HM2's open amount drops from 1800.00 to 1800.00 − 1000 = 800.00.
		assertEquals("800.00", Server.store().get("heXiaoMingXi", "HM2").s("weihexiao"));
		ListView mine = Ui.list(back, WoDeHeXiaoFragment.class);
		assertEquals(saved.s("number") + "(审批中) | " + saved.s("createDate") + " | 1、上海华联商贸有限公司费用核销 | 流程图", Ui.rows(mine).get(0));
		AppDriver.forget();
		Ui.tap(mine, 0);
		String url = AppDriver.started(back, WebViewActivity.class).getStringExtra("url");
		// The row opens costreimbur.do in view mode for the saved record's id.
		assertEquals("/costreimbur.do?command=processRequest&isView=isView&ID=" + saved.s("id"), url);
		assertTrue(Ui.fetch("http://" + server + "/bririto" + url).contains("1. 联华超市浦东店 进场费 核销1000元"));
	}

	/** An amount that is not a number, such as a lone point, is refused, not saved. */
	@Test
	public void anAmountThatIsNoNumberIsRefused() {
		AppDriver.loggedIn(server, "zhangsan");
		HeXiaoAddActivity add = AppDriver.open(HeXiaoAddActivity.class);
		LinearLayout rows = dealer(add, "华联", "上海华联商贸有限公司(JXS0001)", 3);
		// Count taken before the attempt, so the check does not depend on how many write-offs are
		// seeded.
		int filed = Server.store().all("costreimbur").size();
		tick(rows.getChildAt(1), ".", "先核销一部分");
		Ui.flowReady(add);
		shadowOf(add).clickMenuItem(R.id.menuSave);
		// The refusal is checked at once, with no wait.
		assertEquals("核销金额格式不正确。", ShadowToast.getTextOfLatestToast());
		assertEquals(filed, Server.store().all("costreimbur").size());
	}

	/** A second dealer's rows replace the first's: only what is ticked on screen is written off. */
	@Test
	public void choosingAnotherDealerDropsTheFirstDealersRows() {
		AppDriver.loggedIn(server, "lisi");
		// lisi's team tab lists zhangsan's and 周八's write-offs.
		ShiChangHeXiaoActivity host = AppDriver.open(ShiChangHeXiaoActivity.class, "currentTab", "1");
		assertEquals(Arrays.asList("HX20140820001(已通过) | 张三 2014-08-20 10:00 | 1、上海华联商贸有限公司费用核销 | 流程图",
				"HX20140902001(审批中) | 周八 2014-09-02 15:30 | 2、南京金陵食品经营部费用核销 | 流程图"),
				Ui.rows(Ui.list(host, XiaShuHeXiaoFragment.class)));
		HeXiaoAddActivity add = AppDriver.open(HeXiaoAddActivity.class);
		// Row 0 of each dealer is ticked in turn; the second pick reloads listItemLayout with
		// JXS0002's single row.
		tick(dealer(add, "华联", "上海华联商贸有限公司(JXS0001)", 3).getChildAt(0), "1200.00", "");
		tick(dealer(add, "金陵", "南京金陵食品经营部(JXS0002)", 1).getChildAt(0), "500.00", "");
		Ui.flowReady(add);
		AppDriver.forget();
		shadowOf(add).clickMenuItem(R.id.menuSave);
		Ui.yes();
		AppDriver.started(add, ShiChangHeXiaoActivity.class);
		Rec saved = Server.store().all("costreimbur").get(0);
		// Only the second dealer K2 and its row HM4 are saved.
		assertEquals("K2|HM4|500.00", saved.s("dealerId") + "|" + saved.s("tableIds") + "|" + saved.s("bencihexiaos"));
		// HM1 still has 1200.00 open; had the first tick been written off, it would read 1200.00 −
		// 1200.00 = 0.00.
		assertEquals("1200.00", Server.store().get("heXiaoMingXi", "HM1").s("weihexiao"));
	}

	@Test
	public void moreThanTheOpenAmountIsRefusedBeforeSending() {
		AppDriver.loggedIn(server, "zhangsan");
		HeXiaoAddActivity add = AppDriver.open(HeXiaoAddActivity.class);
		// Row 1 has 1800.00 open, so 1800.01 is one cent over.
		tick(dealer(add, "华联", "上海华联商贸有限公司(JXS0001)", 3).getChildAt(1), "1800.01", "超出");
		Ui.flowReady(add);
		shadowOf(add).clickMenuItem(R.id.menuSave);
		AppDriver.waitFor(() -> ShadowToast.showedToast("本次核销金额不能大于未核销金额。"));
		// Still only the two seeded write-offs, HX20140820001 and HX20140902001.
		assertEquals(2, Server.store().all("costreimbur").size());
	}
}
