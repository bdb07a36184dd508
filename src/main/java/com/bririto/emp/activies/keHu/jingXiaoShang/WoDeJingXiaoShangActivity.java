/*
 * Hosts the dealer list. On first creation it adds a WoDeJingXiaoShangListFragment into
 * listViewItemLayout of the shared list layout. Its back menu item opens KeHuGuanLiActivity
 * through startActivityClean with an empty argument map, instead of just finishing.
 */
package com.bririto.emp.activies.keHu.jingXiaoShang;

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
import com.bririto.emp.activies.keHu.KeHuGuanLiActivity;

import java.util.HashMap;
import java.util.Map;

public class WoDeJingXiaoShangActivity extends BaseMenuSherlockActionBar {
	public void setLayoutResID() {
		this.layoutResID = R.layout.common_list_view_process;
	}

	public void initActivity(Bundle savedInstanceState) {
		// On recreation the fragment manager restores the fragment it already holds, so adding
		// another here would stack a second list.
		if (savedInstanceState == null) {
			try{
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();// 调用add方法之前，先调用beginTransaction()
				fragmentTransaction.add(R.id.listViewItemLayout, new WoDeJingXiaoShangListFragment());
				// If commit or any earlier step throws, the container stays empty and a toast is
				// shown.
				fragmentTransaction.commit();
				
			}catch(Exception e){
				LogUtil.logError(WoDeJingXiaoShangActivity.class.toString(), "初始化失败" , e);
				ToastUtil.show("初始化失败");
			}
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 加载菜单
		try{
			getSupportMenuInflater().inflate(R.menu.back, menu);
		}catch(Exception e){
			LogUtil.logError(WoDeJingXiaoShangActivity.class.toString(), "初始化菜单失败" , e);
		}
		// The base result is returned after the back menu is inflated, so a failed inflate is
		// logged without blocking the menu.
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 菜单栏操作
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Handle item selection
			int id = item.getItemId();
			Map<String, String> args = new HashMap<String, String>();
			switch (id) {
				case R.id.menuBack:
					// Back starts the customer screen through startActivityClean rather than
					// finishing, and passes an empty map.
					ActivityUtil.startActivityClean(this, KeHuGuanLiActivity.class, args);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			LogUtil.logError(WoDeJingXiaoShangActivity.class.toString(), "操作失败" , e);
		}
		return super.onOptionsItemSelected(item);
	}
	
}
