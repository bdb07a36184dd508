/*
 * Covers the outlet screens against the test server: adding an outlet, the detail with its guides,
 * sales page, boutique and barcode links, editing with and without a new location, data
 * collection, and paging the outlet list. The choose helper waits for a spinner's options to load
 * before selecting one, and detail opens an outlet by id and waits until its system name shows.
 * Saves are verified by toast, by the next started screen and by records read back from the server
 * store. The paging test seeds twenty extra outlets before login so that the list spans two pages.
 */
package com.bririto.emp.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.baiFang.JinChangTiaoMaAddActivity;
import com.bririto.emp.activies.baiFang.JingPinAddActivity;
import com.bririto.emp.activies.keHu.wangDian.WangDianBuLuTiaoMaActivity;
import com.bririto.emp.activies.keHu.wangDian.WangDianShuJuCaiJiActivity;
import com.bririto.emp.activies.keHu.wangDian.WangDianTiaoMaListFragment;
import com.bririto.emp.activies.keHu.wangDian.WoDeWangDianActivity;
import com.bririto.emp.activies.keHu.wangDian.WoDeWangDianAddActivity;
import com.bririto.emp.activies.keHu.wangDian.WoDeWangDianUpdateActivity;
import com.bririto.emp.activies.keHu.wangDian.WoDeWangDianXiangQingActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Outlets: add, detail with its barcodes and boutique links, edit, data collection. */
public class KeHuOutletTest extends ServerTestBase {

	private static void choose(Spinner s, int count, int position) {
		// Spinner options load asynchronously, so selecting before the expected count arrives
		// could pick the wrong entry. settle then lets work triggered by the selection run before
		// the next spinner is touched.
		AppDriver.waitFor(() -> s.getAdapter() != null && s.getAdapter().getCount() == count);
		s.setSelection(position);
		AppDriver.settle();
	}

	private WoDeWangDianXiangQingActivity detail(String id) {
		WoDeWangDianXiangQingActivity detail = AppDriver.open(WoDeWangDianXiangQingActivity.class, "id", id);
		AppDriver.waitFor(() -> Ui.text(detail, R.id.xiTongName).length() > 0);
		return detail;
	}

	@Test
	public void addingAnOutletToMySystemStoresItAndListsIt() {
		AppDriver.loggedIn(server, "zhangsan");
		WoDeWangDianActivity outlets = AppDriver.open(WoDeWangDianActivity.class);
		Ui.shows(Ui.list(outlets, 0), 2);
		WoDeWangDianAddActivity add = AppDriver.menu(outlets, R.id.menuAdd);
		// Selections go in the order system, city, type and level. Type index 2 and level index 1
		// end up as the type and level text asserted after saving.
		choose((Spinner) add.findViewById(R.id.xiTongName), 2, 1);
		choose((Spinner) add.findViewById(R.id.chengShi), 2, 1);
		choose((Spinner) add.findViewById(R.id.wangDianLeiXing), 4, 2);
		choose((Spinner) add.findViewById(R.id.wangDianDengJi), 4, 1);
		Ui.type(add, R.id.wangDianName, "联华超市静安店");
		shadowOf(add).clickMenuItem(R.id.menuSave);
		// Saving with no address is refused with a toast, so the form stays open for the remaining
		// fields.
		assertEquals("地址不能为空!", ShadowToast.getTextOfLatestToast());
		Ui.type(add, R.id.diZhi, "上海市静安区南京西路1000号");
		Ui.type(add, R.id.lianXiRen, "钱五");
		Ui.type(add, R.id.shouJi, "13700000005");
		// The coordinates come from the location supplied after the button press. The button text
		// changes once that location arrives, which is what the wait watches.
		add.findViewById(R.id.zuoBiao).performClick();
		Ui.fix(31.2290, 121.4550, "上海市静安区南京西路1000号");
		AppDriver.waitFor(() -> "已获取坐标".equals(Ui.text(add, R.id.zuoBiao)));
		shadowOf(add).clickMenuItem(R.id.menuSave);
		AppDriver.started(add);
		assertEquals("网点添加成功", ShadowToast.getTextOfLatestToast());
		Rec w = Server.store().all("wangdian").get(0);
		// The stored longitude reads 121.455 from 121.4550. System S1, dealer K1 and employee E1
		// are filled without any of them being typed on the form.
		assertEquals("联华超市静安店|S1|K1|便利店|A类|上海市静安区南京西路1000号|钱五|13700000005|121.455|E1",
				String.join("|", w.s("name"), w.s("systemId"), w.s("dealerId"), w.s("quDaoTwo"), w.s("level"), w.s("address"),
						w.s("lianXiRen"), w.s("dianHua"), w.s("longitude"), w.s("yws")));
		WoDeWangDianActivity list = AppDriver.next(add);
		// The list grows from two to three outlets, with the new one first.
		ListView rows = Ui.shows(Ui.list(list, 0), 3);
		assertEquals("联华超市静安店", Ui.item(rows, 0).get("leftView1"));
	}

