/*
 * Shows the list of records for one entry, whose key and display name arrive as the "id" and
 * "wdName" intent extras. The list itself is a ChangGuiHuoDongQingKuangListFragment placed in the
 * layout, and "wdName" becomes the action bar subtitle. The options menu either opens
 * ChangGuiHuoDongQingKuangAddActivity with the same two extras or closes this screen.
 */
package com.bririto.emp.activies.changYong.shiChang;

import android.content.Intent;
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

import java.util.HashMap;
import java.util.Map;

public class ChangGuiHuoDongQingKuangActivity extends BaseMenuSherlockActionBar {

	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.common_list_view_process;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		try {
			// The fragment is added only on a fresh start, because after recreation the fragment
			// manager restores the existing one and a second add would stack a duplicate list.
			if (savedInstanceState == null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction
						.add(R.id.listViewItemLayout,
								new ChangGuiHuoDongQingKuangListFragment());
				fragmentTransaction.commit();
			}
			// Runs on every creation, so the subtitle is set again after a rotation as well.
			getSupportActionBar().setSubtitle(
					getIntent().getStringExtra("wdName"));
		} catch (Exception e) {
			LogUtil.logError(ChangGuiHuoDongQingKuangActivity.class.toString(),
					"初始化失败", e);
			ToastUtil.show("初始化失败");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		boolean flag = false;
		try {
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.back_add, menu);
			// Failures are logged and the base menu is still built, so a broken inflate never
			// leaves the screen without the base menu items.
			flag = super.onCreateOptionsMenu(menu);
		} catch (Exception e) {
			LogUtil.logError(ChangGuiHuoDongQingKuangActivity.class.toString(),
					"初始化菜单失败", e);
			flag = super.onCreateOptionsMenu(menu);
		}
		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		try {
			int id = item.getItemId();
			Map<String, String> args = new HashMap<String, String>();
			switch (id) {
			case R.id.menuAdd:
				Intent addIntent = new Intent(this,
						ChangGuiHuoDongQingKuangAddActivity.class);
				// Both extras are forwarded so the add screen can post against the same id and
				// later reopen this list with the same subtitle.
				addIntent.putExtra("id", getIntent().getStringExtra("id"));
				addIntent.putExtra("wdName", getIntent().getStringExtra("wdName"));
				ActivityUtil.startActivity(this, addIntent);
				break;
			case R.id.menuBack:
				finishActivity();
				break;
			default:
				break;
			}
			// The base handler runs for every item, including menuAdd and menuBack, after the
			// local action.
			flag = super.onOptionsItemSelected(item);
		} catch (Exception e) {
			LogUtil.logError(ChangGuiHuoDongQingKuangActivity.class.toString(),
					"操作失败", e);
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}
}
