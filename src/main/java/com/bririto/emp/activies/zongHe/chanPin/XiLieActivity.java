/*
 * Hosts XiLieFragment. initActivity adds the fragment to the listViewItemLayout container of the
 * shared list layout, and the fragment reads the id extra from this activity's intent to load its
 * list. The menu holds only a back item.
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

/**
 * 系列
 *
 */
public class XiLieActivity extends BaseMenuSherlockActionBar {

	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.common_list_view_process;
	}
	
	@Override
	public void initActivity(Bundle savedInstanceState) {
		// The FragmentManager restores an added fragment when the activity is recreated, so the
		// add runs only on a first start to avoid a duplicate list.
		if (savedInstanceState == null) {
			try {
				// 获取
				FragmentManager fm = getSupportFragmentManager();

				// 事务
				FragmentTransaction ft = fm.beginTransaction();

				// 系列列表
				XiLieFragment fragment = new XiLieFragment();
				ft.add(R.id.listViewItemLayout, fragment);
				ft.commit();
			} catch (Exception e) {
				LogUtil.logError(ShangBanDaKaActivity.class.toString(),
						"初始化失败", e);
				ToastUtil.show("初始化失败");
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case R.id.menuBack:
				finishActivity();
				break;
			}
			// After the back item finishes the activity, the superclass still handles the item;
			// the catch returns the same call, so an error does not change the result.
			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			LogUtil.logError(ShangBanDaKaActivity.class.toString(), "操作失败", e);
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getSupportMenuInflater().inflate(R.menu.back, menu);
			return super.onCreateOptionsMenu(menu);
		} catch (Exception e) {
			LogUtil.logError(ShangBanDaKaActivity.class.toString(), "初始化菜单失败", e);
			return super.onCreateOptionsMenu(menu);
		}
	}
}
