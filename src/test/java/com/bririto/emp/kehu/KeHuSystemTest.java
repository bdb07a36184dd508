/*
 * Covers the system screens against the test server: adding a system after choosing its dealer,
 * the detail and its edit, and data collection with a photo. Adding needs a customer manager and a
 * salesperson chosen from popup lists through choosePerson, an address taken from a map location,
 * and a separate coordinate reading. Saves are confirmed by toast text and by reading records back
 * from the server store.
 */
package com.bririto.emp.kehu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableRow;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.keHu.xiTong.JingXiaoShangXuanZeActivity;
import com.bririto.emp.activies.keHu.xiTong.WoDeXiTongActivity;
import com.bririto.emp.activies.keHu.xiTong.WoDeXiTongAddActivity;
import com.bririto.emp.activies.keHu.xiTong.WoDeXiTongUpdateActivity;
import com.bririto.emp.activies.keHu.xiTong.WoDeXiTongXiangQingActivity;
import com.bririto.emp.activies.keHu.xiTong.XiTongShuJuCaiJiActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Systems: add (dealer chooser, people pickers, location), detail, edit, data collection. */
public class KeHuSystemTest extends ServerTestBase {

	/** Opens the employee picker behind the button and chooses the row showing the name. */
	private static void choosePerson(WoDeXiTongAddActivity add, int button, String name) {
		add.findViewById(button).performClick();
		// The popup's employee list loads asynchronously, and the wait expects seven employees in
		// it.
		PopupWindow popup = Ui.popup();
		ListView people = (ListView) popup.getContentView().findViewById(R.id.listInfo);
		AppDriver.waitFor(() -> people.getAdapter().getCount() == 7);
		// Rows are matched by the displayed name rather than by a fixed index. If no row matches,
		// the test fails with the missing name.
		for (int i = 0; i < 7; i++) {
			if (name.equals(Ui.text(Ui.row(people, i), R.id.yuanGongName))) {
				// The item click passes the matching row view, using the index as both the
				// position and the id.
				people.performItemClick(Ui.row(people, i), i, i);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	@Test
	public void addingASystemForAChosenDealerStoresItAndListsIt() {
		AppDriver.loggedIn(server, "zhangsan");
		WoDeXiTongActivity systems = AppDriver.open(WoDeXiTongActivity.class);
		JingXiaoShangXuanZeActivity chooser = AppDriver.menu(systems, R.id.menuAdd);
		ListView dealers = Ui.shows(Ui.list(chooser, 0), 1);
		// The dealer's bottom line joins three place names with spaces.
		assertEquals("华东区 上海市 上海市", Ui.item(dealers, 0).get("bottomView"));
		Ui.tap(dealers, 0);
		WoDeXiTongAddActivity add = AppDriver.next(chooser);
		Spinner type = (Spinner) add.findViewById(R.id.keHuLeiXing);
		AppDriver.waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() == 3);
		// Option index 2 of three is stored as type id 2 together with its label, as asserted
		// after saving.
		type.setSelection(2);
		Ui.type(add, R.id.xiTongName, "华联便利");
		choosePerson(add, R.id.xuanZeKeHu, "李四");
		choosePerson(add, R.id.xuanZeYeWu, "张三");
		shadowOf(add).clickMenuItem(R.id.menuSave);
		// The first save has no detailed address and is refused.
		assertEquals("详细地址不能为空!", ShadowToast.getTextOfLatestToast());
		// The map button fills the detailed address from its location. The coordinate button then
		// takes a second, slightly different location, and the stored 121.4801 and 31.2301 come
		// from that second one.
		add.findViewById(R.id.diZhiDiTu).performClick();
		Ui.fix(31.2300, 121.4800, "上海市黄浦区南京东路1号");
		AppDriver.waitFor(() -> "上海市黄浦区南京东路1号".equals(Ui.text(add, R.id.xiangXiDiZhi)));
		add.findViewById(R.id.zuoBiao).performClick();
		Ui.fix(31.2301, 121.4801, "上海市黄浦区南京东路1号");
		AppDriver.waitFor(() -> "已获取坐标".equals(Ui.text(add, R.id.zuoBiao)));
		Ui.type(add, R.id.lianXiRen, "陈经理");
		shadowOf(add).clickMenuItem(R.id.menuSave);
		AppDriver.started(add);
		assertEquals("系统添加成功", ShadowToast.getTextOfLatestToast());
		Rec s = Server.store().all("system").get(0);
		// The two picker choices are stored as customer manager E2 and salesperson E1.
		assertEquals("华联便利|K1|2|便利连锁|E2|E1|121.4801|31.2301|陈经理|上海市黄浦区南京东路1号",
				String.join("|", s.s("name"), s.s("dealerId"), s.s("kehuTypeId"), s.s("kehuType"), s.s("khs"), s.s("yws"),
						s.s("longitude"), s.s("latitude"), s.s("contactP"), s.s("address")));
		WoDeXiTongActivity list = AppDriver.next(add);
		ListView rows = Ui.shows(Ui.list(list, 0), 2);
		assertEquals("华联便利", Ui.item(rows, 0).get("leftView1"));
	}

	@Test
	public void detailShowsTheSystemAndItsEditIsSaved() {
		AppDriver.loggedIn(server, "zhangsan");
		WoDeXiTongActivity systems = AppDriver.open(WoDeXiTongActivity.class);
		ListView list = Ui.shows(Ui.list(systems, 0), 1);
		Ui.tap(list, 0);
		WoDeXiTongXiangQingActivity detail = AppDriver.next(systems);
		AppDriver.waitFor(() -> Ui.text(detail, R.id.xiTongName).length() > 0);
		assertEquals("上海华联商贸有限公司", Ui.text(detail, R.id.jingXiaoShang));
		assertEquals("李四", Ui.text(detail, R.id.keHuZhuGuan));
		assertEquals("张三", Ui.text(detail, R.id.yeWuDaiBiao));
		assertEquals("王五", Ui.text(detail, R.id.fenQuFuZeRen));
		WoDeXiTongUpdateActivity edit = AppDriver.menu(detail, R.id.menuAdd);
		Spinner type = (Spinner) edit.findViewById(R.id.keHuLeiXing);
		AppDriver.waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() == 3);
		assertEquals(1, type.getSelectedItemPosition());
		// System S1 preselects type index 1 and shows its single chosen manager as a count.
		assertEquals("已选择1项", Ui.text(edit, R.id.keHuZhuGuan));
		Ui.type(edit, R.id.xiangXiDiZhi, "上海市浦东新区张杨路501号");
		Ui.type(edit, R.id.shouJi, "13911112222");
		shadowOf(edit).clickMenuItem(R.id.menuSave);
		AppDriver.started(edit);
		assertEquals("系统修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("S1", shadowOf(edit).getNextStartedActivity().getStringExtra("id"));
		Rec s1 = Server.store().get("system", "S1");
		// The edit saves the new address and mobile number while keeping type id 1, both people
		// and longitude 121.527.
		assertEquals("联华超市|上海市浦东新区张杨路501号|1|E2|E1|121.527|13911112222",
				String.join("|", s1.s("name"), s1.s("address"), s1.s("kehuTypeId"), s1.s("khs"), s1.s("yws"), s1.s("longitude"), s1.s("mobileTel")));
	}

	@Test
	public void dataCollectionAddsThePhotoTheDetailThenShows() throws Exception {
		AppDriver.loggedIn(server, "zhangsan");
		WoDeXiTongXiangQingActivity detail = AppDriver.open(WoDeXiTongXiangQingActivity.class, "id", "S1");
		AppDriver.waitFor(() -> Ui.text(detail, R.id.xiTongName).length() > 0);
		detail.findViewById(R.id.shuJuCaiJi).performClick();
		XiTongShuJuCaiJiActivity collect = AppDriver.next(detail);
		Ui.locate(collect, 31.2291, 121.5271, "上海市浦东新区张杨路500号");
		Ui.photo(collect);
		shadowOf(collect).clickMenuItem(R.id.menuSave);
		AppDriver.started(collect);
		assertEquals("数据采集成功", ShadowToast.getTextOfLatestToast());
		// The collected location replaces S1's longitude, which now reads 121.5271.
		assertEquals("121.5271", Server.store().get("system", "S1").s("longitude"));
		WoDeXiTongXiangQingActivity again = AppDriver.next(collect);
		TableRow photos = (TableRow) again.findViewById(R.id.imgList);
		// The reopened detail loads asynchronously. It must show one photo and the collected
		// address.
		AppDriver.waitFor(() -> photos.getChildCount() == 1);
		assertEquals("上海市浦东新区张杨路500号", Ui.text(again, R.id.xiangXiDiZhi));
	}
}
