package com.bririto.emp.kehu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableRow;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.activies.keHu.xiTong.JingXiaoShangXuanZeActivity;
import com.bririto.emp.activies.keHu.xiTong.WoDeXiTongActivity;
import com.bririto.emp.activies.keHu.xiTong.WoDeXiTongAddActivity;
import com.bririto.emp.activies.keHu.xiTong.WoDeXiTongUpdateActivity;
import com.bririto.emp.activies.keHu.xiTong.WoDeXiTongXiangQingActivity;
import com.bririto.emp.activies.keHu.xiTong.XiTongShuJuCaiJiActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J3 systems: add (dealer chooser, people pickers, location), detail, edit, data collection. */
@RunWith(RobolectricTestRunner.class)
public class KeHuSystemTest extends KeHuTestBase {

	/** Opens the employee picker behind the button and chooses the row showing the name. */
	private static void choosePerson(WoDeXiTongAddActivity add, int button, String name) {
		add.findViewById(button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView people = (ListView) popup.getContentView().findViewById(R.id.listInfo);
		AppDriver.waitFor(() -> people.getAdapter().getCount() == 7);
		for (int i = 0; i < 7; i++) {
			if (name.equals(text(people.getAdapter().getView(i, null, people), R.id.yuanGongName))) {
				people.performItemClick(people.getAdapter().getView(i, null, people), i, i);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	@Test
	public void addingASystemForAChosenDealerStoresItAndListsIt() {
		login("zhangsan");
		WoDeXiTongActivity systems = AppDriver.open(WoDeXiTongActivity.class);
		shadowOf(systems).clickMenuItem(R.id.menuAdd);
		JingXiaoShangXuanZeActivity chooser = AppDriver.next(systems);
		ListView dealers = rows(chooser.findViewById(R.id.listViewItemLayout), 1);
		assertEquals("华东区 上海市 上海市", row(dealers, 0).get("bottomView"));
		rowView(dealers, 0).findViewById(R.id.listLiuChengLayout).performClick();
		WoDeXiTongAddActivity add = AppDriver.next(chooser);
		Spinner type = (Spinner) add.findViewById(R.id.keHuLeiXing);
		AppDriver.waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() == 3);
		type.setSelection(2);
		((EditText) add.findViewById(R.id.xiTongName)).setText("华联便利");
		choosePerson(add, R.id.xuanZeKeHu, "李四");
		choosePerson(add, R.id.xuanZeYeWu, "张三");
		shadowOf(add).clickMenuItem(R.id.menuSave);
		assertEquals("详细地址不能为空!", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.diZhiDiTu).performClick();
		locate(31.2300, 121.4800, "上海市黄浦区南京东路1号");
		AppDriver.waitFor(() -> "上海市黄浦区南京东路1号".equals(text(add, R.id.xiangXiDiZhi)));
		add.findViewById(R.id.zuoBiao).performClick();
		locate(31.2301, 121.4801, "上海市黄浦区南京东路1号");
		AppDriver.waitFor(() -> "已获取坐标".equals(text(add, R.id.zuoBiao)));
		((EditText) add.findViewById(R.id.lianXiRen)).setText("陈经理");
		shadowOf(add).clickMenuItem(R.id.menuSave);
		AppDriver.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		assertEquals("系统添加成功", ShadowToast.getTextOfLatestToast());
		Rec s = Server.store().all("system").get(0);
		assertEquals("华联便利|K1|2|便利连锁|E2|E1|121.4801|31.2301|陈经理|上海市黄浦区南京东路1号",
				String.join("|", s.s("name"), s.s("dealerId"), s.s("kehuTypeId"), s.s("kehuType"), s.s("khs"), s.s("yws"),
						s.s("longitude"), s.s("latitude"), s.s("contactP"), s.s("address")));
		WoDeXiTongActivity list = AppDriver.next(add);
		ListView rows = rows(list.findViewById(R.id.listViewItemLayout), 2);
		assertEquals("华联便利", row(rows, 0).get("leftView1"));
	}

	@Test
	public void detailShowsTheSystemAndItsEditIsSaved() {
		login("zhangsan");
		WoDeXiTongActivity systems = AppDriver.open(WoDeXiTongActivity.class);
		ListView list = rows(systems.findViewById(R.id.listViewItemLayout), 1);
		rowView(list, 0).findViewById(R.id.listLiuChengLayout).performClick();
		WoDeXiTongXiangQingActivity detail = AppDriver.next(systems);
		AppDriver.waitFor(() -> text(detail, R.id.xiTongName).length() > 0);
		assertEquals("上海华联商贸有限公司", text(detail, R.id.jingXiaoShang));
		assertEquals("李四", text(detail, R.id.keHuZhuGuan));
		assertEquals("张三", text(detail, R.id.yeWuDaiBiao));
		assertEquals("王五", text(detail, R.id.fenQuFuZeRen));
		shadowOf(detail).clickMenuItem(R.id.menuAdd);
		WoDeXiTongUpdateActivity edit = AppDriver.next(detail);
		Spinner type = (Spinner) edit.findViewById(R.id.keHuLeiXing);
		AppDriver.waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() == 3);
		assertEquals(1, type.getSelectedItemPosition());
		assertEquals("已选择1项", text(edit, R.id.keHuZhuGuan));
		((EditText) edit.findViewById(R.id.xiangXiDiZhi)).setText("上海市浦东新区张杨路501号");
		((EditText) edit.findViewById(R.id.shouJi)).setText("13911112222");
		shadowOf(edit).clickMenuItem(R.id.menuSave);
		AppDriver.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
		assertEquals("系统修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("S1", shadowOf(edit).getNextStartedActivity().getStringExtra("id"));
		Rec s1 = Server.store().get("system", "S1");
		assertEquals("联华超市|上海市浦东新区张杨路501号|1|E2|E1|121.527|13911112222",
				String.join("|", s1.s("name"), s1.s("address"), s1.s("kehuTypeId"), s1.s("khs"), s1.s("yws"), s1.s("longitude"), s1.s("mobileTel")));
	}

	@Test
	public void dataCollectionAddsThePhotoTheDetailThenShows() throws Exception {
		login("zhangsan");
		WoDeXiTongXiangQingActivity detail = AppDriver.open(WoDeXiTongXiangQingActivity.class, "id", "S1");
		AppDriver.waitFor(() -> text(detail, R.id.xiTongName).length() > 0);
		detail.findViewById(R.id.shuJuCaiJi).performClick();
		XiTongShuJuCaiJiActivity collect = AppDriver.next(detail);
		locate(31.2291, 121.5271, "上海市浦东新区张杨路500号");
		AppDriver.waitFor(() -> "上海市浦东新区张杨路500号".equals(text(collect, R.id.daKaDiZhi)));
		takePhoto(collect);
		shadowOf(collect).clickMenuItem(R.id.menuSave);
		AppDriver.waitFor(() -> shadowOf(collect).peekNextStartedActivity() != null);
		assertEquals("数据采集成功", ShadowToast.getTextOfLatestToast());
		assertEquals("121.5271", Server.store().get("system", "S1").s("longitude"));
		WoDeXiTongXiangQingActivity again = AppDriver.next(collect);
		TableRow photos = (TableRow) again.findViewById(R.id.imgList);
		AppDriver.waitFor(() -> photos.getChildCount() == 1);
		assertEquals("上海市浦东新区张杨路500号", text(again, R.id.xiangXiDiZhi));
	}
}
