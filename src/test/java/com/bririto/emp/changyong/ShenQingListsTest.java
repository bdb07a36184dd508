/*
 * Robolectric tests of read-only application lists: customer business applications, sales staff
 * changes and shopping guide changes. firstRowAndPage is the shared probe. It reads a list's first
 * row, taps it, fetches the detail page the WebView would load from the stub server, and returns
 * one line combining row, page path and the page's h3 heading, so each screen is checked by a
 * single string. The last test adds 24 bills to the store to exercise paging past the first 20
 * rows.
 */
package com.bririto.emp.changyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.changYong.daoGou.DaoGouGuanLiActivity;
import com.bririto.emp.activies.changYong.daoGou.DaoGouLiZhiFragment;
import com.bririto.emp.activies.changYong.daoGou.DaoGouRuZhiFragment;
import com.bririto.emp.activies.changYong.daoGou.DaoGouYiDongFragment;
import com.bririto.emp.activies.changYong.shiWu.ChanPinTouSuShenQingActivity;
import com.bririto.emp.activies.changYong.shiWu.DaLingKuCunShenQingActivity;
import com.bririto.emp.activies.changYong.shiWu.FaPiaoShenQingActivity;
import com.bririto.emp.activies.changYong.shiWu.FaPiaoShenQingListFragment;
import com.bririto.emp.activies.changYong.shiWu.KeHuShiWuGuanLiActivity;
import com.bririto.emp.activies.changYong.shiWu.QuYuKeHuShenQingActivity;
import com.bririto.emp.activies.changYong.shiWu.TuiHuanShenQingActivity;
import com.bririto.emp.activies.changYong.shiWu.XinZengKeHuShenQingActivity;
import com.bririto.emp.activies.changYong.yiDong.LiZhiFragment;
import com.bririto.emp.activies.changYong.yiDong.RuZhiFragment;
import com.bririto.emp.activies.changYong.yiDong.YiDongFragment;
import com.bririto.emp.activies.changYong.yiDong.YiDongGuanLiActivity;
import com.bririto.emp.activies.common.WebViewActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** 客户事务申请, 销售人员异动, 导购人员异动: read-only application lists and their detail pages. */
public class ShenQingListsTest extends ServerTestBase {

	/** The list's first row, and the page its tap opens (its title heading). */
	private String firstRowAndPage(FragmentActivity screen, Class<? extends Fragment> list) throws Exception {
		ListView rows = Ui.list(screen, list);
		String row = Ui.rows(rows).get(0);
		AppDriver.forget();
		Ui.tap(rows, 0);
		// The detail url is relative and is fetched from the stub server under /bririto.
		String url = AppDriver.started(screen, WebViewActivity.class).getStringExtra("url");
		String page = Ui.fetch("http://" + server + "/bririto" + url);
		// The url must contain '?' and the page an h3 element, or substring throws; the +4 skips
		// the opening tag. For '/bill.do?...' the path part is '/bill.do'.
		return row + " => " + url.substring(0, url.indexOf('?')) + " " + page.substring(page.indexOf("<h3>") + 4, page.indexOf("</h3>"));
	}

	@Test
	public void customerBusinessMenuOpensItsSixLists() throws Exception {
		AppDriver.loggedIn(server, "zhangsan");
		KeHuShiWuGuanLiActivity hub = AppDriver.open(KeHuShiWuGuanLiActivity.class);
		// The hub's first fragment is a ListFragment whose list is the menu.
		ListView menu = ((ListFragment) hub.getSupportFragmentManager().getFragments().get(0)).getListView();
		List<Class<? extends FragmentActivity>> screens = Arrays.asList(XinZengKeHuShenQingActivity.class, QuYuKeHuShenQingActivity.class,
				FaPiaoShenQingActivity.class, TuiHuanShenQingActivity.class, ChanPinTouSuShenQingActivity.class, DaLingKuCunShenQingActivity.class);
		StringBuilder seen = new StringBuilder();
		// Screen i sits at menu row i + 1, so row 0 is not tapped.
		for (int i = 0; i < screens.size(); i++) {
			AppDriver.forget();
			Ui.tap(menu, i + 1);
			FragmentActivity screen = AppDriver.next(hub, screens.get(i));
			// The tapped row's menu title labels each line of seen, and the screen's first
			// fragment is the list that gets probed.
			seen.append(Ui.text(Ui.row(menu, i + 1), R.id.tongShiMainTitle)).append(": ")
					.append(firstRowAndPage(screen, screen.getSupportFragmentManager().getFragments().get(0).getClass())).append("\n");
		}
		// Each heading matches the row's title after '1、', which shows that the tap opened that
		// row's own page.
		assertEquals("新增客户: 编号:XZKH20140810001(已通过) | 申请人:张三 2014-08-10 09:00 | 1、新增经销商上海浦江食品商行 | 流程图 => /areanewcustomer.do 新增经销商上海浦江食品商行\n"
				+ "区域客户调整: 编号:QYTZ20140812001(审批中) | 申请人:张三 2014-08-12 16:00 | 1、浦东新区客户划归销售一部 | 流程图 => /areareport.do 浦东新区客户划归销售一部\n"
				+ "开发票: 编号:FP20140815001(已通过) | 申请人:张三 2014-08-15 11:00 | 1、上海华联商贸八月货款发票 | 流程图 => /bill.do 上海华联商贸八月货款发票\n"
				+ "退换货: 编号:TH20140818001(已驳回) | 申请人:张三 2014-08-18 14:20 | 1、百瑞橙汁1L破损退换 | 流程图 => /exchangeproduct.do 百瑞橙汁1L破损退换\n"
				+ "产品质量投诉: 编号:TS20140820001(审批中) | 申请人:张三 2014-08-20 15:00 | 1、瑞康原味酸奶胀包投诉 | 流程图 => /productquality.do 瑞康原味酸奶胀包投诉\n"
				+ "大龄库存: 编号:DL20140822001(已通过) | 申请人:张三 2014-08-22 10:10 | 1、百瑞混合坚果临期库存处理 | 流程图 => /oldstock.do 百瑞混合坚果临期库存处理\n", seen.toString());
	}

