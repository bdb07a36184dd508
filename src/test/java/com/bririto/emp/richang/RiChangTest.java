/*
 * Exercises the 日常工作 hub and three of its modules (notices, reminders and favourites) through
 * their screens. The tests check row texts, the activity each tap starts, and what the store holds
 * afterwards. titles reads the title of every adapter item, so the hub test can compare the whole
 * list, including rows that open nothing. The hub test goes through the login screen with a
 * password so that the home screen it lands on can be checked as well; the other tests log
 * zhangsan in directly. Each deletion follows the same steps: long-press, confirm, restarted
 * screen, then a check of the store by record id.
 */
package com.bririto.emp.richang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.LoginActivity;
import com.bririto.emp.activies.MainActivity;
import com.bririto.emp.activies.common.WebViewActivity;
import com.bririto.emp.activies.riChang.RiChangGongZuoActivity;
import com.bririto.emp.activies.riChang.chuChai.ChuChaiGuanLiActivity;
import com.bririto.emp.activies.riChang.feiYong.FeiYongBaoXiaoGuanLiActivity;
import com.bririto.emp.activies.riChang.gongGao.GongGaoGuanLiActivity;
import com.bririto.emp.activies.riChang.qingJia.QingJiaGuanLiActivity;
import com.bririto.emp.activies.riChang.renWu.RenWuGuanLiActivity;
import com.bririto.emp.activies.riChang.riBao.RiBaoGuanLiActivity;
import com.bririto.emp.activies.riChang.riCheng.RiChengGuanLiActivity;
import com.bririto.emp.activies.riChang.shenQing.ShenQingGuanLiActivity;
import com.bririto.emp.activies.riChang.shouCang.ShouCangGuanLiActivity;
import com.bririto.emp.activies.riChang.tiXing.TiXingGuanLiActivity;
import com.bririto.emp.activies.riChang.tiXing.TiXingXiangQingActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 日常工作: the hub, notices, reminders and favourites. */
public class RiChangTest extends ServerTestBase {

