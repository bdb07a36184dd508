/*
 * Hosts FeiChangGuiHuoDongQingKuangListFragment inside listViewItemLayout and shows the "wdName"
 * extra as the action bar subtitle. The add menu item forwards the "id" and "wdName" extras it
 * received to FeiChangGuiHuoDongQingKuangAddActivity, and the back item finishes the screen.
 */
package com.bririto.emp.activies.changYong.shiChang;

import android.content.Intent;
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

import java.util.HashMap;

/*
 * 非常规活动情况
 */
public class FeiChangGuiHuoDongQingKuangActivity extends BaseMenuSherlockActionBar {
	@Override
	public void setLayoutResID() {
		layoutResID = R.layout.common_list_view_process;
	}
	
	@Override
	public void initActivity(final Bundle savedInstanceState) {
		//添加列表fragment
		try { 
			// The fragment is added only on first creation; after recreation the fragment manager
			// restores it, and adding it again would stack a second copy.
			if (null == savedInstanceState) { 
			    FragmentManager fragmentManager = getSupportFragmentManager();
			    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			    fragmentTransaction.add(R.id.listViewItemLayout, new FeiChangGuiHuoDongQingKuangListFragment());
			    fragmentTransaction.commit();
		    }
			getSupportActionBar().setSubtitle(getIntent().getStringExtra("wdName"));
        } catch (Exception e) {
            LogUtil.logError(FeiChangGuiHuoDongQingKuangActivity.class.toString(), "初始化失败", e);
            ToastUtil.show("初始化失败");
        }
	}

	// 设置Activity加载相应的菜单
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		boolean result = false;
		try { 
			getSupportMenuInflater().inflate(R.menu.back_add, menu);
		    // The menu's visibility follows the superclass result, and the catch falls back to the
		    // same call.
		    result = super.onCreateOptionsMenu(menu);
		} catch (Exception e) {
			LogUtil.logError(FeiChangGuiHuoDongQingKuangActivity.class.toString(), "初始化菜单失败", e);
			result = super.onCreateOptionsMenu(menu);
		}
		return result;
	}

	//加载的菜单栏按钮事件
	@Override
	public boolean onOptionsItemSelected (final MenuItem item) {
		boolean result = false;
		try {
			int id = item.getItemId();
			new HashMap<String, String>();
			switch (id) {
				case R.id.menuAdd:
					Intent intent = new Intent(this, FeiChangGuiHuoDongQingKuangAddActivity.class);
					// The add screen gets the same id and wdName this activity was started with.
					intent.putExtra("id", getIntent().getStringExtra("id"));
					intent.putExtra("wdName", getIntent().getStringExtra("wdName"));
					ActivityUtil.startActivity(this, intent);
					break;
				case R.id.menuBack:
					finishActivity();
					break;
			}
			
			// Every item, including ones handled in the switch, is still passed to the superclass.
			result = super.onOptionsItemSelected(item);
		} catch (Exception e) {
			LogUtil.logError(FeiChangGuiHuoDongQingKuangActivity.class.toString(), "操作失败", e);
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
