/*
 * Tabbed hub for inspection work, with a task tab backed by HeChaRenWuFragment and a report tab
 * backed by HeChaBaoGaoFragment, built through the base class tab helpers. Other screens reopen it
 * with a currentTab value taken from the two constants below.
 */
package com.bririto.emp.activies.changYong.heCha;

import android.os.Bundle;
import android.util.Log;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.changYong.ChangYongActivity;

public class ShiChangHeChaActivity extends BaseMenuSherlockActionBar {
	HeChaRenWuFragment heChaRenWuFragment;
	HeChaBaoGaoFragment heChaBaoGaoFragment;
	private PopupWindow popupWindowXuFanKui = null;
	private PopupWindow popupWindowBaoGao = null;

	/**
	 * Other screens send these values as currentTab to pick a tab. initActivity adds the task tab
	 * first and the report tab second.
	 */
	public static final String TAB_WO_DE_HE_CHA_REN_WU = "0";
	public static final String TAB_WO_DE_HE_CHA_BAO_GAO = "1";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.back, menu);
		// Returning true makes the inflated back menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int itemId = item.getItemId();
			switch (itemId) {
			// The search item is accepted but has no action. Back opens ChangYongActivity with no
			// extra arguments.
			case R.id.menuSearch:
				break;
			case R.id.menuBack:
				ActivityUtil.startActivityClean(this, ChangYongActivity.class, null);
				break;
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A popup left showing after its activity is destroyed leaks its window, so each one that
		// exists is dismissed here.
		if (popupWindowXuFanKui != null) {
			popupWindowXuFanKui.dismiss();
		}
		if (popupWindowBaoGao != null) {
			popupWindowBaoGao.dismiss();
		}
	}

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_liu_cheng_ren_wu;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// The tabs and their fragments are created only once. When the base class reports them
			// already set up, state is restored from the bundle, but only when there is one.
			if (!isInitTab()) {
				initTabHost();

				heChaRenWuFragment = new HeChaRenWuFragment();
				addTabItem("我的核查任务", "我的核查任务", heChaRenWuFragment);

				heChaBaoGaoFragment = new HeChaBaoGaoFragment();
				addTabItem("我的核查报告", "我的核查报告", heChaBaoGaoFragment);
				finishInitTabHost();
			} else {
				if (null != savedInstanceState) {
					loadTabHost(savedInstanceState);
				}
			}
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "读取市场费用申请失败。", e);
		}
	}
}
