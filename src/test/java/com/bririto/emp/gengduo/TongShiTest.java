package com.bririto.emp.gengduo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririto.core.util.tongXunLu.SortModel;
import com.bririto.core.view.SideBar;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.activies.tongShi.TongShiActivity;
import com.bririto.emp.activies.tongShi.TongXunLuXiangQingActivity;
import com.bririto.stub.server.Server;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TongShiTest {
	private String server;

	@Before
	public void start() throws Exception {
		server = "127.0.0.1:" + Server.start(0);
	}

	@After
	public void stop() {
		Server.stop();
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((SortModel) list.getAdapter().getItem(i)).getName());
		return out;
	}

	/** J7: both tabs list colleagues by pinyin; the filter box narrows them; a row opens the detail whose mobile number calls. */
	@Test
	public void colleaguesAreListedFilteredAndCalled() {
		AppDriver.loggedIn(server, "lisi");
		TongShiActivity screen = AppDriver.open(TongShiActivity.class);
		AppDriver.waitFor(() -> Find.<ListView>all(screen, R.id.country_lvcountry).size() == 2
				&& Find.<ListView>all(screen, R.id.country_lvcountry).get(1).getAdapter() != null
				&& Find.<ListView>all(screen, R.id.country_lvcountry).get(0).getAdapter() != null);
		ListView company = Find.<ListView>all(screen, R.id.country_lvcountry).get(0);
		ListView mine = Find.<ListView>all(screen, R.id.country_lvcountry).get(1);
		assertEquals(List.of("李四", "孙七", "王五", "吴九", "张三", "赵六", "周八"), names(company));
		assertEquals(List.of("张三", "周八"), names(mine));

		Find.<EditText>all(screen, R.id.filter_edit).get(0).setText("w");
		assertEquals(List.of("王五", "吴九"), names(company));

		Find.row(company, 1).findViewById(R.id.listItemLayout).performClick();
		TongXunLuXiangQingActivity detail = AppDriver.next(screen);
		assertEquals("姓名：吴九", ((TextView) detail.findViewById(R.id.tongXunLuXiangQingName)).getText().toString());
		assertEquals("部门：行政部", ((TextView) detail.findViewById(R.id.tongXunLuXiangQingDepartment)).getText().toString());
		detail.findViewById(R.id.tongXunLuXiangQingYiDong).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000007", call.getData().toString());
	}

	/** The A–Z bar of the 我的下属 tab shows the touched letter big and jumps to its first colleague. */
	@Test
	public void subordinatesLetterBarShowsTheLetter() {
		AppDriver.loggedIn(server, "lisi");
		TongShiActivity screen = AppDriver.open(TongShiActivity.class);
		AppDriver.waitFor(() -> Find.<ListView>all(screen, R.id.country_lvcountry).size() == 2
				&& Find.<ListView>all(screen, R.id.country_lvcountry).get(1).getAdapter() != null);
		SideBar bar = Find.<SideBar>all(screen, R.id.sidrbar).get(1);
		TextView letter = Find.<TextView>all(screen, R.id.dialog).get(1);
		float y = bar.getHeight() * 25.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("Z", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		assertEquals(View.INVISIBLE, letter.getVisibility());
	}
}
