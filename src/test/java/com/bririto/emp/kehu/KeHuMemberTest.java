package com.bririto.emp.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.activies.keHu.huiYuan.HuiYuanXiangQingActivity;
import com.bririto.emp.activies.keHu.huiYuan.JiFenGuanLiActivity;
import com.bririto.emp.activies.keHu.huiYuan.WoDeHuiYuanActivity;
import com.bririto.emp.activies.keHu.huiYuan.WoDeHuiYuanAddActivity;
import com.bririto.emp.activies.keHu.huiYuan.WoDeHuiYuanUpdateActivity;
import com.bririto.emp.activies.keHu.huiYuan.XiaoShouJiLuActivity;
import com.bririto.emp.activies.keHu.huiYuan.XiaoShouJiLuXiangQingActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J5 members: search, add, detail, edit, points history, sales records. */
@RunWith(RobolectricTestRunner.class)
public class KeHuMemberTest extends KeHuTestBase {

	private HuiYuanXiangQingActivity memberDetail() {
		WoDeHuiYuanActivity members = AppDriver.open(WoDeHuiYuanActivity.class);
		ListView list = rows(members.findViewById(R.id.listViewItemLayout), 2);
		rowView(list, 0).findViewById(R.id.listLiuChengLayout).performClick();
		HuiYuanXiangQingActivity detail = AppDriver.next(members);
		AppDriver.waitFor(() -> text(detail, R.id.fuZeRen).length() > 0);
		return detail;
	}

	@Test
	public void membersOfMyTeamAreSearchedByNameResponsiblePersonAndCardDate() {
		login("lisi");
		WoDeHuiYuanActivity members = AppDriver.open(WoDeHuiYuanActivity.class);
		ListView list = rows(members.findViewById(R.id.listViewItemLayout), 3);
		assertEquals("林小红 (VIP0001)|积分 : 120|13600000001|所属网点: 联华超市徐汇店", String.join("|", (String) row(list, 0).get("leftView1"),
				(String) row(list, 0).get("leftView2"), (String) row(list, 0).get("rightView"), (String) row(list, 0).get("bottomView")));
		((EditText) members.findViewById(R.id.searchViewEV1)).setText("黄");
		members.findViewById(R.id.searchButton).performClick();
		rows(members.findViewById(R.id.listViewItemLayout), 1);
		assertEquals("黄大明 (VIP0002)", row(list, 0).get("leftView1"));
		members.findViewById(R.id.cleanButton).performClick();
		members.findViewById(R.id.layoutLink1).performClick();
		pick(members, 0);
		assertEquals("张三", text(members, R.id.searchViewInfoTV1));
		((EditText) members.findViewById(R.id.kaiShiShiJian)).setText("2014-06-01");
		members.findViewById(R.id.searchButton).performClick();
		rows(members.findViewById(R.id.listViewItemLayout), 1);
		assertEquals("黄大明 (VIP0002)", row(list, 0).get("leftView1"));
	}

	@Test
	public void addingAMemberAtAChosenOutletStoresItWithPhotoAndAvatar() throws Exception {
		login("zhangsan");
		WoDeHuiYuanActivity members = AppDriver.open(WoDeHuiYuanActivity.class);
		shadowOf(members).clickMenuItem(R.id.menuAdd);
		WoDeHuiYuanAddActivity add = AppDriver.next(members);
		assertEquals("张三", text(add, R.id.fuZeRen));
		((EditText) add.findViewById(R.id.xingMing)).setText("何小梅");
		((EditText) add.findViewById(R.id.shouJiHao)).setText("13600000001");
		add.findViewById(R.id.xingBie_Laout).performClick();
		sheet("女");
		add.findViewById(R.id.wangDian).performClick();
		pick(add, 1);
		assertEquals("联华超市浦东店", text(add, R.id.wangDian));
		AppDriver.waitFor(() -> "联华超市".equals(text(add, R.id.lianSuoMingChen)));
		assertEquals("超市", text(add, R.id.leiXing));
		takePhoto(add);
		add.findViewById(R.id.touXiang).performClick();
		sheet("拍照");
		answerWithPicture(add);
		answerWithPicture(add);
		shadowOf(add).clickMenuItem(R.id.menuSave);
		AppDriver.waitFor(() -> "手机号13600000001已是会员".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(add).peekNextStartedActivity());
		((EditText) add.findViewById(R.id.shouJiHao)).setText("13600000009");
		shadowOf(add).clickMenuItem(R.id.menuSave);
		AppDriver.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		assertEquals("会员添加成功", ShadowToast.getTextOfLatestToast());
		Rec m = Server.store().all("member").get(0);
		assertEquals("何小梅|1|13600000009|W2|E1|0", String.join("|", m.s("xingMing"), m.s("xingBie"), m.s("shouJiHao"),
				m.s("suoShuWangDianId"), m.s("yeWuFuZeRenId"), m.s("jiFen")));
		assertEquals(1, m.list("files").size());
		assertEquals(m.list("file").get(0).s("url"), m.s("zhaoPian"));
		WoDeHuiYuanActivity list = AppDriver.next(add);
		ListView rows = rows(list.findViewById(R.id.listViewItemLayout), 3);
		assertEquals("何小梅 (" + m.s("kaHao") + ")", row(rows, 0).get("leftView1"));
		assertEquals(m.s("zhaoPian"), row(rows, 0).get("image"));
	}

