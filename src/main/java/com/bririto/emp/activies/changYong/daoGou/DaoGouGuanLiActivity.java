/*
 * Hosts three tab fragments for staff onboarding, transfer and resignation, plus a back menu item.
 * initActivity builds the tabs the first time and otherwise restores them from the saved state.
 */
package com.bririto.emp.activies.changYong.daoGou;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.changYong.ChangYongActivity;

public class DaoGouGuanLiActivity extends BaseMenuSherlockActionBar{
	
	private DaoGouRuZhiFragment ruZhiFragment;
	private DaoGouYiDongFragment yiDongFragment;
	private DaoGouLiZhiFragment liZhiFragment;
	/**
	 * Keys 0 to 2 follow the order in which initActivity adds the tabs; the tab fragments pass
	 * them to initButtonInfo.
	 */
	public static final String TAB_RU_ZHI = "0";
	public static final String TAB_YI_DONG = "1";
	public static final String TAB_LI_ZHI = "2";
	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_liu_cheng_ren_wu;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// When the tabs already exist and there is no saved state, nothing is rebuilt or
			// restored.
			if(!isInitTab()){
				initTabHost();
				ruZhiFragment = new DaoGouRuZhiFragment();
				addTabItem("人员入职", "人员入职", ruZhiFragment);
				yiDongFragment = new DaoGouYiDongFragment();
				addTabItem("人员异动","人员异动",yiDongFragment);
				liZhiFragment = new DaoGouLiZhiFragment();
				addTabItem("人员离职","人员离职",liZhiFragment);
				finishInitTabHost();
			}else{
				if(savedInstanceState != null){
					loadTabHost(savedInstanceState);
				}
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "初始化失败。", e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// 添加返回按钮
			getSupportMenuInflater().inflate(R.menu.back, menu);
		} catch(Exception e){
			LogUtil.logError(this.getClass().toString(), "初始化菜单出错", e);
			ToastUtil.show("初始化菜单出错");
		}
		// Returning true keeps the inflated back item shown even if inflation failed and was
		// logged.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == R.id.menuBack) {// 返回
				// Back restarts ChangYongActivity through startActivityClean. Every item,
				// including back, is still passed to super afterwards.
				ActivityUtil.startActivityClean(this, ChangYongActivity.class,
						null);
			} 
		} catch(Exception e) {
			LogUtil.logError(this.getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}
	

}
