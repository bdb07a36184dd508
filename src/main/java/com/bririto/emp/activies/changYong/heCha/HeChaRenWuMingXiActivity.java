/*
 * Detail screen for one inspection task. It places HeChaMingXiListFragment in the
 * listViewItemLayout container and offers a back menu item that returns to ShiChangHeChaActivity
 * on its task tab.
 */
package com.bririto.emp.activies.changYong.heCha;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.kaoQin.ShangBanDaKaActivity;

import java.util.HashMap;
import java.util.Map;

public class HeChaRenWuMingXiActivity extends BaseMenuSherlockActionBar {

	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.common_list_view_process;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// The fragment is added only on a fresh start. After recreation the fragment manager
		// restores the existing one, and adding again would stack a second copy in the container.
		if (savedInstanceState == null) {
			try {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				HeChaMingXiListFragment fragment = new HeChaMingXiListFragment();
				transaction.add(R.id.listViewItemLayout, fragment);
				transaction.commit();
			} catch (Exception e) {
				LogUtil.logError(ShangBanDaKaActivity.class.toString(), "初始化失败", e);
				ToastUtil.show("初始化失败");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.back, menu);
			// If inflation fails, the catch still falls back to the base menu, so the screen opens
			// without the back item.
			return super.onCreateOptionsMenu(menu);
		} catch (Exception e) {
			LogUtil.logError(ShangBanDaKaActivity.class.toString(), "初始化菜单失败", e);
			return super.onCreateOptionsMenu(menu);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int itemId = item.getItemId();
			Map<String, String> map = new HashMap<String, String>();
			switch (itemId) {
			case R.id.menuBack:
				back();
				break;
			}
			// The base handler runs for every item, including after back has started the other
			// screen.
			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			LogUtil.logError(ShangBanDaKaActivity.class.toString(), "操作失败", e);
			return super.onOptionsItemSelected(item);
		}
	}

	private void back() {
		Map<String, String> args = new HashMap<String, String>();
		// Passing TAB_WO_DE_HE_CHA_REN_WU asks the hub screen to open on the task tab.
		args.put("currentTab", ShiChangHeChaActivity.TAB_WO_DE_HE_CHA_REN_WU);
		ActivityUtil.startActivityClean(this, ShiChangHeChaActivity.class, args);
	}
}
