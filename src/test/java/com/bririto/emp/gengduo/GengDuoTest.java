package com.bririto.emp.gengduo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.bririto.core.image.ImageDetailActivity;
import com.bririto.core.image.cache.Images;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GengDuoTest {
	private String server;

	@Before
	public void start() throws Exception {
		server = "127.0.0.1:" + Server.start(0);
		AppDriver.loggedIn(server, "zhangsan");
	}

	@After
	public void stop() {
		Server.stop();
	}

	private static Store.Rec emp(String id) {
		return Server.store().get("employee", id);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void toast(String text) {
		AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** J12: 退出 asks first, then logs out on the server and ends the program. */
	@Test
	public void exitLogsOutAndEndsTheProgram() throws Exception {
		String session = Find.session();
		GengDuoGongNengActivity more = AppDriver.open(GengDuoGongNengActivity.class);
		shadowOf(more).clickMenuItem(R.id.tuiChu);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		String answer = new String(Find.get(server, "/app/daily/companyaddressbook/companyaddressbook-list.action", session), StandardCharsets.UTF_8);
		assertTrue(answer, answer.contains(Server.NOT_LOGGED_IN));
	}

	/** J12: 切换账号 opens the login form at once, and another user logs in from it. */
	@Test
	public void switchAccountLogsInAnotherUser() {
		GengDuoGongNengActivity more = AppDriver.open(GengDuoGongNengActivity.class);
		shadowOf(more).clickMenuItem(R.id.zhuXiao);
		LoginActivity login = AppDriver.next(more);
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
		((EditText) login.findViewById(R.id.inputURL)).setText(server);
		((EditText) login.findViewById(R.id.userNameEdit)).setText("lisi");
		((EditText) login.findViewById(R.id.passWordEdit)).setText("123456");
		while (shadowOf(login).getNextStartedActivity() != null) {
			// screens started before this login
		}
		login.findViewById(R.id.loginBtn).performClick();
		AppDriver.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = AppDriver.next(login);
		assertEquals("欢迎您，李四", Find.text(main, R.id.mainMenuEmpName));
	}

	/** J13: the profile loads, a new photo is taken, and saving stores the fields and the picture. */
	@Test
	public void profileIsEditedWithANewPicture() throws Exception {
		GengDuoGongNengActivity more = AppDriver.open(GengDuoGongNengActivity.class);
		Find.tapMenu(more, "修改个人信息");
		XiuGaiGeRenActivity screen = AppDriver.next(more);
		AppDriver.waitFor(() -> Find.text(screen, R.id.tongXunLuXiangQingEmail).length() > 0);
		assertEquals("zhangsan@example.com", Find.text(screen, R.id.tongXunLuXiangQingEmail));
		assertEquals("13800000001", Find.text(screen, R.id.tongXunLuXiangQingYiDong));
		assertEquals("销售一部", Find.text(screen, R.id.tongXunLuXiangQingDepartment));
		((EditText) screen.findViewById(R.id.tongXunLuXiangQingEmail)).setText("zs@new.example");
		((EditText) screen.findViewById(R.id.fenJi)).setText("8001");

		screen.findViewById(R.id.tongXunLuXiangQingYaSuoPic).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.itemTakePic).performClick();
		takePhoto(screen);
		shadowOf(screen).clickMenuItem(R.id.menuSave);
		toast("更新成功!");
		assertEquals(GengDuoGongNengActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("zs@new.example", emp("E1").s("email"));
		assertEquals("8001", emp("E1").s("fenJi"));
		assertTrue(emp("E1").s("pic").startsWith("/upload/"));
		assertTrue(Find.get(server, emp("E1").s("pic"), Find.session()).length > 0);

		// colleagues now see the picture and open it full size
		TongShiActivity colleagues = AppDriver.open(TongShiActivity.class);
		AppDriver.waitFor(() -> !Find.<ListView>all(colleagues, R.id.country_lvcountry).isEmpty()
				&& Find.<ListView>all(colleagues, R.id.country_lvcountry).get(0).getAdapter() != null);
		Find.<EditText>all(colleagues, R.id.filter_edit).get(0).setText("张三");
		ListView list = Find.<ListView>all(colleagues, R.id.country_lvcountry).get(0);
		Find.row(list, 0).findViewById(R.id.listItemLayout).performClick();
		TongXunLuXiangQingActivity detail = AppDriver.next(colleagues);
		detail.findViewById(R.id.tongXunLuXiangQingYaSuoPic).performClick();
		ImageDetailActivity viewer = AppDriver.next(detail);
		assertEquals("http://" + server + "/bririto" + emp("E1").s("pic") + "?JSESSIONID=" + Find.session(), Images.imageUrls[0]);
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.imageDetailPager)).getAdapter().getCount());
	}

	/** J15: the agent may not be oneself, and the start may not come after the end. */
	@Test
	public void authorisationFormKeepsItsRules() {
		ShouQuanAddActivity add = AppDriver.open(ShouQuanAddActivity.class);
		((EditText) add.findViewById(R.id.KaiShiRiQi)).setText("2030-02-01");
		((EditText) add.findViewById(R.id.JieShuRiQi)).setText("2030-01-01");
		assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", Find.text(add, R.id.KaiShiRiQi));

		pickAgent(add, "张", "张三");
		((EditText) add.findViewById(R.id.KaiShiRiQi)).setText("2029-12-01");
		shadowOf(add).clickMenuItem(R.id.menuSave);
		assertEquals("代理人不能为自己", ShadowToast.getTextOfLatestToast());
		assertTrue(Server.store().all("workauthor").isEmpty());
	}

	/** J13: a picture picked from the gallery can be viewed, and deleted again before saving, so none is uploaded. */
	@Test
	public void pickedPictureDeletedBeforeSavingIsNotUploaded() throws Exception {
		XiuGaiGeRenActivity screen = AppDriver.open(XiuGaiGeRenActivity.class);
		AppDriver.waitFor(() -> Find.text(screen, R.id.tongXunLuXiangQingEmail).length() > 0);
		screen.findViewById(R.id.tongXunLuXiangQingYaSuoPic).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.itemChossePic).performClick();
		Intent gallery = shadowOf(screen).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
		picked.getParentFile().mkdirs();
		try (FileOutputStream file = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		screen.findViewById(R.id.tongXunLuXiangQingYaSuoPic).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.itemBack).performClick();
		Intent view = shadowOf(screen).peekNextStartedActivityForResult().intent;
		assertTrue(view.getBooleanExtra("SHOW_DELETE", false));
		File shown = new File(Images.imageUrls[0]);
		assertTrue(shown.exists());
		ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, view).setup().get();
		shadowOf(viewer).clickMenuItem(Menu.FIRST);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		shadowOf(screen).receiveResult(view, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		assertFalse(shown.exists());

		shadowOf(screen).clickMenuItem(R.id.menuSave);
		toast("更新成功!");
		assertEquals("", emp("E1").s("pic"));
	}

	/** The camera writes its photo where the screen asked, and returns. */
	static void takePhoto(Activity screen) throws Exception {
		Intent camera = shadowOf(screen).peekNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(new File(out.getPath()))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private static void passwords(XiuGaiMiMaActivity screen, String old, String pass, String again) {
		((EditText) screen.findViewById(R.id.jiuMiMa)).setText(old);
		((EditText) screen.findViewById(R.id.xinMiMa)).setText(pass);
		((EditText) screen.findViewById(R.id.queRenMiMa)).setText(again);
		shadowOf(screen).clickMenuItem(R.id.menuSave);
	}

	/** J14: a wrong old password clears the form; the right one changes the password, which then logs in. */
	@Test
	public void passwordIsChanged() {
		GengDuoGongNengActivity more = AppDriver.open(GengDuoGongNengActivity.class);
		Find.tapMenu(more, "修改密码");
		XiuGaiMiMaActivity screen = AppDriver.next(more);
		passwords(screen, "123456", "abc123", "abc124");
		assertEquals("两次密码不一致,请重新输入!", ShadowToast.getTextOfLatestToast());
		assertEquals("", Find.text(screen, R.id.xinMiMa));
		passwords(screen, "654321", "abc123", "abc123");
		toast("原密码填写错误");
		assertEquals("", Find.text(screen, R.id.jiuMiMa));
		assertEquals("123456", emp("E1").s("pass"));

		passwords(screen, "123456", "abc123", "abc123");
		toast("密码修改成功");
		assertEquals(GengDuoGongNengActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("abc123", emp("E1").s("pass"));
		AppDriver.login(server, "zhangsan", "abc123");
		AppDriver.waitFor(() -> Find.session().length() > 0);
	}

	/** Types into the agent box and picks the matching colleague from the drop-down. */
	static void pickAgent(Activity screen, String typed, String name) {
		((EditText) screen.findViewById(R.id.daiLiRen)).setText(typed);
		AppDriver.waitFor(() -> screen.findViewById(R.id.wangDianProcess).getVisibility() == View.GONE);
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.commonListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.spinnerTitle)).getText().toString())) {
				row.findViewById(R.id.spinnerLayout).performClick();
				return;
			}
		}
		throw new AssertionError("no agent " + name);
	}

	private static ListView authorisations(ShouQuanGuanLiActivity list, int rows) {
		AppDriver.waitFor(() -> Find.pullList(list).getAdapter().getCount() == rows + 1);
		return Find.pullList(list);
	}

	/** J15: add an authorisation for a colleague, view it, change its end, and revoke it. */
	@Test
	public void authorisationIsAddedViewedEditedAndRevoked() {
		ShouQuanGuanLiActivity list = AppDriver.open(ShouQuanGuanLiActivity.class);
		authorisations(list, 0);
		shadowOf(list).clickMenuItem(R.id.menuAdd);
		ShouQuanAddActivity add = AppDriver.next(list);
		pickAgent(add, "周", "周八");
		assertEquals("周八", Find.text(add, R.id.yiXuanDaiLiRen));
		((EditText) add.findViewById(R.id.KaiShiRiQi)).setText("2030-01-01");
		((EditText) add.findViewById(R.id.JieShuRiQi)).setText("2030-01-31");
		shadowOf(add).clickMenuItem(R.id.menuSave);
		toast("添加成功!");
		Store.Rec auth = Server.store().all("workauthor").get(0);
		assertEquals("E6", auth.s("azEmpId"));
		assertEquals("E1", auth.s("authorEmpId"));
		assertEquals("2030-01-01 00:00:00", auth.s("begindate"));
		assertEquals("2030-01-31 00:00:00", auth.s("enddate"));

		list = AppDriver.next(add);
		ListView rows = authorisations(list, 1);
		Map<?, ?> row = (Map<?, ?>) rows.getAdapter().getItem(0);
		assertEquals("周八", row.get("leftView1"));
		assertEquals("有效", row.get("leftView1Append"));
		Find.row(rows, 0).findViewById(R.id.listLiuChengLayout).performClick();
		ShouQuanXiangQingActivity detail = AppDriver.next(list);
		assertEquals("张三", Find.text(detail, R.id.shouQuanRen));
		assertEquals("周八", Find.text(detail, R.id.daiLiRen));
		assertEquals("2030-01-31 00:00:00", Find.text(detail, R.id.JieShuRiQi));
		assertEquals("有效", Find.text(detail, R.id.zhuangTai));

		shadowOf(detail).clickMenuItem(R.id.menuAdd);
		ShouQuanUpdateActivity edit = AppDriver.next(detail);
		assertEquals("2030-01-31", Find.text(edit, R.id.JieShuRiQi));
		assertEquals("00:00:00", Find.text(edit, R.id.jieShuShiJian));
		((EditText) edit.findViewById(R.id.JieShuRiQi)).setText("2030-02-28");
		shadowOf(edit).clickMenuItem(R.id.menuAdd);
		toast("修改成功!");
		assertEquals("2030-02-28 00:00:00", auth.s("enddate"));
		assertEquals("张三", auth.s("editEmployee"));

		list = AppDriver.next(edit);
		rows = authorisations(list, 1);
		Find.row(rows, 0).findViewById(R.id.listLiuChengLayout).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.itemDelete).performClick();
		toast("操作成功");
		assertEquals("2", auth.s("state"));
		list = AppDriver.next(list);
		row = (Map<?, ?>) authorisations(list, 1).getAdapter().getItem(0);
		assertEquals("无效", row.get("leftView1Append"));
		assertTrue(row.containsKey("noClick"));
	}

	/** J16: an empty suggestion is refused; a written one is stored with its title and the field is cleared. */
	@Test
	public void suggestionIsSent() {
		GengDuoGongNengActivity more = AppDriver.open(GengDuoGongNengActivity.class);
		Find.tapMenu(more, "发送建议");
		FaSongJianYiGuanLiActivity screen = AppDriver.next(more);
		shadowOf(screen).clickMenuItem(R.id.menuSave);
		assertEquals("请先填写您的意见后再提交", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.jianYi)).setText("希望增加离线模式");
		shadowOf(screen).clickMenuItem(R.id.menuSave);
		toast("添加成功,谢谢您的建议");
		assertEquals("", Find.text(screen, R.id.jianYi));
		Store.Rec sent = Server.store().all("suggestion").get(0);
		assertEquals("希望增加离线模式", sent.s("improvementdescribe"));
		assertEquals("1", sent.s("style"));
		assertEquals("E1", sent.s("empId"));
		assertTrue(sent.s("title").startsWith("张三通过") && sent.s("title").endsWith(" 提交的优化建议"));
	}

	/** J17: the about and disclaimer pages load from the server in the session; the hotline calls. */
	@Test
	public void aboutAndDisclaimerPagesShowAndTheHotlineCalls() throws Exception {
		GengDuoGongNengActivity more = AppDriver.open(GengDuoGongNengActivity.class);
		Find.tapMenu(more, "关于销路通");
		GuanYuActivity about = AppDriver.next(more);
		String url = shadowOf((WebView) about.findViewById(R.id.webViewContent)).getLastLoadedUrl();
		assertEquals("http://" + server + "/bririto/web/about.html", url);
		assertTrue(new String(Find.get(server, "/web/about.html", Find.session()), StandardCharsets.UTF_8).contains("百瑞移动营销"));
		shadowOf(about).clickMenuItem(R.id.reXian);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("tel:4000000000", shadowOf(about).getNextStartedActivity().getData().toString());

		Find.tapMenu(more, "免责声明");
		MianZeActivity disclaimer = AppDriver.next(more);
		assertEquals("http://" + server + "/bririto/web/mianZe.html",
				shadowOf((WebView) disclaimer.findViewById(R.id.webViewContent)).getLastLoadedUrl());
		assertTrue(new String(Find.get(server, "/web/mianZe.html", Find.session()), StandardCharsets.UTF_8).contains("免责声明"));
	}
}
