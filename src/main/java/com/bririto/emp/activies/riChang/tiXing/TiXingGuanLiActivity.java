/*
 * Hosts the reminders list screen. On first creation it adds a TiXingGuanLiListFragment into
 * listViewItemLayout. The action bar's back item returns to RiChangGongZuoActivity through a clean
 * start with no arguments.
 */
package com.bririto.emp.activies.riChang.tiXing;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.kaoQin.ShangBanDaKaActivity;
import com.bririto.emp.activies.riChang.RiChangGongZuoActivity;

import java.util.HashMap;
import java.util.Map;

public class TiXingGuanLiActivity extends BaseMenuSherlockActionBar{

	@Override
	protected void setLayoutResID() {
		// Uses the shared list layout, whose listViewItemLayout container receives the fragment in
		// initActivity.
		layoutResID = R.layout.common_list_view_process;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// Skipped when restoring state, because the FragmentManager then brings back the existing
		// fragment and a second add would duplicate the list.
		if (savedInstanceState == null) {
			try {
				FragmentManager fragmentManager=getSupportFragmentManager();
				FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.listViewItemLayout, new TiXingGuanLiListFragment());
				fragmentTransaction.commit();
			} catch (Exception e) {
				
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Inflates the shared back menu. If inflation throws, the error is logged and the
			// superclass result is still returned.
			getSupportMenuInflater().inflate(R.menu.back, menu);
			return super.onCreateOptionsMenu(menu);
		} catch (Exception e) {
			LogUtil.logError(ShangBanDaKaActivity.class.toString(), "初始化菜单失败", e);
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
				// Navigation happens before delegating, and the superclass still receives every
				// item, back included.
				ActivityUtil.startActivityClean(this, RiChangGongZuoActivity.class, args);
				break;
			default:
				break;
			}
			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			LogUtil.logError(ShangBanDaKaActivity.class.toString(), "操作失败", e);
			return super.onOptionsItemSelected(item);
		}
	}
}
