package com.bririto.emp.wangdian;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.baiFang.WangDianBaiFangActivity;
import com.bririto.emp.activies.baiFang.WangDianBaiFangXiangQingActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

import java.util.ArrayList;
import java.util.List;

/** The 网点拜访 screens the tests share: a planned visit's detail, the visit it stores, the step forms' rows. */
final class Visits {
	private Visits() {
	}

	/** Opens today's visit list and taps the n-th planned visit: the visit's detail screen, loaded. */
	static WangDianBaiFangXiangQingActivity visit(int n) {
		WangDianBaiFangActivity list = AppDriver.open(WangDianBaiFangActivity.class, "url", null);
		Ui.loaded(list, 0);
		Ui.tap(list, 0, n);
		WangDianBaiFangXiangQingActivity detail = AppDriver.next(list);
		Ui.loaded(detail, 0);
		return detail;
	}

	/** The stored visit the detail screen shows. */
	static Rec stored(Activity detail) {
		return Server.store().get("visitDaily", detail.getIntent().getStringExtra("visitDailyId"));
	}

	/** The view of the n-th tab of a tabbed screen, once it is there. */
	static View tab(Activity a, int n) {
		AppDriver.waitFor(() -> tabFragment(a, n) != null && tabFragment(a, n).getView() != null);
		return tabFragment(a, n).getView();
	}

	private static Fragment tabFragment(Activity a, int n) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + n);
	}

	/** The rows of a form list (a scrollLayout of row views), once it shows the given number of rows. */
	static List<View> formRows(View root, int count) {
		AppDriver.waitFor(() -> ((ViewGroup) root.findViewById(R.id.scrollLayout)).getChildCount() == count);
		ViewGroup rows = (ViewGroup) root.findViewById(R.id.scrollLayout);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < rows.getChildCount(); i++) out.add(rows.getChildAt(i));
		return out;
	}
}
