/*
 * Hosts the favorites list screen. On first creation it adds a ShouCangGuanLiListFragment into the
 * listViewItemLayout container. Its action bar offers a back item that opens
 * RiChangGongZuoActivity through ActivityUtil.startActivityClean.
 */
package com.bririto.emp.activies.riChang.shouCang;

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

public class ShouCangGuanLiActivity extends BaseMenuSherlockActionBar{
	
	/**
	 * 设置页面资源id
	 */
	@Override
	public void setLayoutResID() {
		// Uses the shared common_list_view_process layout, which must contain listViewItemLayout,
		// the container that initActivity adds the fragment to.
		layoutResID = R.layout.common_list_view_process;
	}
	
	@Override
	public void initActivity(Bundle savedInstanceState) {
		// Runs only on a fresh start, because after recreation the FragmentManager restores the
		// fragment it already holds, and adding it again would stack a second list.
		if (savedInstanceState == null) {
			try {
				FragmentManager fragmentManager=getSupportFragmentManager();
				FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.listViewItemLayout, new ShouCangGuanLiListFragment());
				fragmentTransaction.commit();
			} catch (Exception e) {
				LogUtil.logError(ShouCangGuanLiActivity.class.toString(), "初始化失败", e);
				// A failed transaction is logged and reported with a toast, and the screen is left
				// without its list.
				ToastUtil.show("初始化失败");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getSupportMenuInflater().inflate(R.menu.back, menu);
			return super.onCreateOptionsMenu(menu);
		} catch (Exception e) {
			LogUtil.logError(ShouCangGuanLiActivity.class.toString(), "初始化菜单失败", e);
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id=item.getItemId();
			Map<String,String> args=new HashMap<String,String>();
			switch (id) {
			case R.id.menuBack:
				// The argument map is empty. After navigating, every item, back included, is still
				// passed to the superclass handler, and any other id goes straight there.
				ActivityUtil.startActivityClean(this, RiChangGongZuoActivity.class, args);
				break;
			default:
				break;
			}
			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			LogUtil.logError(ShouCangGuanLiActivity.class.toString(), "操作失败", e);
			return super.onOptionsItemSelected(item);
		}
	}
}
