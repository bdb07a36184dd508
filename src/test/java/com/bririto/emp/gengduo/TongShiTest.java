/*
 * Checks the colleague screen against the stub server's employees. Its two tabs each hold a
 * ListView with the same id, and they are told apart by index: 0 is the company-wide list, 1 the
 * subordinates. Filter boxes, letter bars and letter overlays are picked the same way. names()
 * reads the model names straight from an adapter so their order can be compared.
 */
package com.bririto.emp.gengduo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririto.core.util.tongXunLu.SortModel;
import com.bririto.core.view.SideBar;
import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.tongShi.TongShiActivity;
import com.bririto.emp.activies.tongShi.TongXunLuXiangQingActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TongShiTest extends ServerTestBase {

	/**
	 * Collects each adapter item's SortModel name in adapter order, which is the order shown on
	 * screen.
	 */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((SortModel) list.getAdapter().getItem(i)).getName());
		return out;
	}

	/** Both tabs list colleagues by pinyin; the filter box narrows them; a row opens the detail whose mobile number calls. */
	@Test
	public void colleaguesAreListedFilteredAndCalled() {
		AppDriver.loggedIn(server, "lisi");
		TongShiActivity screen = AppDriver.open(TongShiActivity.class);
		// Both lists load asynchronously, so the test waits for both tabs and both adapters;
		// reading earlier could hit a null adapter.
		AppDriver.waitFor(() -> Ui.<ListView>all(screen, R.id.country_lvcountry).size() == 2
				&& Ui.<ListView>all(screen, R.id.country_lvcountry).get(1).getAdapter() != null
				&& Ui.<ListView>all(screen, R.id.country_lvcountry).get(0).getAdapter() != null);
		ListView company = Ui.<ListView>all(screen, R.id.country_lvcountry).get(0);
		ListView mine = Ui.<ListView>all(screen, R.id.country_lvcountry).get(1);
		// The expected order follows the pinyin of the surnames (Li, Sun, Wang, Wu, Zhang, Zhao,
		// Zhou), not the code order of the characters.
		assertEquals(List.of("李四", "孙七", "王五", "吴九", "张三", "赵六", "周八"), names(company));
		assertEquals(List.of("张三", "周八"), names(mine));

		// Typing w narrows the same adapter in place to the two Wang and Wu entries.
		Ui.<EditText>all(screen, R.id.filter_edit).get(0).setText("w");
		assertEquals(List.of("王五", "吴九"), names(company));

		// Row 1 of the filtered list is its second match; the click goes to the row's inner layout
		// view rather than to the row itself.
		Ui.row(company, 1).findViewById(R.id.listItemLayout).performClick();
		TongXunLuXiangQingActivity detail = AppDriver.next(screen);
		assertEquals("姓名：吴九", Ui.text(detail, R.id.tongXunLuXiangQingName));
		assertEquals("部门：行政部", Ui.text(detail, R.id.tongXunLuXiangQingDepartment));
		detail.findViewById(R.id.tongXunLuXiangQingYiDong).performClick();
		// Tapping the mobile number asks for confirmation, and Ui.yes() accepts it before the call
		// intent is started.
		Ui.yes();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000007", call.getData().toString());
	}

	/** The A–Z bar of the 我的下属 tab shows the touched letter big and jumps to its first colleague. */
	@Test
	public void subordinatesLetterBarShowsTheLetter() {
		AppDriver.loggedIn(server, "lisi");
		TongShiActivity screen = AppDriver.open(TongShiActivity.class);
		AppDriver.waitFor(() -> Ui.<ListView>all(screen, R.id.country_lvcountry).size() == 2
				&& Ui.<ListView>all(screen, R.id.country_lvcountry).get(1).getAdapter() != null);
		SideBar bar = Ui.<SideBar>all(screen, R.id.sidrbar).get(1);
		TextView letter = Ui.<TextView>all(screen, R.id.dialog).get(1);
		// Touches at 25.5/27 of the bar's height, the middle of slot index 25 of 27 equal slots,
		// which the assertion shows maps to Z.
		float y = bar.getHeight() * 25.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("Z", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// Lifting the finger hides the overlay again.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		assertEquals(View.INVISIBLE, letter.getVisibility());
	}
}