	@Test
	public void detailShowsTheOutletItsGuidesSalesAndBarcodes() throws Exception {
		AppDriver.loggedIn(server, "zhangsan");
		WoDeWangDianActivity outlets = AppDriver.open(WoDeWangDianActivity.class);
		ListView list = Ui.shows(Ui.list(outlets, 0), 2);
		Ui.tap(list, 0);
		WoDeWangDianXiangQingActivity detail = AppDriver.next(outlets);
		AppDriver.waitFor(() -> Ui.text(detail, R.id.xiTongName).length() > 0);
		assertEquals("联华超市徐汇店 (WD0001)", Ui.text(detail, R.id.wangDianName));
		// The detail shows its counts as text: three barcodes and one boutique record.
		assertEquals("超市|A类|是|联华超市 (XT0001)|上海华联商贸有限公司 (JXS0001)|3 条条码|1 条记录",
				String.join("|", Ui.text(detail, R.id.wangDianLeiXing), Ui.text(detail, R.id.wangDianDengJi), Ui.text(detail, R.id.daoGou),
						Ui.text(detail, R.id.xiTongName), Ui.text(detail, R.id.jingXiaoShang), Ui.text(detail, R.id.tiaoMaShuLiang),
						Ui.text(detail, R.id.jingPinShuLiang)));
		// Two guides appear as child views of this layout.
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.daoGouYUanLinearLayout)).getChildCount());
		detail.findViewById(R.id.chaKanJingPin).performClick();
		assertEquals("W1", shadowOf(detail).getNextStartedActivity().getStringExtra("wangdianId"));
		detail.findViewById(R.id.jingPinCaiJi).performClick();
		Intent boutiqueAdd = shadowOf(detail).getNextStartedActivity();
		assertEquals(JingPinAddActivity.class.getName(), boutiqueAdd.getComponent().getClassName());
		assertEquals("woDeWangDianJingPinCaiJi", boutiqueAdd.getStringExtra("flag"));
		// Only the loaded URL is checked on the WebView. The same page is then fetched directly
		// with the session id so that its content can be read.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.webViewData)).getLastLoadedUrl()
				.endsWith("/bririto/app/sale/dealer/wangdian/wangdian-sale-view.action?id=W1"));
		String page = new String(new URL("http://" + server + "/bririto/app/sale/dealer/wangdian/wangdian-sale-view.action?id=W1&JSESSIONID="
				+ Ui.session()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// The page must name a member and summarise one member sale totalling 31.40.
		assertTrue(page.contains("林小红") && page.contains("会员销售 1 笔，合计 31.40 元"));
		detail.findViewById(R.id.jinChanCaiJi).performClick();
		Intent entry = shadowOf(detail).getNextStartedActivity();
		assertEquals(JinChangTiaoMaAddActivity.class.getName(), entry.getComponent().getClassName());
		// Entry links carry outlet id W1 and a flag naming the entry path. The detail button and
		// the barcode list's add menu send different flags.
		assertEquals("W1|woDeWangDianjinChanCaiJi", entry.getStringExtra("wangdianId") + "|" + entry.getStringExtra("flag"));
		detail.findViewById(R.id.chaKanTiaoMa).performClick();
		WangDianBuLuTiaoMaActivity barcodes = AppDriver.next(detail);
		// The barcode rows are read from the list inside WangDianTiaoMaListFragment.
		ListView entered = Ui.shows(Ui.list(barcodes, WangDianTiaoMaListFragment.class), 3);
		assertEquals("缺货", Ui.item(entered, 1).get("rightView"));
		// The reason line begins with three spaces in the displayed text.
		assertEquals("   缺货原因：厂家断货", Ui.item(entered, 1).get("bottomView"));
		assertEquals("产品：百瑞混合坚果500g", Ui.text(Ui.row(entered, 2), R.id.leftView1));
		assertEquals("已退场", Ui.text(Ui.row(entered, 2), R.id.rightView));
		shadowOf(barcodes).clickMenuItem(R.id.menuAdd);
		Intent add = shadowOf(barcodes).getNextStartedActivity();
		assertEquals(JinChangTiaoMaAddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("W1|woDeWangDianJinChanTiaoMa", add.getStringExtra("wangdianId") + "|" + add.getStringExtra("flag"));
	}

	@Test
	public void editingAnOutletSavesTheNewAddressAndFix() {
		AppDriver.loggedIn(server, "zhangsan");
		WoDeWangDianXiangQingActivity detail = detail("W2");
		WoDeWangDianUpdateActivity edit = AppDriver.menu(detail, R.id.menuAdd);
		Spinner level = (Spinner) edit.findViewById(R.id.wangDianDengJi);
		AppDriver.waitFor(() -> level.getAdapter() != null && level.getAdapter().getCount() == 4);
		// Outlet W2 preselects level index 2 and city index 1, and the edit then moves the level
		// to index 1.
		assertEquals(2, level.getSelectedItemPosition());
		assertEquals(1, ((Spinner) edit.findViewById(R.id.chengShi)).getSelectedItemPosition());
		level.setSelection(1);
		Ui.type(edit, R.id.diZhi, "上海市浦东新区世纪大道2号");
		edit.findViewById(R.id.zuoBiao).performClick();
		Ui.fix(31.2411, 121.5072, "上海市浦东新区世纪大道2号");
		AppDriver.waitFor(() -> "已获取坐标".equals(Ui.text(edit, R.id.zuoBiao)));
		shadowOf(edit).clickMenuItem(R.id.menuSave);
		AppDriver.started(edit);
		assertEquals("网点修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(WoDeWangDianActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		Rec w2 = Server.store().get("wangdian", "W2");
		// The saved values are the new address, the A grade, city C3101, and longitude 121.5072
		// with latitude 31.2411. Ui.fix received these as latitude then longitude.
		assertEquals("上海市浦东新区世纪大道2号|A类|C3101|121.5072|31.2411",
				String.join("|", w2.s("address"), w2.s("level"), w2.s("cityId"), w2.s("longitude"), w2.s("latitude")));
	}

	@Test
	public void savingAnEditWithoutRelocatingKeepsTheCoordinates() {
		AppDriver.loggedIn(server, "zhangsan");
		WoDeWangDianXiangQingActivity detail = detail("W1");
		WoDeWangDianUpdateActivity edit = AppDriver.menu(detail, R.id.menuAdd);
		Spinner level = (Spinner) edit.findViewById(R.id.wangDianDengJi);
		AppDriver.waitFor(() -> level.getAdapter() != null && level.getAdapter().getCount() == 4);
		shadowOf(edit).clickMenuItem(R.id.menuSave);
		AppDriver.started(edit);
		Rec w1 = Server.store().get("wangdian", "W1");
		// With no new location supplied, W1 keeps its stored longitude 121.437 and latitude
		// 31.193.
		assertEquals("121.437|31.193", w1.s("longitude") + "|" + w1.s("latitude"));
	}

	@Test
	public void dataCollectionMovesTheOutletAndReopensItsDetail() {
		AppDriver.loggedIn(server, "zhangsan");
		WoDeWangDianXiangQingActivity detail = detail("W3");
		detail.findViewById(R.id.shuJuCaiJi).performClick();
		WangDianShuJuCaiJiActivity collect = AppDriver.next(detail);
		Ui.locate(collect, 32.0421, 118.7841, "南京市玄武区中山路3号");
		shadowOf(collect).clickMenuItem(R.id.menuSave);
		AppDriver.started(collect);
		assertEquals("数据采集成功", ShadowToast.getTextOfLatestToast());
		WoDeWangDianXiangQingActivity again = AppDriver.next(collect);
		// The reopened detail loads asynchronously and must show the address collected for W3.
		AppDriver.waitFor(() -> Ui.text(again, R.id.diZhi).length() > 0);
		assertEquals("南京市玄武区中山路3号", Ui.text(again, R.id.diZhi));
	}

	@Test
	public void outletListLoadsItsNextPageFromShowMoreUntilAllAreShown() {
		// The twenty seeded outlets and the user's two existing ones make twenty-two. The first
		// page shows twenty rows and a show-more footer.
		for (int i = 1; i <= 20; i++) {
			Rec w = new Rec();
			w.put("name", "测试网点" + i);
			w.put("address", "地址" + i);
			w.put("yws", "E1");
			Server.store().put("wangdian", w);
		}
		AppDriver.loggedIn(server, "zhangsan");
		WoDeWangDianActivity outlets = AppDriver.open(WoDeWangDianActivity.class);
		ListView list = Ui.shows(Ui.list(outlets, 0), 20);
		assertEquals("显示更多", Ui.footer(list));
		// Loading more appends the last two rows, with an existing outlet at index 21, and the
		// footer switches to the all-loaded text.
		Ui.more(list);
		Ui.shows(Ui.list(outlets, 0), 22);
		assertEquals("联华超市浦东店", Ui.item(list, 21).get("leftView1"));
		assertEquals("已加载全部", Ui.footer(list));
	}
}
