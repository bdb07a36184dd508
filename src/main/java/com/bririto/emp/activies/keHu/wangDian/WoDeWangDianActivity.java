/*
 * Hosts WoDeWangDianListFragment inside listViewItemLayout and adds an action bar menu with back
 * and add items. Back starts KeHuGuanLiActivity and add starts WoDeWangDianAddActivity, both
 * through ActivityUtil.startActivityClean with an empty argument map.
 */
package com.bririto.emp.activies.keHu.wangDian;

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

public class WoDeWangDianActivity extends BaseMenuSherlockActionBar {

	@Override
	public void setLayoutResID() {
		this.layoutResID = R.layout.common_list_view_process;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// The fragment is added only on first creation. After recreation the FragmentManager
		// restores it, so adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			try {
				FragmentManager manager = this.getSupportFragmentManager();
				FragmentTransaction trans = manager.beginTransaction();
				trans.add(R.id.listViewItemLayout,
						new WoDeWangDianListFragment());
				trans.commit();
			} catch (Exception e) {
				LogUtil.logError(WoDeWangDianActivity.class.toString(), "初始化失败", e);
				ToastUtil.show("初始化失败");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean boo = false;
		try {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			this.getSupportMenuInflater().inflate(R.menu.back_add, menu);
			boo = super.onCreateOptionsMenu(menu);
		} catch (Exception e) {
			LogUtil.logError(WoDeWangDianActivity.class.toString(), "初始化菜单失败",
					e);
			// super is still called after a failed inflate, so the base class decides the return
			// value in both paths.
			boo = super.onCreateOptionsMenu(menu);
		}
		return boo;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean boo = false;
		try {
			int index = item.getItemId();
			// Neither target needs input, so the same empty map is passed to both.
			Map<String, String> args = new HashMap<String, String>();
			switch (index) {
			case R.id.menuBack:
				ActivityUtil.startActivityClean(this,
						KeHuGuanLiActivity.class, args);
				break;
			case R.id.menuAdd:
				ActivityUtil.startActivityClean(this,
						WoDeWangDianAddActivity.class, args);
				break;
			default:
				break;
			}
			// super runs after every case, including unknown items, and its result alone decides
			// whether the selection counts as handled.
			boo = super.onOptionsItemSelected(item);
		} catch (Exception e) {
			LogUtil.logError(WoDeWangDianActivity.class.toString(), "操作失败", e);
			boo = super.onOptionsItemSelected(item);
		}
		return boo;
	}

}
