package com.bririto.emp.baifang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;

import com.bririto.core.activity.BasicMapActivity;
import com.bririto.core.activity.BasicMapGuiJiActivity;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.guiJi.BaiFangGuiJiGuanLiActivity;
import com.bririto.emp.activies.baiFang.guiJi.BaiFangGuiJiInitActivity;
import com.bririto.emp.activies.baiFang.qianDao.GuiJiInitActivity;
import com.bririto.emp.activies.baiFang.qianDao.QianDaoAddActivity;
import com.bririto.emp.activies.baiFang.qianDao.QianDaoHuiBaoActivity;
import com.bririto.emp.activies.baiFang.qianDao.QianDaoXiangQingActivity;
import com.bririto.emp.activies.baiFang.qianDao.XiaShuGuiJiInitActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 签到汇报 and 拜访轨迹: sign in with type, remark, location and photo; see my and my staff's sign-ins and tracks. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
	private String server;

	@Before
	public void startServer() throws Exception {
		server = "127.0.0.1:" + Server.start(0);
	}

	@After
	public void stopServer() {
		Server.stop();
	}

	@Test
	public void signInShowsInMyListWithItsPhotoAndTrack() throws Exception {
		Ui.login(server, "zhangsan");
		QianDaoHuiBaoActivity reports = AppDriver.open(QianDaoHuiBaoActivity.class, "url", null);
		shadowOf(reports).clickMenuItem(R.id.menuAdd);
		QianDaoAddActivity add = AppDriver.next(reports);
		Spinner type = (Spinner) add.findViewById(R.id.leiXing);
		AppDriver.waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() == 4);
		type.setSelection(2);
		((EditText) add.findViewById(R.id.remark)).setText("联华超市竞品调查");
		Ui.fix(31.2291, 121.5271, "上海市浦东新区张杨路500号");
		AppDriver.waitFor(() -> "上海市浦东新区张杨路500号".equals(Ui.text(add, R.id.daKaDiZhi)));
		Ui.photo(add, R.id.takePic);
		shadowOf(add).clickMenuItem(R.id.menuSave);
		QianDaoHuiBaoActivity after = Ui.next(add);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

		Rec signIn = Server.store().all("qianDao").get(0);
		assertEquals("E1", signIn.s("empId"));
		assertEquals("2", signIn.s("leiXing.id"));
		assertEquals("121.5271", signIn.s("jingDu"));
		assertEquals("市场调研：联华超市竞品调查|签到时间：" + signIn.s("qianDaoShiJian") + "  定位时间：" + signIn.s("dingWeiShiJian")
				+ "|签到地址：上海市浦东新区张杨路500号 附近", Ui.loaded(after, 0).get(0));

		Ui.tap(after, 0, 0);
		QianDaoXiangQingActivity detail = AppDriver.next(after);
		assertEquals("市场调研", Ui.text(detail, R.id.leiXingName));
		AppDriver.waitFor(() -> ((TableRow) detail.findViewById(R.id.imgList)).getChildCount() == 1);
		detail.findViewById(R.id.diZhiDiTuPic).performClick();
		BasicMapActivity place = Ui.next(detail);
		assertEquals("上海市浦东新区张杨路500号 附近", Ui.text(place, R.id.diZhi));

		shadowOf(after).clickMenuItem(R.id.menuGuiJi);
		GuiJiInitActivity track = AppDriver.next(after);
		track.findViewById(R.id.queDing).performClick();
		Intent map = Ui.started(track);
		assertEquals(BasicMapGuiJiActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(Arrays.asList("签到点：1，定位时间：" + signIn.s("dingWeiShiJian")), map.getStringArrayListExtra("titles"));
		assertEquals(Arrays.asList("31.2291"), map.getStringArrayListExtra("weiDus"));
	}

	@Test
	public void bossSeesStaffSignInsAndTheirDayOnTheMap() {
		Ui.login(server, "lisi");
		QianDaoHuiBaoActivity reports = AppDriver.open(QianDaoHuiBaoActivity.class, "url", null);
		((TabHost) reports.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		assertEquals("市场调研：苏果超市竞品调查|签到时间：2014-09-22 14:31:10  定位时间：2014-09-22 14:30:52|签到人：周八\n签到地址：南京市玄武区北京东路2号",
				Ui.loaded(reports, 1).get(0));

		shadowOf(reports).clickMenuItem(R.id.menuGuiJi);
		XiaShuGuiJiInitActivity track = AppDriver.next(reports);
		((EditText) track.findViewById(R.id.xiaShuRenYuan)).setText("周");
		Ui.pick("周八");
		((EditText) track.findViewById(R.id.guiJiRiQi)).setText("2014-09-22");
		track.findViewById(R.id.queDing).performClick();
		Intent map = Ui.started(track);
		assertEquals(Arrays.asList("2014-09-22 09:11:58", "2014-09-22 14:30:52"), map.getStringArrayListExtra("dingWeiShiJians"));
		assertEquals(Arrays.asList("南京市玄武区中山路1号", "南京市玄武区北京东路2号"), map.getStringArrayListExtra("diZhis"));
	}

	@Test
	public void visitTrackShowsTheDaysVisitSignInsInOrder() {
		Ui.login(server, "lisi");
		BaiFangGuiJiGuanLiActivity menu = AppDriver.open(BaiFangGuiJiGuanLiActivity.class, "url", null);
		Ui.loaded(menu, 0);
		Ui.tap(menu, 0, 3);
		BaiFangGuiJiInitActivity track = AppDriver.next(menu);
		((EditText) track.findViewById(R.id.xiaShuRenYuan)).setText("周");
		Ui.pick("周八");
		((EditText) track.findViewById(R.id.guiJiRiQi)).setText("2014-09-22");
		track.findViewById(R.id.queDing).performClick();
		Intent map = Ui.started(track);
		assertEquals(Arrays.asList("1.系统:苏果超市  2014-09-22 10:05"), map.getStringArrayListExtra("titles"));
		assertEquals(Arrays.asList("118.8010"), map.getStringArrayListExtra("jingDus"));
	}
}
