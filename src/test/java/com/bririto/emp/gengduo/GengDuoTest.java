/*
 * Robolectric tests of the 更多 screens against the stub server: exit, account switch, profile and
 * picture editing, password change, work authorisations, suggestions and the about pages. @Before
 * logs in as zhangsan, employee E1. Most tests open GengDuoGongNengActivity, tap a menu item and
 * follow the screen it starts. Results are checked in the store through emp and Server.store(), in
 * toasts, and in the intents the screens start. Some assertions re-read a Store.Rec fetched
 * earlier, so they expect the stub server to update stored records in place.
 */
package com.bririto.emp.gengduo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.bririto.core.image.ImageDetailActivity;
import com.bririto.core.image.cache.Images;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.LoginActivity;
import com.bririto.emp.activies.MainActivity;
import com.bririto.emp.activies.gengDuo.FaSongJianYiGuanLiActivity;
import com.bririto.emp.activies.gengDuo.GengDuoGongNengActivity;
import com.bririto.emp.activies.gengDuo.GuanYuActivity;
import com.bririto.emp.activies.gengDuo.MianZeActivity;
import com.bririto.emp.activies.gengDuo.XiuGaiGeRenActivity;
import com.bririto.emp.activies.gengDuo.XiuGaiMiMaActivity;
import com.bririto.emp.activies.gengDuo.shouquan.ShouQuanAddActivity;
import com.bririto.emp.activies.gengDuo.shouquan.ShouQuanGuanLiActivity;
import com.bririto.emp.activies.gengDuo.shouquan.ShouQuanUpdateActivity;
import com.bririto.emp.activies.gengDuo.shouquan.ShouQuanXiangQingActivity;
import com.bririto.emp.activies.tongShi.TongShiActivity;
import com.bririto.emp.activies.tongShi.TongXunLuXiangQingActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class GengDuoTest extends ServerTestBase {

	@Before
	public void login() {
		AppDriver.loggedIn(server, "zhangsan");
	}

	/**
	 * A fresh lookup per call; the tests call it again after each save rather than holding the
	 * record.
	 */
	private static Store.Rec emp(String id) {
		return Server.store().get("employee", id);
	}

	/** 退出 asks first, then logs out on the server and ends the program. */
	@Test
	public void exitLogsOutAndEndsTheProgram() throws Exception {
		// The session is taken before exiting so it can be replayed after the logout.
		String session = Ui.session();
		GengDuoGongNengActivity more = AppDriver.open(GengDuoGongNengActivity.class);
		shadowOf(more).clickMenuItem(R.id.tuiChu);
		Ui.yes();
		// Ending the program shows up as a kill of this process, which ShadowProcess records.
		AppDriver.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		// Replaying the old session to an action that needs a login must now answer NOT_LOGGED_IN;
		// on failure the answer itself is the assertion message.
		String answer = new String(Ui.bytes("http://" + server + "/bririto/app/daily/companyaddressbook/companyaddressbook-list.action", session), StandardCharsets.UTF_8);
		assertTrue(answer, answer.contains(Server.NOT_LOGGED_IN));
	}

	/** 切换账号 opens the login form at once, and another user logs in from it. */
	@Test
	public void switchAccountLogsInAnotherUser() {
		GengDuoGongNengActivity more = AppDriver.open(GengDuoGongNengActivity.class);
		LoginActivity login = AppDriver.menu(more, R.id.zhuXiao);
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
		Ui.type(login, R.id.inputURL, server);
		Ui.type(login, R.id.userNameEdit, "lisi");
		Ui.type(login, R.id.passWordEdit, "123456");
		AppDriver.forget();
		login.findViewById(R.id.loginBtn).performClick();
		MainActivity main = AppDriver.next(login);
		// The main screen greets the new user 李四.
		assertEquals("欢迎您，李四", Ui.text(main, R.id.mainMenuEmpName));
	}

	/** The profile loads, a new photo is taken, and saving stores the fields and the picture. */
	@Test
	public void profileIsEditedWithANewPicture() throws Exception {
		GengDuoGongNengActivity more = AppDriver.open(GengDuoGongNengActivity.class);
		Ui.tapMenu(more, "修改个人信息");
		XiuGaiGeRenActivity screen = AppDriver.next(more);
		// The fields load from the server; waiting for a non-empty email keeps the assertions from
		// reading the form before it is filled.
		AppDriver.waitFor(() -> Ui.text(screen, R.id.tongXunLuXiangQingEmail).length() > 0);
		assertEquals("zhangsan@example.com", Ui.text(screen, R.id.tongXunLuXiangQingEmail));
		assertEquals("13800000001", Ui.text(screen, R.id.tongXunLuXiangQingYiDong));
		assertEquals("销售一部", Ui.text(screen, R.id.tongXunLuXiangQingDepartment));
		Ui.type(screen, R.id.tongXunLuXiangQingEmail, "zs@new.example");
		Ui.type(screen, R.id.fenJi, "8001");

		screen.findViewById(R.id.tongXunLuXiangQingYaSuoPic).performClick();
		Ui.popup().getContentView().findViewById(R.id.itemTakePic).performClick();
		Ui.camera(screen);
		shadowOf(screen).clickMenuItem(R.id.menuSave);
		Ui.toast("更新成功!");
		// A successful save moves on to the 更多 screen.
		assertEquals(GengDuoGongNengActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("zs@new.example", emp("E1").s("email"));
		assertEquals("8001", emp("E1").s("fenJi"));
		// The picture is stored under /upload/ and downloads with a non-empty body in the current
		// session.
		assertTrue(emp("E1").s("pic").startsWith("/upload/"));
		assertTrue(Ui.bytes("http://" + server + "/bririto" + emp("E1").s("pic"), Ui.session()).length > 0);

		// colleagues now see the picture and open it full size
		TongShiActivity colleagues = AppDriver.open(TongShiActivity.class);
		// Both parts are needed: get(0) is reached only once the list exists, thanks to &&, and
		// its adapter must be set before rows are read.
		AppDriver.waitFor(() -> !Ui.<ListView>all(colleagues, R.id.country_lvcountry).isEmpty()
				&& Ui.<ListView>all(colleagues, R.id.country_lvcountry).get(0).getAdapter() != null);
		// Filtering by 张三 puts E1 at row 0.
		Ui.<EditText>all(colleagues, R.id.filter_edit).get(0).setText("张三");
		ListView list = Ui.<ListView>all(colleagues, R.id.country_lvcountry).get(0);
		Ui.row(list, 0).findViewById(R.id.listItemLayout).performClick();
		TongXunLuXiangQingActivity detail = AppDriver.next(colleagues);
		detail.findViewById(R.id.tongXunLuXiangQingYaSuoPic).performClick();
		ImageDetailActivity viewer = AppDriver.next(detail);
		// The viewer gets the server picture url with the session added as a JSESSIONID parameter,
		// and its pager holds exactly that one image.
		assertEquals("http://" + server + "/bririto" + emp("E1").s("pic") + "?JSESSIONID=" + Ui.session(), Images.imageUrls[0]);
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.imageDetailPager)).getAdapter().getCount());
	}

	/** The agent may not be oneself, and the start may not come after the end. */
	@Test
	public void authorisationFormKeepsItsRules() {
		ShouQuanAddActivity add = AppDriver.open(ShouQuanAddActivity.class);
		// Start 2030-02-01 after end 2030-01-01 is refused as soon as it is typed, and the start
		// field is cleared.
		Ui.type(add, R.id.KaiShiRiQi, "2030-02-01");
		Ui.type(add, R.id.JieShuRiQi, "2030-01-01");
		assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", Ui.text(add, R.id.KaiShiRiQi));

		// With start 2029-12-01 before the end, only the agent rule is left to fail: the agent
		// picked is zhangsan himself.
		pickAgent(add, "张", "张三");
		Ui.type(add, R.id.KaiShiRiQi, "2029-12-01");
		shadowOf(add).clickMenuItem(R.id.menuSave);
		assertEquals("代理人不能为自己", ShadowToast.getTextOfLatestToast());
		assertTrue(Server.store().all("workauthor").isEmpty());
	}

	/** A picture picked from the gallery can be viewed, and deleted again before saving, so none is uploaded. */
	@Test
	public void pickedPictureDeletedBeforeSavingIsNotUploaded() throws Exception {
		XiuGaiGeRenActivity screen = AppDriver.open(XiuGaiGeRenActivity.class);
		AppDriver.waitFor(() -> Ui.text(screen, R.id.tongXunLuXiangQingEmail).length() > 0);
		screen.findViewById(R.id.tongXunLuXiangQingYaSuoPic).performClick();
		Ui.popup().getContentView().findViewById(R.id.itemChossePic).performClick();
		// The gallery is asked with ACTION_GET_CONTENT; the result is fed back below as a file
		// uri.
		Intent gallery = shadowOf(screen).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
		// The DCIM folder is created first, since FileOutputStream does not create parent folders.
		picked.getParentFile().mkdirs();
		try (FileOutputStream file = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		screen.findViewById(R.id.tongXunLuXiangQingYaSuoPic).performClick();
		Ui.popup().getContentView().findViewById(R.id.itemBack).performClick();
		// Viewing the picked picture starts a viewer with SHOW_DELETE on; here Images.imageUrls[0]
		// holds a local file path, and that file exists until it is deleted.
		Intent view = shadowOf(screen).peekNextStartedActivityForResult().intent;
		assertTrue(view.getBooleanExtra("SHOW_DELETE", false));
		File shown = new File(Images.imageUrls[0]);
		assertTrue(shown.exists());
		// The viewer is built from the captured intent, since Robolectric records started
		// activities without creating them.
		ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, view).setup().get();
		shadowOf(viewer).clickMenuItem(Menu.FIRST);
		Ui.yes();
		Ui.returnResult(screen, viewer);
		// The file is gone once the viewer's result is back on the screen.
		assertFalse(shown.exists());

		shadowOf(screen).clickMenuItem(R.id.menuSave);
		Ui.toast("更新成功!");
		// With no picture left, the save stores an empty pic.
		assertEquals("", emp("E1").s("pic"));
	}

	/**
	 * Fills the old, new and repeated passwords and saves in one step.
	 */
	private static void passwords(XiuGaiMiMaActivity screen, String old, String pass, String again) {
		Ui.type(screen, R.id.jiuMiMa, old);
		Ui.type(screen, R.id.xinMiMa, pass);
		Ui.type(screen, R.id.queRenMiMa, again);
		shadowOf(screen).clickMenuItem(R.id.menuSave);
	}

	/** A wrong old password clears the form; the right one changes the password, which then logs in. */
	@Test
	public void passwordIsChanged() {
		GengDuoGongNengActivity more = AppDriver.open(GengDuoGongNengActivity.class);
		Ui.tapMenu(more, "修改密码");
		XiuGaiMiMaActivity screen = AppDriver.next(more);
		// abc123 against abc124 is refused at once, and the new-password field is cleared.
		passwords(screen, "123456", "abc123", "abc124");
		assertEquals("两次密码不一致,请重新输入!", ShadowToast.getTextOfLatestToast());
		assertEquals("", Ui.text(screen, R.id.xinMiMa));
		// A wrong old password (654321, not 123456) clears the old-password field and leaves the
		// stored pass at 123456.
		passwords(screen, "654321", "abc123", "abc123");
		Ui.toast("原密码填写错误");
		assertEquals("", Ui.text(screen, R.id.jiuMiMa));
		assertEquals("123456", emp("E1").s("pass"));

		passwords(screen, "123456", "abc123", "abc123");
		Ui.toast("密码修改成功");
		assertEquals(GengDuoGongNengActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("abc123", emp("E1").s("pass"));
		// Logging in with the new password must produce a session.
		AppDriver.login(server, "zhangsan", "abc123");
		AppDriver.waitFor(() -> Ui.session().length() > 0);
	}

	/** Types into the agent box and picks the matching colleague from the drop-down. */
	static void pickAgent(Activity screen, String typed, String name) {
		Ui.type(screen, R.id.daiLiRen, typed);
		// Waits until the view wangDianProcess is GONE before picking from the drop-down.
		AppDriver.waitFor(() -> screen.findViewById(R.id.wangDianProcess).getVisibility() == View.GONE);
		Ui.pick(name);
	}

	/** Add an authorisation for a colleague, view it, change its end, and revoke it. */
	@Test
	public void authorisationIsAddedViewedEditedAndRevoked() {
		ShouQuanGuanLiActivity list = AppDriver.open(ShouQuanGuanLiActivity.class);
		Ui.shows(Ui.list(list, 0), 0);
		ShouQuanAddActivity add = AppDriver.menu(list, R.id.menuAdd);
		pickAgent(add, "周", "周八");
		assertEquals("周八", Ui.text(add, R.id.yiXuanDaiLiRen));
		Ui.type(add, R.id.KaiShiRiQi, "2030-01-01");
		Ui.type(add, R.id.JieShuRiQi, "2030-01-31");
		shadowOf(add).clickMenuItem(R.id.menuSave);
		Ui.toast("添加成功!");
		Store.Rec auth = Server.store().all("workauthor").get(0);
		// 周八 is E6 and the authoriser is E1; dates typed without a time are stored at 00:00:00.
		assertEquals("E6", auth.s("azEmpId"));
		assertEquals("E1", auth.s("authorEmpId"));
		assertEquals("2030-01-01 00:00:00", auth.s("begindate"));
		assertEquals("2030-01-31 00:00:00", auth.s("enddate"));

		// Saving opens the list again, now expected to show one row.
		list = AppDriver.next(add);
		ListView rows = Ui.shows(Ui.list(list, 0), 1);
		Map<String, Object> row = Ui.item(rows, 0);
		assertEquals("周八", row.get("leftView1"));
		// 有效 marks the authorisation as current.
		assertEquals("有效", row.get("leftView1Append"));
		Ui.tap(rows, 0);
		ShouQuanXiangQingActivity detail = AppDriver.next(list);
		assertEquals("张三", Ui.text(detail, R.id.shouQuanRen));
		assertEquals("周八", Ui.text(detail, R.id.daiLiRen));
		assertEquals("2030-01-31 00:00:00", Ui.text(detail, R.id.JieShuRiQi));
		assertEquals("有效", Ui.text(detail, R.id.zhuangTai));

		ShouQuanUpdateActivity edit = AppDriver.menu(detail, R.id.menuAdd);
		// The edit screen splits the stored end into a date field and a time field.
		assertEquals("2030-01-31", Ui.text(edit, R.id.JieShuRiQi));
		assertEquals("00:00:00", Ui.text(edit, R.id.jieShuShiJian));
		Ui.type(edit, R.id.JieShuRiQi, "2030-02-28");
		// This screen saves through its menuAdd item.
		shadowOf(edit).clickMenuItem(R.id.menuAdd);
		Ui.toast("修改成功!");
		// auth is the Rec fetched before the edit; its enddate and editEmployee now read the new
		// values.
		assertEquals("2030-02-28 00:00:00", auth.s("enddate"));
		assertEquals("张三", auth.s("editEmployee"));

		list = AppDriver.next(edit);
		rows = Ui.shows(Ui.list(list, 0), 1);
		// Revoking through the long-press delete item keeps the record and sets its state to 2.
		Ui.longPress(rows, 0, R.id.itemDelete);
		Ui.toast("操作成功");
		assertEquals("2", auth.s("state"));
		list = AppDriver.next(list);
		row = Ui.item(Ui.shows(Ui.list(list, 0), 1), 0);
		// The revoked row shows 无效 and carries a noClick key.
		assertEquals("无效", row.get("leftView1Append"));
		assertTrue(row.containsKey("noClick"));
	}

	/** An empty suggestion is refused; a written one is stored with its title and the field is cleared. */
	@Test
	public void suggestionIsSent() {
		GengDuoGongNengActivity more = AppDriver.open(GengDuoGongNengActivity.class);
		Ui.tapMenu(more, "发送建议");
		FaSongJianYiGuanLiActivity screen = AppDriver.next(more);
		shadowOf(screen).clickMenuItem(R.id.menuSave);
		// An empty suggestion is refused with a toast before anything is stored.
		assertEquals("请先填写您的意见后再提交", ShadowToast.getTextOfLatestToast());
		Ui.type(screen, R.id.jianYi, "希望增加离线模式");
		shadowOf(screen).clickMenuItem(R.id.menuSave);
		Ui.toast("添加成功,谢谢您的建议");
		// The field is cleared after a successful send.
		assertEquals("", Ui.text(screen, R.id.jianYi));
		Store.Rec sent = Server.store().all("suggestion").get(0);
		assertEquals("希望增加离线模式", sent.s("improvementdescribe"));
		assertEquals("1", sent.s("style"));
		assertEquals("E1", sent.s("empId"));
		// Only the start and the end of the title are fixed; the middle is not checked.
		assertTrue(sent.s("title").startsWith("张三通过") && sent.s("title").endsWith(" 提交的优化建议"));
	}

	/** The about and disclaimer pages load from the server in the session; the hotline calls. */
	@Test
	public void aboutAndDisclaimerPagesShowAndTheHotlineCalls() throws Exception {
		GengDuoGongNengActivity more = AppDriver.open(GengDuoGongNengActivity.class);
		Ui.tapMenu(more, "关于销路通");
		GuanYuActivity about = AppDriver.next(more);
		// The about page loads from the server's web folder, and the same page is fetched here to
		// check its text.
		String url = Ui.url(about);
		assertEquals("http://" + server + "/bririto/web/about.html", url);
		assertTrue(Ui.fetch("http://" + server + "/bririto/web/about.html").contains("百瑞移动营销"));
		// The hotline asks first, then starts an intent on the tel: uri.
		shadowOf(about).clickMenuItem(R.id.reXian);
		Ui.yes();
		assertEquals("tel:4000000000", shadowOf(about).getNextStartedActivity().getData().toString());

		// The disclaimer is opened from the same 更多 screen as the about page.
		Ui.tapMenu(more, "免责声明");
		MianZeActivity disclaimer = AppDriver.next(more);
		assertEquals("http://" + server + "/bririto/web/mianZe.html",
				Ui.url(disclaimer));
		assertTrue(Ui.fetch("http://" + server + "/bririto/web/mianZe.html").contains("免责声明"));
	}
}
