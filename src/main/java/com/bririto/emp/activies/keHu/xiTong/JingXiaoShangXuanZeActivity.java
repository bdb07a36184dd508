/*
 * Shows a dealer list fragment inside the shared action-bar activity base and offers a single back
 * item that returns to WoDeXiTongActivity. setLayoutResID supplies the layout, initActivity puts
 * JingXiaoShangXuanZeListFragment into its listViewItemLayout container, and the menu comes from
 * R.menu.back.
 */
package com.bririto.emp.activies.keHu.xiTong;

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

import java.util.HashMap;
import java.util.Map;

public class JingXiaoShangXuanZeActivity extends BaseMenuSherlockActionBar {

	@Override
	public void setLayoutResID() {
		// The layout must contain listViewItemLayout, because initActivity adds the fragment into
		// that container.
		this.layoutResID = R.layout.common_list_view_process;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the one added before, and adding again would stack a second list.
		if (savedInstanceState == null) {
			try {
				FragmentManager fragmentManager = this.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.listViewItemLayout, new JingXiaoShangXuanZeListFragment());
				fragmentTransaction.commit();
			} catch (Exception e) {
				LogUtil.logError(JingXiaoShangXuanZeActivity.class.toString(), "初始化失败", e);
				ToastUtil.show("初始化失败");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean flag = false;
		try {
			this.getSupportMenuInflater().inflate(R.menu.back, menu);
			// Super is called here and again in the catch, so the base class still builds its menu
			// when inflating back fails.
			flag = super.onCreateOptionsMenu(menu);
		} catch (Exception e){
			LogUtil.logError(JingXiaoShangXuanZeActivity.class.toString(), "初始化菜单失败", e);
			flag = super.onCreateOptionsMenu(menu);
		}
		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		try {
			int id = item.getItemId();
			Map<String, String> args = new HashMap<String, String>();
			switch (id) {
				case R.id.menuBack:
					// Back starts WoDeXiTongActivity with an empty argument map instead of
					// finishing this activity, which matches where WoDeXiTongActivity's add item
					// leads.
					ActivityUtil.startActivityClean(this, WoDeXiTongActivity.class, args);
					break;
				default:
					break;
			}
			// Every selection, including a handled back, is passed on to the base class, and its
			// return value is the one reported.
			flag = super.onOptionsItemSelected(item);
		} catch (Exception e) {
			LogUtil.logError(JingXiaoShangXuanZeActivity.class.toString(), "操作失败", e);
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}
}
