/*
 * Runs a two-tab screen for work daily reports, with the user's own reports in the first tab
 * (WoDeRiBaoFragment) and subordinates' reports in the second (XiaShuRiBaoFragment). The tabs are
 * built once through the inherited tab-host helpers, or reloaded from saved state. The action bar
 * menu depends on the current tab. Back goes to RiChangGongZuoActivity, and add opens
 * WoDeRiBaoAddActivity.
 */
package com.bririto.emp.activies.riChang.riBao;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.riChang.RiChangGongZuoActivity;

/**
 * 工作日报管理
 * 
 */
public class RiBaoGuanLiActivity extends BaseMenuSherlockActionBar {
	WoDeRiBaoFragment woDeFragment;
	XiaShuRiBaoFragment xiaShuFragment;

	/**
	 * Tab keys as strings; DeleteAsyncTask passes TAB_WO_DE_RI_BAO as the "currentTab" argument
	 * when it reopens this activity.
	 */
	public static final String TAB_WO_DE_RI_BAO = "0";
	public static final String TAB_XIA_SHU_RI_BAO = "1";
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Indices 0 and 1 follow the order in which initActivity adds the tabs; any other value
		// inflates no menu but still returns true.
		if (currentTab == 0) {
			getSupportMenuInflater().inflate(R.menu.back_add, menu);
		} else if (currentTab == 1) {
			getSupportMenuInflater().inflate(R.menu.back, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int itemId = item.getItemId();
			if (itemId == R.id.menuBack) {
				ActivityUtil.startActivityClean(this, RiChangGongZuoActivity.class, null);
			} else if (itemId == R.id.menuAdd) {
				ActivityUtil.startActivityClean(this, WoDeRiBaoAddActivity.class, null);
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		// Reached after navigation and after a caught failure alike, so the base class always sees
		// the item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_liu_cheng_ren_wu;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			
			// ======================tab开始
			if (!isInitTab()) {
				initTabHost();
				// 我的日报
				woDeFragment = new WoDeRiBaoFragment();
				addTabItem("我的日报", "我的日报", woDeFragment);
				// 下属日报
				xiaShuFragment = new XiaShuRiBaoFragment();
				addTabItem("下属日报", "下属日报", xiaShuFragment);
				// ==================结束tab
				finishInitTabHost();
			} else {
				if (savedInstanceState != null) {
					loadTabHost(savedInstanceState);
				}
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "读取工作日报失败。", e);
		}
	}

}
