/*
 * Covers the member screens against the test server: the list with its search filters, adding a
 * member, the detail with totals, editing, deleting an existing photo, points history and sales
 * records. Two helpers keep the flows short. pick completes a picker screen that was started for a
 * result and returns its choice to the caller, and memberDetail walks from the member list into
 * the first member's detail. Most tests log in as one user, while the search test uses another
 * user who sees three members. Saves are checked both by toast text and by reading the server
 * store.
 */
package com.bririto.emp.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.common.CommonSingleSearchActivity;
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
import org.robolectric.shadows.ShadowToast;

/** Members: search, add, detail, edit, points history, sales records. */
public class KeHuMemberTest extends ServerTestBase {

	/** Opens the picker the screen started for a result, picks its row and hands the choice back. */
	private static void pick(Activity from, int row) {
		// The caller's click must already have started the picker; next resolves the picker from
		// the activity that started it.
		CommonSingleSearchActivity picker = AppDriver.next(from);
		ListView list = Ui.list(picker, 0);
		// Rows load asynchronously, so the wait requires more rows than the requested index before
		// the lookup below. For row 1, at least two rows must exist.
		AppDriver.waitFor(() -> Ui.texts(list).size() > row);
		// The click targets the inner view with this id inside the row rather than performing an
		// item click on the list.
		Ui.row(list, row).findViewById(R.id.yuanGongMainList).performClick();
		// Hands the picker's result back to the starting screen, which then shows the chosen
		// value, as the callers assert.
		Ui.returnResult(from, picker);
	}

	private HuiYuanXiangQingActivity memberDetail() {
		WoDeHuiYuanActivity members = AppDriver.open(WoDeHuiYuanActivity.class);
		// This login has two members, and the first row is opened.
		ListView list = Ui.shows(Ui.list(members, 0), 2);
		Ui.tap(list, 0);
		HuiYuanXiangQingActivity detail = AppDriver.next(members);
		// Waiting for the responsible-person field gives callers a loaded detail to read from.
		AppDriver.waitFor(() -> Ui.text(detail, R.id.fuZeRen).length() > 0);
		return detail;
	}

	@Test
	public void membersOfMyTeamAreSearchedByNameResponsiblePersonAndCardDate() {
		AppDriver.loggedIn(server, "lisi");
		WoDeHuiYuanActivity members = AppDriver.open(WoDeHuiYuanActivity.class);
		// This login sees three members, and the first row joins name with card number, points,
		// phone and outlet.
		ListView list = Ui.shows(Ui.list(members, 0), 3);
		assertEquals("林小红 (VIP0001)|积分 : 120|13600000001|所属网点: 联华超市徐汇店", String.join("|", (String) Ui.item(list, 0).get("leftView1"),
				(String) Ui.item(list, 0).get("leftView2"), (String) Ui.item(list, 0).get("rightView"), (String) Ui.item(list, 0).get("bottomView")));
		// A one-character name search narrows the list to a single member.
		Ui.type(members, R.id.searchViewEV1, "黄");
		members.findViewById(R.id.searchButton).performClick();
		Ui.shows(Ui.list(members, 0), 1);
		assertEquals("黄大明 (VIP0002)", Ui.item(list, 0).get("leftView1"));
		// Clearing drops the name filter, so the next search combines only the picked responsible
		// person and the start date.
		members.findViewById(R.id.cleanButton).performClick();
		members.findViewById(R.id.layoutLink1).performClick();
		pick(members, 0);
		assertEquals("张三", Ui.text(members, R.id.searchViewInfoTV1));
		// With the responsible person picked from row 0 and this start date, only the second
		// member remains.
		Ui.type(members, R.id.kaiShiShiJian, "2014-06-01");
		members.findViewById(R.id.searchButton).performClick();
		Ui.shows(Ui.list(members, 0), 1);
		assertEquals("黄大明 (VIP0002)", Ui.item(list, 0).get("leftView1"));
	}

