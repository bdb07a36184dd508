/*
 * Hosts the expense reimbursement list screen. It uses the shared list layout and, on first
 * creation, places the list fragment into the listViewItemLayout container. Its options menu
 * offers add and back, and each choice starts another activity through
 * ActivityUtil.startActivityClean. Failures are logged and shown as a toast rather than thrown.
 */
package com.bririto.emp.activies.riChang.feiYong;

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
import com.bririto.emp.activies.riChang.RiChangGongZuoActivity;

/**
 * 描述：费用报销管理
 * 
 */
public class FeiYongBaoXiaoGuanLiActivity extends BaseMenuSherlockActionBar{  
	/**
	 * Picks the layout for the base class to use; it must hold a container with id
	 * listViewItemLayout for initActivity.
	 */
	public void setLayoutResID() {
		layoutResID = R.layout.common_list_view_process;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// When the activity is recreated, the fragment manager restores the fragment itself, so
		// adding it again would stack a second list.
		if (savedInstanceState == null) {
			try {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.listViewItemLayout, new FeiYongBaoXiaoGuanLiListFragment());
				fragmentTransaction.commit();
			} catch (Exception e) {
				LogUtil.logError(FeiYongBaoXiaoGuanLiActivity.class.toString(), "初始化失败", e);
				ToastUtil.show("初始化失败");
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// The back_add menu must define menuAdd and menuBack, the two ids handled in
			// onOptionsItemSelected.
			getSupportMenuInflater().inflate(
					R.menu.back_add,
					menu);
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "初始化菜单出错", e);
			ToastUtil.show("初始化菜单出错");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();
			if (id == R.id.menuAdd) {// 添加
				ActivityUtil.startActivityClean(this, FeiYongBaoXiaoAddActivity.class, null);
			} else if (id == R.id.menuBack) {// 返回
				ActivityUtil.startActivityClean(this, RiChangGongZuoActivity.class, null);
			} 
		}catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		// Any other id, and both handled ones, still reach the base class.
		return super.onOptionsItemSelected(item);
	}
}
