/*
 * Hosts the notice management list screen. It uses the shared list layout and, on first creation,
 * adds the notice list fragment into listViewItemLayout. Its only menu action, back, starts the
 * daily work screen through ActivityUtil.startActivityClean. Errors are logged, and the base class
 * still gets each menu call.
 */
package com.bririto.emp.activies.riChang.gongGao;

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

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：公告管理界面
 * 
 */
public class GongGaoGuanLiActivity extends BaseMenuSherlockActionBar {

	public void setLayoutResID() {
		layoutResID = R.layout.common_list_view_process;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// Only a fresh start adds the fragment; on recreation the fragment manager restores the
		// existing one, which avoids duplicates.
		if (savedInstanceState == null) {
			try {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.listViewItemLayout, new GongGaoGuanLiListFragment());
				fragmentTransaction.commit();
			} catch (Exception e) {
				LogUtil.logError(GongGaoGuanLiActivity.class.toString(), "初始化失败", e);
				ToastUtil.show("初始化失败");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getSupportMenuInflater().inflate(R.menu.back, menu);
			// On success the base class result is returned here, so the later return runs only
			// after an exception.
			return super.onCreateOptionsMenu(menu);
		} catch (Exception e) {
			LogUtil.logError(GongGaoGuanLiActivity.class.toString(), "初始化菜单失败", e);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();
			// An empty argument map is passed, so the target screen starts without extras.
			Map<String, String> args = new HashMap<String, String>();
			switch (id) {
			case R.id.menuBack:
				ActivityUtil.startActivityClean(this, RiChangGongZuoActivity.class, args);
				break;
			// Other menu ids need no local action and go straight to the base class below.
			default:
				break;
			}
			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			LogUtil.logError(GongGaoGuanLiActivity.class.toString(), "操作失败", e);
		}
		// Reached only when handling threw; the base class still gets the item.
		return super.onOptionsItemSelected(item);
	}
}
