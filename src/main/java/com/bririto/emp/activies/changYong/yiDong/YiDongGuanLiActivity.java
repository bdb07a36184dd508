/*
 * Hosts three personnel tabs in the base tab host: onboarding, transfer and resignation lists,
 * each backed by its own fragment. Its back menu item reopens ChangYongActivity.
 */
package com.bririto.emp.activies.changYong.yiDong;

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
 * 人员管理Activity
 */
public class YiDongGuanLiActivity extends BaseMenuSherlockActionBar {
	
	public final static String TAB_RU_ZHI = "0";
	public final static String TAB_YI_DONG = "1";
	public final static String TAB_LI_ZHI = "2";
	
	private RuZhiFragment ruZhiFragment;
	private YiDongFragment yiDongFragment;
	private LiZhiFragment liZhiFragment;

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_liu_cheng_ren_wu;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// 注意顺序 加载初始化tab内容之前需先判断是否已经加载过
			if (isInitTab()) {
				if (savedInstanceState != null) {
					loadTabHost(savedInstanceState);
				}
			} else {
				initTabHost();
				ruZhiFragment = new RuZhiFragment();
				this.addTabItem("人员入职", "人员入职", ruZhiFragment);
				yiDongFragment = new YiDongFragment();
				this.addTabItem("人员异动", "人员异动", yiDongFragment);
				liZhiFragment = new LiZhiFragment();
				this.addTabItem("人员离职", "人员离职", liZhiFragment);
				// Called once, after all addTabItem calls, to complete the tab host setup.
				finishInitTabHost();
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "初始化失败。", e);
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
        	this.getSupportMenuInflater().inflate(R.menu.back, menu);
        } catch (Exception e) {
    		LogUtil.logError(this.getClass().toString(), "初始化菜单出错", e);
    		ToastUtil.show("初始化菜单出错");
        }
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if(item.getItemId() == R.id.menuBack) {
		    	// Opens ChangYongActivity with no extras through startActivityClean.
		    	ActivityUtil.startActivityClean(this,ChangYongActivity.class,null);
			}
		} catch (Exception e) {
    		LogUtil.logError(this.getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		// The base handler still runs for every item, including menuBack.
		return super.onOptionsItemSelected(item);
	}
}
