/*
 * Sales order screen with two tabs, each holding a list fragment. The options menu depends on the
 * inherited currentTab: tab 0 gets back and add, tab 1 gets only back, and any other value gets no
 * items. Back returns to ChangYongActivity and add opens XiaoShouDingDanAddActivity, both through
 * ActivityUtil.startActivityClean.
 */
package com.bririto.emp.activies.changYong.dingDan;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.changYong.ChangYongActivity;

/**
 * 销售订单：我的订单、所属订单
 */
public class WoDeXiaoShouDingDanActivity extends BaseMenuSherlockActionBar {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (this.currentTab.intValue() == 0) {
			getSupportMenuInflater().inflate(R.menu.back_add, menu);
		} else if (this.currentTab.intValue() == 1) {
			getSupportMenuInflater().inflate(R.menu.back, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case R.id.menuBack:
				ActivityUtil.startActivityClean(this, ChangYongActivity.class, null);
				break;
			case R.id.menuAdd:
				ActivityUtil.startActivityClean(this, XiaoShouDingDanAddActivity.class, null);
				break;
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_liu_cheng_ren_wu;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// Tabs are built only once. If they already exist and state was saved, the tab host is
			// restored from that state instead.
			if (!isInitTab()) {
				initTabHost();
				addTabItem("我的订单", "我的订单", new WoDeDingDanListFragment());
				addTabItem("所属订单", "所属订单", new SuoShuDingDanListFragment());
				finishInitTabHost();
			} else if (savedInstanceState != null) {
				loadTabHost(savedInstanceState);
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "读取销售订单失败。", e);
			ToastUtil.show("读取销售订单失败");
		}
	}
}