	/**
	 * Walks adapter positions 0 to getCount()-1 rather than only the rows on screen and keeps each
	 * item's title as text; blank titles stay in the list as "", so list positions match tap
	 * indexes.
	 */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(Ui.item(list, i).get("title").toString());
		return out;
	}

	/** The hub (also on the home screen) lists the daily-work modules and each row opens its module. */
	@Test
	public void hubOpensEachDailyWorkModule() {
		LoginActivity login = AppDriver.login(server, "zhangsan", "123456");
				MainActivity main = AppDriver.next(login);
		// The first android.R.id.list on the home screen carries the hub rows, and row 1 is 通知公告,
		// as on the hub itself.
		ListView home = Ui.<ListView>all(main, android.R.id.list).get(0);
		assertEquals("通知公告", titles(home).get(1));
		Ui.tap(home, 1);
		assertEquals(GongGaoGuanLiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		RiChangGongZuoActivity hub = AppDriver.open(RiChangGongZuoActivity.class);
		ListView list = Ui.<ListView>all(hub, android.R.id.list).get(0);
		// The hub has fourteen rows, four of them without a title.
		assertEquals(Arrays.asList("", "通知公告", "我的提醒", "", "工作日报", "日程安排", "工作任务", "万用申请单", "日常费用报销", "",
				"请假申请", "出差申请", "我的收藏", ""), titles(list));
		List<Class<?>> modules = Arrays.asList(GongGaoGuanLiActivity.class, TiXingGuanLiActivity.class, RiBaoGuanLiActivity.class,
				RiChengGuanLiActivity.class, RenWuGuanLiActivity.class, ShenQingGuanLiActivity.class, FeiYongBaoXiaoGuanLiActivity.class,
				QingJiaGuanLiActivity.class, ChuChaiGuanLiActivity.class, ShouCangGuanLiActivity.class);
		List<String> opened = new ArrayList<String>();
		// Taps every row in turn. getNextStartedActivity takes the intent off the queue, so each
		// tap is judged on its own, and null means the row started nothing. The ten titled rows
		// are expected to open their modules in list order, and the four blank rows none.
		for (int i = 0; i < titles(list).size(); i++) {
			Ui.tap(list, i);
			android.content.Intent next = shadowOf(hub).getNextStartedActivity();
			if (next != null) opened.add(next.getComponent().getClassName());
		}
		List<String> expected = new ArrayList<String>();
		for (Class<?> c : modules) expected.add(c.getName());
		assertEquals(expected, opened);
		// Opening a module must not finish the hub.
		assertTrue("the hub stays under the module", !hub.isFinishing());
	}

	/** Notices are listed newest first with type, publisher and time; a row opens the notice page. */
	@Test
	public void noticesAreListedAndOpenAsPages() throws Exception {
		AppDriver.loggedIn(server, "zhangsan");
		GongGaoGuanLiActivity screen = AppDriver.open(GongGaoGuanLiActivity.class);
		ListView list = Ui.paged(screen, 0);
		assertEquals(3, Ui.rows(list).size());
		// Three notices fit in one page of 20, so the footer already reports that everything is
		// loaded.
		assertEquals("已加载全部", Ui.footer(list));
		android.view.View row = Ui.row(list, 0);
		// Each row's subject is prefixed with a running number that starts at 1.
		assertEquals("1、关于2014年国庆节放假安排的通知", Ui.text(row, R.id.bottomView));
		assertEquals("发布人:吴九", Ui.text(row, R.id.leftView1));
		assertEquals("行政通知", Ui.text(row, R.id.leftView2));
		assertEquals("2014-09-25 10:00", Ui.text(row, R.id.rightView));

		// Row 1 opens a WebView page, and the fetched HTML of that page holds the notice's subject
		// and body.
		Ui.tap(list, 1);
		WebViewActivity web = AppDriver.next(screen);
		String page = Ui.fetch(Ui.url(web));
		assertTrue(page, page.contains("第三季度销售竞赛结果公告") && page.contains("华东区销售一部获得第三季度销售竞赛第一名。"));
	}

	/** Lists come a page of 20 at a time; 显示更多 fetches the next page until the last. */
	@Test
	public void noticeListPagesOnShowMore() {
		// Twenty-two notices with only a subject, on top of the three already stored, make 25
		// notices, more than one page of 20.
		for (int i = 1; i <= 22; i++) {
			Rec n = new Rec();
			n.put("subject", "周例会纪要" + i);
			Server.store().put("publicInfo", n);
		}
		AppDriver.loggedIn(server, "zhangsan");
		GongGaoGuanLiActivity screen = AppDriver.open(GongGaoGuanLiActivity.class);
		ListView list = Ui.paged(screen, 0);
		assertEquals(20, Ui.rows(list).size());
		assertEquals("显示更多", Ui.footer(list));
		Ui.more(list);
		AppDriver.waitFor(() -> Ui.rows(list).size() == 25);
		assertEquals("已加载全部", Ui.footer(list));
		// Worked order: the notices stored last come first. Rows 0 to 19 hold 周例会纪要22 down to 3,
		// row 20 holds 纪要2 numbered 21, and the three older notices close the list as 23 to 25, so
		// the numbering carries on across pages.
		assertEquals("21、周例会纪要2", Ui.text(Ui.row(list, 20), R.id.bottomView));
		assertEquals("25、移动营销系统上线通知", Ui.text(Ui.row(list, 24), R.id.bottomView));
	}

	/** An unread reminder is red and 未读; opening it shows it and reports it read; a reminder can be deleted. */
	@Test
	public void remindersAreReadAndDeleted() {
		AppDriver.loggedIn(server, "zhangsan");
		TiXingGuanLiActivity screen = AppDriver.open(TiXingGuanLiActivity.class);
		ListView list = Ui.paged(screen, 0);
		assertEquals(2, Ui.rows(list).size());
		assertEquals("未读", Ui.text(Ui.row(list, 0), R.id.leftView2));
		assertEquals("已读", Ui.text(Ui.row(list, 1), R.id.leftView2));

		Ui.tap(list, 0);
		TiXingXiangQingActivity detail = AppDriver.next(screen);
		assertEquals("请及时提交本周工作日报", Ui.text(detail, R.id.nameView));
		assertEquals("2014-09-26 17:00", Ui.text(detail, R.id.tiXingRiQi));
		// Row 0 is AM2. It is marked read in the store only after the detail shows, hence the
		// wait.
		AppDriver.waitFor(() -> "true".equals(Server.store().get("alertMessageBox", "AM2").s("isRead")));

		// menuBack leads to a freshly loaded list, where row 0 now reads 已读 and row 1 is AM1,
		// which is deleted next.
		TiXingGuanLiActivity again = AppDriver.menu(detail, R.id.menuBack);
		list = Ui.paged(again, 0);
		assertEquals("已读", Ui.text(Ui.row(list, 0), R.id.leftView2));
		Ui.longPress(list, 1, R.id.itemDelete);
		Ui.yes();
		AppDriver.next(again);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(Server.store().get("alertMessageBox", "AM1"));
	}

	/** Favourites are listed; a row opens its page; one can be deleted. */
	@Test
	public void favouritesOpenAndAreDeleted() throws Exception {
		AppDriver.loggedIn(server, "zhangsan");
		ShouCangGuanLiActivity screen = AppDriver.open(ShouCangGuanLiActivity.class);
		ListView list = Ui.paged(screen, 0);
		assertEquals(2, Ui.rows(list).size());
		assertEquals("1、第三季度销售竞赛结果公告", Ui.text(Ui.row(list, 0), R.id.bottomView));
		assertEquals("2014-09-21 08:10", Ui.text(Ui.row(list, 0), R.id.leftView1));

		Ui.tap(list, 1);
		String page = Ui.fetch(Ui.url(AppDriver.next(screen)));
		assertTrue(page, page.contains("上海华联商贸有限公司") && page.contains("JXS0001"));

		Ui.longPress(list, 0, R.id.itemDelete);
		Ui.yes();
		ShouCangGuanLiActivity again = AppDriver.next(screen);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Row 0 was FA2; one favourite remains on the restarted screen.
		assertNull(Server.store().get("favorite", "FA2"));
		assertEquals(1, Ui.rows(Ui.list(again, 0)).size());
	}
}
