/*
 * Hosts the personal-authorization list screen: it sets a shared list layout, places a
 * ShouQuanGuanLiListFragment into its listViewItemLayout container, and inflates a menu whose add
 * and back items go to ShouQuanAddActivity or GengDuoGongNengActivity through
 * ActivityUtil.startActivityClean with an empty argument map.
 */
package com.bririto.emp.activies.gengDuo.shouquan;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.gengDuo.GengDuoGongNengActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人授权
 *
 */
public class ShouQuanGuanLiActivity extends BaseMenuSherlockActionBar {	
	
	@Override
	public void setLayoutResID() {
		layoutResID=R.layout.common_list_view_process;
	}
	

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// Only add the fragment on a fresh start; after recreation the fragment manager restores
		// the existing one, so adding it again would stack a second list.
		if (savedInstanceState == null) {
			try {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ShouQuanGuanLiListFragment listFragment = new ShouQuanGuanLiListFragment();
				ft.add(R.id.listViewItemLayout, listFragment);
				ft.commit();
			} catch (Exception e) {
				LogUtil.logError(ShouQuanGuanLiActivity.class.toString(),"初始化失败", e);
				ToastUtil.show("初始化失败");
			}
		}
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.back_add, menu);
			// Inflation errors are only logged; both paths still defer to the base class, so the
			// menu call returns the same way either way.
			return super.onCreateOptionsMenu(menu);
		}catch (Exception e) {
			LogUtil.logError(ShouQuanGuanLiActivity.class.toString(),"初始化菜单失败",e);
			return super.onCreateOptionsMenu(menu);
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			int id = item.getItemId();
			Map<String, String> map = new HashMap<String, String>();
			switch (id) {
			// Any other item id falls through to the base handler without starting anything.
			case R.id.menuAdd:
				ActivityUtil.startActivityClean(this,
						ShouQuanAddActivity.class, map);
				break;
			case R.id.menuBack:
				ActivityUtil.startActivityClean(this,
						GengDuoGongNengActivity.class, map);
				break;
			
			}
			return super.onOptionsItemSelected(item);
		}catch (Exception e) {
			LogUtil.logError(ShouQuanGuanLiActivity.class.toString(),"操作失败", e);
		}
		// Reached only when an exception was caught above.
		return super.onOptionsItemSelected(item);
	}

	


}
