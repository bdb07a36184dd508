/*
 * Hosts the list fragment for return and exchange applications on the common process list layout,
 * with a back menu item. The item goes to KeHuShiWuGuanLiActivity.
 */
package com.bririto.emp.activies.changYong.shiWu;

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

/**
 * 退换货申请列表类。
 * 
 */
public class TuiHuanShenQingActivity extends BaseMenuSherlockActionBar {

	/*
	 * 
	 * 
	 * 方法部分
	 */
	/** 活动的xml资源文件id */
	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.common_list_view_process;
	}

	// 页面初始化
	@Override
	public void initActivity(Bundle savedInstanceState) {
		// Adding only when there is no saved state keeps one fragment: on recreation the
		// FragmentManager restores the existing one, and adding again would duplicate the list.
		if (savedInstanceState == null) {
			try {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();

				ft.add(R.id.listViewItemLayout,
						new TuiHuanShenQingListFragment());
				ft.commit();
			} catch (Exception e) {
				LogUtil.logError(TuiHuanShenQingActivity.class.toString(),
						"初始化失败", e);
				ToastUtil.show("初始化失败");
			}
		}
	}

	// 设置菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			this.getSupportMenuInflater().inflate(R.menu.back, menu);
			return super.onCreateOptionsMenu(menu);
		} catch (Exception e) {
			LogUtil.logError(TuiHuanShenQingActivity.class.toString(),
					"初始化菜单失败", e);
		}

		// Only reached after inflating the menu failed, so the base class menu handling still
		// runs.
		return super.onCreateOptionsMenu(menu);
	}

	// 菜单选中事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int itemId = item.getItemId();
			Map<String, String> args = new HashMap<String, String>();
			switch (itemId) {
			case R.id.menuBack: // 返回
				// Starts the target with an empty argument map and then still returns the base
				// class result; items other than menuBack only reach the base class.
				ActivityUtil.startActivityClean(this,
						KeHuShiWuGuanLiActivity.class, args);
				break;
			}
			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			LogUtil.logError(TuiHuanShenQingActivity.class.toString(), "操作失败",
					e);
		}
		return super.onOptionsItemSelected(item);
	}

}