	@Test
	public void addingAMemberAtAChosenOutletStoresItWithPhotoAndAvatar() throws Exception {
		AppDriver.loggedIn(server, "zhangsan");
		WoDeHuiYuanActivity members = AppDriver.open(WoDeHuiYuanActivity.class);
		WoDeHuiYuanAddActivity add = AppDriver.menu(members, R.id.menuAdd);
		// The add form pre-fills the responsible person with the logged-in user.
		assertEquals("张三", Ui.text(add, R.id.fuZeRen));
		Ui.type(add, R.id.xingMing, "何小梅");
		Ui.type(add, R.id.shouJiHao, "13600000001");
		add.findViewById(R.id.xingBie_Laout).performClick();
		Ui.sheet("女");
		add.findViewById(R.id.wangDian).performClick();
		// Picking row 1 fills the outlet name at once, while its chain and type arrive later,
		// hence the wait on the chain name.
		pick(add, 1);
		assertEquals("联华超市浦东店", Ui.text(add, R.id.wangDian));
		AppDriver.waitFor(() -> "联华超市".equals(Ui.text(add, R.id.lianSuoMingChen)));
		assertEquals("超市", Ui.text(add, R.id.leiXing));
		Ui.photo(add);
		Ui.photo(add, R.id.touXiang);
		Ui.camera(add);
		// The first save uses a phone number that already belongs to a member. The server refuses
		// it with a toast, and no screen is started.
		shadowOf(add).clickMenuItem(R.id.menuSave);
		Ui.toast("手机号13600000001已是会员");
		assertNull(shadowOf(add).peekNextStartedActivity());
		// Switching to an unused number lets the same form save without re-entering anything else.
		Ui.type(add, R.id.shouJiHao, "13600000009");
		shadowOf(add).clickMenuItem(R.id.menuSave);
		AppDriver.started(add);
		assertEquals("会员添加成功", ShadowToast.getTextOfLatestToast());
		Rec m = Server.store().all("member").get(0);
		// The first stored member shows the chosen gender as code 1. Row 1 of the picker becomes
		// outlet W2, the login becomes responsible person E1, and points start at 0.
		assertEquals("何小梅|1|13600000009|W2|E1|0", String.join("|", m.s("xingMing"), m.s("xingBie"), m.s("shouJiHao"),
				m.s("suoShuWangDianId"), m.s("yeWuFuZeRenId"), m.s("jiFen")));
		assertEquals(1, m.list("files").size());
		assertEquals(m.list("file").get(0).s("url"), m.s("zhaoPian"));
		// After saving, the list reopens with three members, and the new one comes first with its
		// generated card number and photo.
		WoDeHuiYuanActivity list = AppDriver.next(add);
		ListView rows = Ui.shows(Ui.list(list, 0), 3);
		assertEquals("何小梅 (" + m.s("kaHao") + ")", Ui.item(rows, 0).get("leftView1"));
		assertEquals(m.s("zhaoPian"), Ui.item(rows, 0).get("image"));
	}

