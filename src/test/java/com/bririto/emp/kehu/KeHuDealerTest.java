package com.bririto.emp.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;

import com.bririto.core.activity.BasicMapActivity;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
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
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J1 the customer menu, J2 dealers: list, detail, data collection, price list. */
@RunWith(RobolectricTestRunner.class)
public class KeHuDealerTest extends KeHuTestBase {

	@Test
	public void sideMenuOpensTheCustomerMenuWhoseRowsOpenTheLists() {
		login("zhangsan");
		MainActivity main = AppDriver.open(MainActivity.class);
		main.findViewById(R.id.keHuGuanLi).performClick();
		KeHuGuanLiActivity menu = AppDriver.next(main);
		ListView list = (ListView) menu.findViewById(android.R.id.list);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("我的经销商", text(list.getAdapter().getView(1, null, list), R.id.tongShiMainTitle));
		list.getAdapter().getView(6, null, list).findViewById(R.id.woDeTongShiMainList).performClick();
		assertEquals(KeHuTongXunLuActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		list.getAdapter().getView(1, null, list).findViewById(R.id.woDeTongShiMainList).performClick();
		assertTrue(AppDriver.next(menu) instanceof WoDeJingXiaoShangActivity);
	}

	@Test
	public void myDealersListOpensTheDetailWithContractPeopleAndMap() {
		login("zhangsan");
		WoDeJingXiaoShangActivity dealers = AppDriver.open(WoDeJingXiaoShangActivity.class);
		ListView list = rows(dealers.findViewById(R.id.listViewItemLayout), 1);
		assertEquals("上海华联商贸有限公司", row(list, 0).get("leftView1"));
		assertEquals("编号: JXS0001", row(list, 0).get("leftView2"));
		rowView(list, 0).findViewById(R.id.listLiuChengLayout).performClick();
		JingXiaoShangXiangQingActivity detail = AppDriver.next(dealers);
		AppDriver.waitFor(() -> text(detail, R.id.xiangXiDiZhi).length() > 0);
		assertEquals("上海华联商贸有限公司", text(detail, R.id.jingXiaoShang));
		assertEquals("王五", text(detail, R.id.fenQuFuZeRen));
		assertEquals("张三", text(detail, R.id.chengShiFuZeRen));
		assertEquals("500万元", text(detail, R.id.xiaoShouMuBiao));
		assertEquals("1260000元", text(detail, R.id.shiJiDaCheng));
		assertEquals("李四", text(detail, R.id.keHuZhuGuan));
		assertEquals("张三", text(detail, R.id.yeWuDaiBiao));
		detail.findViewById(R.id.diZhiDiTu).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(BasicMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("121.4365", map.getStringExtra("jingDu"));
		assertEquals("31.1880", map.getStringExtra("weiDu"));
	}

	@Test
	public void dataCollectionSendsTheFixAndPhotoAndReopensTheDetail() throws Exception {
		login("zhangsan");
		JingXiaoShangXiangQingActivity detail = AppDriver.open(JingXiaoShangXiangQingActivity.class, "id", "K2");
		AppDriver.waitFor(() -> text(detail, R.id.jingXiaoShang).length() > 0);
		detail.findViewById(R.id.shuJuCaiJi).performClick();
		JingXiaoShangShuJuCaiJiActivity collect = AppDriver.next(detail);
		shadowOf(collect).clickMenuItem(R.id.menuSave);
		assertEquals("没有定位信息，请重新定位后再提交。", ShadowToast.getTextOfLatestToast());
		locate(32.0611, 118.7980, "南京市玄武区中山路20号");
		AppDriver.waitFor(() -> "南京市玄武区中山路20号".equals(text(collect, R.id.daKaDiZhi)));
		takePhoto(collect);
		shadowOf(collect).clickMenuItem(R.id.menuSave);
		AppDriver.waitFor(() -> shadowOf(collect).peekNextStartedActivity() != null);
		assertEquals("数据采集成功", ShadowToast.getTextOfLatestToast());
		JingXiaoShangXiangQingActivity again = AppDriver.next(collect);
		assertEquals("K2", again.getIntent().getStringExtra("id"));
		AppDriver.waitFor(() -> ((TableRow) again.findViewById(R.id.imgList)).getChildCount() == 1);
		assertEquals("南京市玄武区中山路20号", text(again, R.id.xiangXiDiZhi));
		Rec k2 = Server.store().get("dealer", "K2");
		assertEquals("南京市玄武区中山路20号", k2.s("address"));
		assertEquals("118.798", k2.s("longitude"));
		assertEquals(1, k2.list("files").size());
	}

	@Test
	public void priceListShowsTheDealersPricesAndSearchesByBarcode() {
		login("zhangsan");
		JingXiaoShangXiangQingActivity detail = AppDriver.open(JingXiaoShangXiangQingActivity.class, "id", "K1");
		AppDriver.waitFor(() -> text(detail, R.id.jingXiaoShang).length() > 0);
		detail.findViewById(R.id.jiaGeChaXun).performClick();
		ChanPinJiaGeActivity prices = AppDriver.next(detail);
		LinearLayout rows = (LinearLayout) prices.findViewById(R.id.listItemLayout);
		AppDriver.waitFor(() -> rows.getChildCount() == 3);
		assertEquals("上海华联商贸有限公司", text(prices, R.id.jingXiaoShangName));
		assertEquals("92.5/箱", text(rows.getChildAt(0), R.id.gongHuoJiaZhi));
		((EditText) prices.findViewById(R.id.searchViewEV3)).setText("6900000000028");
		prices.findViewById(R.id.searchButton).performClick();
		AppDriver.waitFor(() -> rows.getChildCount() == 1);
		assertEquals("百瑞橙汁300ml", text(rows.getChildAt(0), R.id.chanPinMingCheng));
		assertEquals("70.5/箱", text(rows.getChildAt(0), R.id.gongHuoJiaXiang));
		((ViewGroup) rows.getChildAt(0)).findViewById(R.id.listItemLayout).performClick();
		Intent product = shadowOf(prices).getNextStartedActivity();
		assertEquals(ProductXiangQingActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("PR2", product.getStringExtra("productId"));
		((EditText) prices.findViewById(R.id.searchViewEV3)).setText("6900000000059");
		prices.findViewById(R.id.searchButton).performClick();
		AppDriver.waitFor(() -> rows.getChildCount() == 0);
		assertEquals(android.view.View.VISIBLE, prices.findViewById(R.id.tiShi).getVisibility());
	}
}
