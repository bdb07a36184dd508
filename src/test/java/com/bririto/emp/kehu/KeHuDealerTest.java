/*
 * Exercises the customer menu and the dealer screens against the test server, logging in before
 * each test. The menu test counts the rows and checks that two of them launch different screens.
 * The dealer tests go from list to detail, then from the detail to the map, data collection or the
 * price list. Detail and price screens fill asynchronously, so the tests poll a field with waitFor
 * before reading it. Data collection and price searches are also checked against what the server
 * store holds or returns afterwards.
 */
package com.bririto.emp.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;

import com.bririto.core.activity.BasicMapActivity;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.MainActivity;
import com.bririto.emp.activies.keHu.KeHuGuanLiActivity;
import com.bririto.emp.activies.keHu.jingXiaoShang.ChanPinJiaGeActivity;
import com.bririto.emp.activies.keHu.jingXiaoShang.JingXiaoShangShuJuCaiJiActivity;
import com.bririto.emp.activies.keHu.jingXiaoShang.JingXiaoShangXiangQingActivity;
import com.bririto.emp.activies.keHu.jingXiaoShang.WoDeJingXiaoShangActivity;
import com.bririto.emp.activies.keHu.tongXunLu.KeHuTongXunLuActivity;
import com.bririto.emp.activies.zongHe.chanPin.ProductXiangQingActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The customer menu, and dealers: list, detail, data collection, price list. */
public class KeHuDealerTest extends ServerTestBase {