	@Test
	public void memberDetailShowsTotalsAndItsEditIsSaved() {
		AppDriver.loggedIn(server, "zhangsan");
		HuiYuanXiangQingActivity detail = memberDetail();
		// The sales line joins the count and the total, here 4 and 76.40 with two decimals,
		// separated by two tab characters.
		assertEquals("林小红 (VIP0001)|女|联华超市徐汇店|超市|联华超市|120 分|销量: 4\t\t销售总额: 76.40 元",
				String.join("|", Ui.text(detail, R.id.xingMing), Ui.text(detail, R.id.xingBie), Ui.text(detail, R.id.wangDian),
						Ui.text(detail, R.id.leiXing), Ui.text(detail, R.id.lianSuoMingChen), Ui.text(detail, R.id.huiYuanJiFen),
						Ui.text(detail, R.id.xiaoShouJiLu)));
		// The edit screen is reached through the detail's menuAdd item.
		WoDeHuiYuanUpdateActivity edit = AppDriver.menu(detail, R.id.menuAdd);
		// Both the name and the outlet type load asynchronously, so the wait covers both before
		// the chain name and responsible person are read.
		AppDriver.waitFor(() -> Ui.text(edit, R.id.xingMing).length() > 0 && "超市".equals(Ui.text(edit, R.id.leiXing)));
		assertEquals("联华超市", Ui.text(edit, R.id.lianSuoMingChen));
		assertEquals("张三", Ui.text(edit, R.id.fuZeRen));
		Ui.type(edit, R.id.beiZhu, "常购果汁");
		Ui.type(edit, R.id.shouJiHao, "13600000011");
		shadowOf(edit).clickMenuItem(R.id.menuSave);
		AppDriver.started(edit);
		assertEquals("会员修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("M1", shadowOf(edit).getNextStartedActivity().getStringExtra("id"));
		Rec m1 = Server.store().get("member", "M1");
		// Fields the edit did not touch, namely outlet W1, responsible person E1 and gender 1,
		// must come back unchanged from the store.
		assertEquals("常购果汁|13600000011|W1|E1|1", String.join("|", m1.s("beiZhu"), m1.s("shouJiHao"), m1.s("suoShuWangDianId"),
				m1.s("yeWuFuZeRenId"), m1.s("xingBie")));
	}

	@Test
	public void editDeletesAPhotoTheMemberAlreadyHas() {
		// A file record is attached to member M2 in the store before login, so the edit screen
		// loads exactly one existing photo.
		Rec photo = new Rec();
		photo.put("id", "F9");
		photo.put("fileName", "shop.jpg");
		photo.put("url", "/upload/F9.jpg");
		Server.store().get("member", "M2").list("files").add(photo);
		AppDriver.loggedIn(server, "zhangsan");
		WoDeHuiYuanUpdateActivity edit = AppDriver.open(WoDeHuiYuanUpdateActivity.class, "id", "M2");
		AppDriver.waitFor(() -> edit.findViewById(R.id.imgList) != null && ((ViewGroup) edit.findViewById(R.id.imgList)).getChildCount() == 1);
		((ViewGroup) ((ViewGroup) edit.findViewById(R.id.imgList)).getChildAt(0)).getChildAt(0).performClick();
		Intent viewer = Ui.forResult(edit);
		// Returning OK with image index 0 makes the edit screen delete that photo. Afterwards both
		// the store and the photo row must be empty.
		shadowOf(edit).receiveResult(viewer, Activity.RESULT_OK, new Intent().putExtra("extra_image", 0));
		Ui.toast("删除成功");
		assertEquals(0, Server.store().get("member", "M2").list("files").size());
		assertEquals(0, ((ViewGroup) edit.findViewById(R.id.imgList)).getChildCount());
	}

	@Test
	public void pointsHistoryIsListedAndSearchedByReason() {
		AppDriver.loggedIn(server, "zhangsan");
		HuiYuanXiangQingActivity detail = memberDetail();
		detail.findViewById(R.id.huiYuanJiFen_Layout).performClick();
		JiFenGuanLiActivity points = AppDriver.next(detail);
		ListView list = Ui.shows(Ui.list(points, 0), 2);
		assertEquals("2014-06-10", Ui.item(list, 0).get("leftView1"));
		// The second line shows opening points, transaction points and the balance, where 100 plus
		// 20 gives 120.
		assertEquals("期初积分 : 100\t\t交易积分 : 20\n积分余额 : 120", Ui.item(list, 0).get("leftView2"));
		// Searching by reason leaves the single entry whose reason matches.
		Ui.type(points, R.id.searchViewEV1, "开卡");
		points.findViewById(R.id.searchButton).performClick();
		Ui.shows(Ui.list(points, 0), 1);
		assertEquals("开卡赠送", Ui.item(list, 0).get("bottomView"));
	}

	@Test
	public void salesRecordsAreFilteredByStateAndOpenTheirProducts() {
		AppDriver.loggedIn(server, "zhangsan");
		HuiYuanXiangQingActivity detail = memberDetail();
		detail.findViewById(R.id.xiaoShouJiLu_Layout).performClick();
		XiaoShouJiLuActivity sales = AppDriver.next(detail);
		ListView list = Ui.shows(Ui.list(sales, 0), 2);
		((RadioButton) sales.findViewById(R.id.weiShenHe)).setChecked(true);
		sales.findViewById(R.id.searchButton).performClick();
		Ui.shows(Ui.list(sales, 0), 1);
		assertEquals("未审核|所属网点 : 联华超市浦东店|销售金额 : 45.00", String.join("|", (String) Ui.item(list, 0).get("rightView"),
				(String) Ui.item(list, 0).get("leftView1"), (String) Ui.item(list, 0).get("bottomView")));
		((RadioButton) sales.findViewById(R.id.tongGuo)).setChecked(true);
		sales.findViewById(R.id.searchButton).performClick();
		// The previous filter also produced one row, so the wait checks the state text as well as
		// the count to be sure the new result has arrived.
		AppDriver.waitFor(() -> Ui.texts(list).size() == 1 && "审核通过".equals(Ui.item(list, 0).get("rightView")));
		Ui.tap(list, 0);
		XiaoShouJiLuXiangQingActivity record = AppDriver.next(sales);
		LinearLayout products = (LinearLayout) record.findViewById(R.id.chanPin_Layout);
		// The record has two products, and the second (index 1) is checked: 2 bottles with a line
		// total of 21.60.
		AppDriver.waitFor(() -> products.getChildCount() == 2);
		assertEquals("联华超市徐汇店|通过|31.40", String.join("|", Ui.text(record, R.id.wangDian), Ui.text(record, R.id.State), Ui.text(record, R.id.zongE)));
		assertEquals("百瑞橙汁1L|2 (瓶)|21.60", String.join("|", Ui.text(products.getChildAt(1), R.id.leftView1),
				Ui.text(products.getChildAt(1), R.id.leftView2), Ui.text(products.getChildAt(1), R.id.bottomView)));
	}
}