	@Test
	public void memberDetailShowsTotalsAndItsEditIsSaved() {
		login("zhangsan");
		HuiYuanXiangQingActivity detail = memberDetail();
		assertEquals("林小红 (VIP0001)|女|联华超市徐汇店|超市|联华超市|120 分|销量: 4\t\t销售总额: 76.40 元",
				String.join("|", text(detail, R.id.xingMing), text(detail, R.id.xingBie), text(detail, R.id.wangDian),
						text(detail, R.id.leiXing), text(detail, R.id.lianSuoMingChen), text(detail, R.id.huiYuanJiFen),
						text(detail, R.id.xiaoShouJiLu)));
		shadowOf(detail).clickMenuItem(R.id.menuAdd);
		WoDeHuiYuanUpdateActivity edit = AppDriver.next(detail);
		AppDriver.waitFor(() -> text(edit, R.id.xingMing).length() > 0 && "超市".equals(text(edit, R.id.leiXing)));
		assertEquals("联华超市", text(edit, R.id.lianSuoMingChen));
		assertEquals("张三", text(edit, R.id.fuZeRen));
		((EditText) edit.findViewById(R.id.beiZhu)).setText("常购果汁");
		((EditText) edit.findViewById(R.id.shouJiHao)).setText("13600000011");
		shadowOf(edit).clickMenuItem(R.id.menuSave);
		AppDriver.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
		assertEquals("会员修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("M1", shadowOf(edit).getNextStartedActivity().getStringExtra("id"));
		Rec m1 = Server.store().get("member", "M1");
		assertEquals("常购果汁|13600000011|W1|E1|1", String.join("|", m1.s("beiZhu"), m1.s("shouJiHao"), m1.s("suoShuWangDianId"),
				m1.s("yeWuFuZeRenId"), m1.s("xingBie")));
	}

	@Test
	public void editDeletesAPhotoTheMemberAlreadyHas() {
		Rec photo = new Rec();
		photo.put("id", "F9");
		photo.put("fileName", "shop.jpg");
		photo.put("url", "/upload/F9.jpg");
		Server.store().get("member", "M2").list("files").add(photo);
		login("zhangsan");
		WoDeHuiYuanUpdateActivity edit = AppDriver.open(WoDeHuiYuanUpdateActivity.class, "id", "M2");
		AppDriver.waitFor(() -> edit.findViewById(R.id.imgList) != null && ((ViewGroup) edit.findViewById(R.id.imgList)).getChildCount() == 1);
		((ViewGroup) ((ViewGroup) edit.findViewById(R.id.imgList)).getChildAt(0)).getChildAt(0).performClick();
		Intent viewer = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(viewer, Activity.RESULT_OK, new Intent().putExtra("extra_image", 0));
		AppDriver.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Server.store().get("member", "M2").list("files").size());
		assertEquals(0, ((ViewGroup) edit.findViewById(R.id.imgList)).getChildCount());
	}

	@Test
	public void pointsHistoryIsListedAndSearchedByReason() {
		login("zhangsan");
		HuiYuanXiangQingActivity detail = memberDetail();
		detail.findViewById(R.id.huiYuanJiFen_Layout).performClick();
		JiFenGuanLiActivity points = AppDriver.next(detail);
		ListView list = rows(points.findViewById(R.id.listViewItemLayout), 2);
		assertEquals("2014-06-10", row(list, 0).get("leftView1"));
		assertEquals("期初积分 : 100\t\t交易积分 : 20\n积分余额 : 120", row(list, 0).get("leftView2"));
		((EditText) points.findViewById(R.id.searchViewEV1)).setText("开卡");
		points.findViewById(R.id.searchButton).performClick();
		rows(points.findViewById(R.id.listViewItemLayout), 1);
		assertEquals("开卡赠送", row(list, 0).get("bottomView"));
	}

	@Test
	public void salesRecordsAreFilteredByStateAndOpenTheirProducts() {
		login("zhangsan");
		HuiYuanXiangQingActivity detail = memberDetail();
		detail.findViewById(R.id.xiaoShouJiLu_Layout).performClick();
		XiaoShouJiLuActivity sales = AppDriver.next(detail);
		ListView list = rows(sales.findViewById(R.id.listViewItemLayout), 2);
		((RadioButton) sales.findViewById(R.id.weiShenHe)).setChecked(true);
		sales.findViewById(R.id.searchButton).performClick();
		rows(sales.findViewById(R.id.listViewItemLayout), 1);
		assertEquals("未审核|所属网点 : 联华超市浦东店|销售金额 : 45.00", String.join("|", (String) row(list, 0).get("rightView"),
				(String) row(list, 0).get("leftView1"), (String) row(list, 0).get("bottomView")));
		((RadioButton) sales.findViewById(R.id.tongGuo)).setChecked(true);
		sales.findViewById(R.id.searchButton).performClick();
		AppDriver.waitFor(() -> adapter(list).getCount() == 1 && "审核通过".equals(row(list, 0).get("rightView")));
		rowView(list, 0).findViewById(R.id.listLiuChengLayout).performClick();
		XiaoShouJiLuXiangQingActivity record = AppDriver.next(sales);
		LinearLayout products = (LinearLayout) record.findViewById(R.id.chanPin_Layout);
		AppDriver.waitFor(() -> products.getChildCount() == 2);
		assertEquals("联华超市徐汇店|通过|31.40", String.join("|", text(record, R.id.wangDian), text(record, R.id.State), text(record, R.id.zongE)));
		assertEquals("百瑞橙汁1L|2 (瓶)|21.60", String.join("|", text(products.getChildAt(1), R.id.leftView1),
				text(products.getChildAt(1), R.id.leftView2), text(products.getChildAt(1), R.id.bottomView)));
	}
}
