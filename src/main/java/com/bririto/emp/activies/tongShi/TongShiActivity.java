/*
 * Hosts two tabs: the company address book and the user's subordinates. On a first setup it forces
 * tab 0 and adds both fragments. Otherwise it restores tab state only when a saved bundle exists.
 */
package com.bririto.emp.activies.tongShi;

import android.os.Bundle;
import android.util.Log;

import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

/**
 * 
 * @Description:通讯录。
 */
public class TongShiActivity extends BaseMenuSherlockActionBar {
	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_liu_cheng_ren_wu;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			if (!isInitTab()) {
				// 设置初始化的Tab。
				getIntent().putExtra("currentTab", 0);
				initTabHost();
				addTabItem("公司通讯录", "公司通讯录", new TongXunLuPullFragment());
				addTabItem("我的下属", "我的下属", new XiaShuPullFragment());
				finishInitTabHost();
			} else {
				if (savedInstanceState != null) {
					loadTabHost(savedInstanceState);
				}
			}
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "初始化失败。", e);
			// Any failure during tab setup is logged and shown as a toast rather than propagated.
			ToastUtil.show(TongShiActivity.this, "初始化失败");
		}
	}
}