	@Test
	public void sideMenuOpensTheCustomerMenuWhoseRowsOpenTheLists() {
		AppDriver.loggedIn(server, "zhangsan");
		MainActivity main = AppDriver.open(MainActivity.class);
		main.findViewById(R.id.keHuGuanLi).performClick();
		KeHuGuanLiActivity menu = AppDriver.next(main);
		ListView list = (ListView) menu.findViewById(android.R.id.list);
		// The menu has seven rows. Index 1 opens the dealer list and index 6 opens the contacts
		// list, and they are checked in the opposite order.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("我的经销商", Ui.text(Ui.row(list, 1), R.id.tongShiMainTitle));
		Ui.tap(list, 6);
		// Only the target class name is checked here because the contacts screen is not driven
		// further. The tap on index 1 is then checked as a started activity instance.
		assertEquals(KeHuTongXunLuActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		Ui.tap(list, 1);
		assertTrue(AppDriver.next(menu) instanceof WoDeJingXiaoShangActivity);
	}

	@Test
	public void myDealersListOpensTheDetailWithContractPeopleAndMap() {
		AppDriver.loggedIn(server, "zhangsan");
		WoDeJingXiaoShangActivity dealers = AppDriver.open(WoDeJingXiaoShangActivity.class);
		ListView list = Ui.shows(Ui.list(dealers, 0), 1);
		assertEquals("上海华联商贸有限公司", Ui.item(list, 0).get("leftView1"));
		assertEquals("编号: JXS0001", Ui.item(list, 0).get("leftView2"));
		Ui.tap(list, 0);
		JingXiaoShangXiangQingActivity detail = AppDriver.next(dealers);
		// Waiting until the address is non-empty gives the asynchronous load time to fill the
		// labels read below.
		AppDriver.waitFor(() -> Ui.text(detail, R.id.xiangXiDiZhi).length() > 0);
		assertEquals("上海华联商贸有限公司", Ui.text(detail, R.id.jingXiaoShang));
		assertEquals("王五", Ui.text(detail, R.id.fenQuFuZeRen));
		assertEquals("张三", Ui.text(detail, R.id.chengShiFuZeRen));
		assertEquals("500万元", Ui.text(detail, R.id.xiaoShouMuBiao));
		assertEquals("1260000元", Ui.text(detail, R.id.shiJiDaCheng));
		assertEquals("李四", Ui.text(detail, R.id.keHuZhuGuan));
		assertEquals("张三", Ui.text(detail, R.id.yeWuDaiBiao));
		// The map intent carries coordinates as strings with four decimals and keeps trailing
		// zeros, for example latitude 31.1880.
		detail.findViewById(R.id.diZhiDiTu).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(BasicMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("121.4365", map.getStringExtra("jingDu"));
		assertEquals("31.1880", map.getStringExtra("weiDu"));
	}

	@Test
	public void dataCollectionSendsTheFixAndPhotoAndReopensTheDetail() throws Exception {
		AppDriver.loggedIn(server, "zhangsan");
		JingXiaoShangXiangQingActivity detail = AppDriver.open(JingXiaoShangXiangQingActivity.class, "id", "K2");
		AppDriver.waitFor(() -> Ui.text(detail, R.id.jingXiaoShang).length() > 0);
		detail.findViewById(R.id.shuJuCaiJi).performClick();
		JingXiaoShangShuJuCaiJiActivity collect = AppDriver.next(detail);
		// Saving before any location is given is refused with a toast, so the screen stays open
		// for the location and photo supplied next.
		shadowOf(collect).clickMenuItem(R.id.menuSave);
		assertEquals("没有定位信息，请重新定位后再提交。", ShadowToast.getTextOfLatestToast());
		// Latitude is passed before longitude. The stored longitude later reads 118.798, so the
		// trailing zero of 118.7980 does not survive the save.
		Ui.locate(collect, 32.0611, 118.7980, "南京市玄武区中山路20号");
		Ui.photo(collect);
		shadowOf(collect).clickMenuItem(R.id.menuSave);
		AppDriver.started(collect);
		assertEquals("数据采集成功", ShadowToast.getTextOfLatestToast());
		// A successful save reopens the detail for the same dealer, K2, which must then show one
		// photo and the new address.
		JingXiaoShangXiangQingActivity again = AppDriver.next(collect);
		assertEquals("K2", again.getIntent().getStringExtra("id"));
		AppDriver.waitFor(() -> ((TableRow) again.findViewById(R.id.imgList)).getChildCount() == 1);
		assertEquals("南京市玄武区中山路20号", Ui.text(again, R.id.xiangXiDiZhi));
		// The store is read directly to confirm that the upload persisted: the new address, the
		// longitude and exactly one file.
		Rec k2 = Server.store().get("dealer", "K2");
		assertEquals("南京市玄武区中山路20号", k2.s("address"));
		assertEquals("118.798", k2.s("longitude"));
		assertEquals(1, k2.list("files").size());
	}

	@Test
	public void priceListShowsTheDealersPricesAndSearchesByBarcode() {
		AppDriver.loggedIn(server, "zhangsan");
		JingXiaoShangXiangQingActivity detail = AppDriver.open(JingXiaoShangXiangQingActivity.class, "id", "K1");
		AppDriver.waitFor(() -> Ui.text(detail, R.id.jingXiaoShang).length() > 0);
		detail.findViewById(R.id.jiaGeChaXun).performClick();
		ChanPinJiaGeActivity prices = AppDriver.next(detail);
		LinearLayout rows = (LinearLayout) prices.findViewById(R.id.listItemLayout);
		// Dealer K1 has three priced products before any search is made.
		AppDriver.waitFor(() -> rows.getChildCount() == 3);
		assertEquals("上海华联商贸有限公司", Ui.text(prices, R.id.jingXiaoShangName));
		assertEquals("92.5/箱", Ui.text(rows.getChildAt(0), R.id.gongHuoJiaZhi));
		// A barcode search narrows the list to a single product whose case price differs from the
		// first row's.
		Ui.type(prices, R.id.searchViewEV3, "6900000000028");
		prices.findViewById(R.id.searchButton).performClick();
		AppDriver.waitFor(() -> rows.getChildCount() == 1);
		assertEquals("百瑞橙汁300ml", Ui.text(rows.getChildAt(0), R.id.chanPinMingCheng));
		assertEquals("70.5/箱", Ui.text(rows.getChildAt(0), R.id.gongHuoJiaXiang));
		((ViewGroup) rows.getChildAt(0)).findViewById(R.id.listItemLayout).performClick();
		Intent product = shadowOf(prices).getNextStartedActivity();
		assertEquals(ProductXiangQingActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("PR2", product.getStringExtra("productId"));
		// A barcode with no match empties the list and makes the hint view visible instead.
		Ui.type(prices, R.id.searchViewEV3, "6900000000059");
		prices.findViewById(R.id.searchButton).performClick();
		AppDriver.waitFor(() -> rows.getChildCount() == 0);
		assertEquals(android.view.View.VISIBLE, prices.findViewById(R.id.tiShi).getVisibility());
	}
}
