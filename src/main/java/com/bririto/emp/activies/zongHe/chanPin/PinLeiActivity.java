/*
 * Puts PinLeiFragment into the shared list layout and adds an action-bar back item that closes the
 * screen. initActivity adds the fragment, onCreateOptionsMenu inflates the back menu, and
 * onOptionsItemSelected handles that item. The fragment reads the "id" extra from this activity's
 * launching intent, so whoever starts this screen must supply it, as the rows built by
 * PinPaiFragment do.
 */
package com.bririto.emp.activies.zongHe.chanPin;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.kaoQin.ShangBanDaKaActivity;

import java.util.HashMap;
import java.util.Map;

public class PinLeiActivity extends BaseMenuSherlockActionBar {
	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.common_list_view_process;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// Add only on a fresh start. After recreation the FragmentManager restores the earlier
		// fragment itself, and adding it again would put a second copy in the container.
		if (savedInstanceState == null) {
			try {
				FragmentManager fragmentManager = this
						.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();

				fragmentTransaction.add(R.id.listViewItemLayout,
						new PinLeiFragment());
				fragmentTransaction.commit();
			} catch (Exception e) {
				LogUtil.logError(ShangBanDaKaActivity.class.toString(),
						"初始化失败", e);
				ToastUtil.show("初始化失败");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getSupportMenuInflater().inflate(R.menu.back, menu);
		} catch (Exception e) {
			LogUtil.logError(ShangBanDaKaActivity.class.toString(), "初始化菜单失败",
					e);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 选中当前选项
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Handle item selection
			int id = item.getItemId();
			@SuppressWarnings("unused")
			Map<String, String> args = new HashMap<String, String>();
			switch (id) {
			case R.id.menuBack:
				// After finishing, control still falls through to the super call below, and its
				// return value is what the framework gets.
				this.finishActivity();
				break;
			}
		} catch (Exception e) {
			LogUtil.logError(ShangBanDaKaActivity.class.toString(), "操作失败", e);
		}

		return super.onOptionsItemSelected(item);
	}

}