	/** lisi sees his own and his team's applications. */
	@Test
	public void salesStaffChangesInThreeTabs() throws Exception {
		// Each of the three tabs is read from a fresh screen opened on its own currentTab, 0 being
		// the default.
		AppDriver.loggedIn(server, "lisi");
		assertEquals("编号:RZ20140801001(已通过) | 申请人:张三 2014-08-01 09:00 | 1、销售代表王小明入职 | 流程图 => /ruzhi.do 销售代表王小明入职",
				firstRowAndPage(AppDriver.open(YiDongGuanLiActivity.class), RuZhiFragment.class));
		assertEquals("编号:YD20140810001(审批中) | 申请人:李四 2014-08-10 10:00 | 1、业务员周八调往销售一部 | 流程图 => /yidong.do 业务员周八调往销售一部",
				firstRowAndPage(AppDriver.open(YiDongGuanLiActivity.class, "currentTab", "1"), YiDongFragment.class));
		// The draft LZ row has an empty last column, hence the two spaces before '=>'.
		assertEquals("编号:LZ20140820001(草稿) | 申请人:张三 2014-08-20 17:00 | 1、销售代表李小强离职 |  => /lizhi.do 销售代表李小强离职",
				firstRowAndPage(AppDriver.open(YiDongGuanLiActivity.class, "currentTab", "2"), LiZhiFragment.class));
	}

	@Test
	public void shoppingGuideChangesInThreeTabs() throws Exception {
		AppDriver.loggedIn(server, "zhangsan");
		assertEquals("编号:DGRZ20140802001(已通过) | 申请人:张三 2014-08-02 09:30 | 1、导购员陈小红入职联华超市徐汇店 | 流程图 => /RuZhiEmpDg.do 导购员陈小红入职联华超市徐汇店",
				firstRowAndPage(AppDriver.open(DaoGouGuanLiActivity.class), DaoGouRuZhiFragment.class));
		assertEquals("编号:DGYD20140812001(审批中) | 申请人:张三 2014-08-12 11:00 | 1、导购员陈小红调往联华超市浦东店 | 流程图 => /YiDongEmpDg.do 导购员陈小红调往联华超市浦东店",
				firstRowAndPage(AppDriver.open(DaoGouGuanLiActivity.class, "currentTab", "1"), DaoGouYiDongFragment.class));
		// Tab 2 has no rows, and its footer says 暂无数据 instead of offering more.
		ListView leaving = Ui.list(AppDriver.open(DaoGouGuanLiActivity.class, "currentTab", "2"), DaoGouLiZhiFragment.class);
		assertEquals(0, Ui.rows(leaving).size());
		assertEquals("暂无数据", Ui.footer(leaving));
	}

	/** A list paged by startOfPage: 20 rows, then the rest numbered on from 21 after 显示更多. */
	@Test
	public void listPagesOnFromWhereItStopped() {
		AppDriver.loggedIn(server, "zhangsan");
		// Bills FP201410001 to FP201410024 for E1; the zero padding for i < 10 keeps every number
		// eleven characters long.
		for (int i = 1; i <= 24; i++) {
			Rec bill = new Rec();
			bill.put("number", "FP2014100" + (i < 10 ? "0" : "") + i);
			bill.put("title", "发票" + i);
			bill.put("empId", "E1");
			bill.put("empName", "张三");
			Server.store().put("bill", bill);
		}
		ListView list = Ui.list(AppDriver.open(FaPiaoShenQingActivity.class), FaPiaoShenQingListFragment.class);
		// First page: 20 rows, with 显示更多 offering the rest.
		assertEquals(20, Ui.rows(list).size());
		assertEquals("显示更多", Ui.footer(list));
		Ui.more(list);
		AppDriver.waitFor(() -> Ui.footer(list).equals("已加载全部"));
		List<String> rows = Ui.rows(list);
		// The 24 added bills plus the seeded FP20140815001 make 25 rows.
		assertEquals(25, rows.size());
		// Row index 20 is numbered 21 and holds 发票4: with numbers in descending order, 发票24 down
		// to 发票5 fill rows 1 to 20.
		assertTrue(rows.get(20), rows.get(20).contains(" | 21、发票4 | "));
	}
}
