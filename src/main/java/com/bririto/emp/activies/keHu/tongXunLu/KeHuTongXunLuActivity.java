/*
 * Hosts the customer contact list: on first creation it adds a KeHuTongXunLuListFragment into
 * listViewItemLayout, and its action bar offers a back item that starts KeHuGuanLiActivity through
 * ActivityUtil.startActivityClean.
 */
package com.bririto.emp.activies.keHu.tongXunLu;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.keHu.KeHuGuanLiActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户通讯录
 */
public class KeHuTongXunLuActivity extends BaseMenuSherlockActionBar {

	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.common_list_view_process;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// The fragment is added only when there is no saved state, since on recreation the
		// fragment manager restores the existing one and adding again would stack a second list.
		if (savedInstanceState == null) {
			try {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.listViewItemLayout, new KeHuTongXunLuListFragment());
				fragmentTransaction.commit();
			} catch (Exception e) {
				LogUtil.logError(KeHuTongXunLuActivity.class.toString(), "初始化失败", e);
				ToastUtil.show("初始化失败");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;
		try {
			// Inflate the menu items for use in the action bar
			getSupportMenuInflater().inflate(R.menu.back, menu);
			result = super.onCreateOptionsMenu(menu);
		} catch (Exception e) {
			LogUtil.logError(KeHuTongXunLuActivity.class.toString(), "初始化菜单失败", e);
			result = super.onCreateOptionsMenu(menu);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		try {
			// Handle presses on the action bar items
			int id = item.getItemId();
			// No extras are sent to the target, so args stays empty.
			Map<String, String> args = new HashMap<String, String>();
			switch (id) {
				case R.id.menuBack:
					ActivityUtil.startActivityClean(this, KeHuGuanLiActivity.class, args);
					break;
				default:
					break;
			}
			// super is called for every item, menuBack included, and its answer is returned; it is
			// still called after an exception so the selection gets a result.
			result = super.onOptionsItemSelected(item);
		} catch (Exception e) {
			LogUtil.logError(KeHuTongXunLuActivity.class.toString(), "操作失败", e);
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
