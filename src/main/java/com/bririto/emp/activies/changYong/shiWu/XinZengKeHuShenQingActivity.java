/*
 * Screen for new-customer applications. On first creation it places a
 * XinZengKeHuShenQingListFragment in the listViewItemLayout container. It inflates the back menu,
 * and choosing menuBack starts KeHuShiWuGuanLiActivity through ActivityUtil.startActivityClean.
 * Setup and menu errors are logged, or for initActivity also toasted, instead of being thrown.
 */
package com.bririto.emp.activies.changYong.shiWu;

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

/**
 * 新增客户申请界面
 */
public class XinZengKeHuShenQingActivity extends BaseMenuSherlockActionBar
{
	@Override
	public void setLayoutResID()
	{
		// Assigns the inherited layoutResID field the shared list-with-process layout, which
		// supplies the listViewItemLayout container used below.
		this.layoutResID = R.layout.common_list_view_process;
	}

	@Override
	public void initActivity(Bundle savedInstanceState)
	{
		// Only on first creation: after a configuration change the FragmentManager restores the
		// fragment it already holds, so adding another would put a second list in the same
		// container.
		if (savedInstanceState == null)
		{
			try
			{
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();

				ft.add(R.id.listViewItemLayout, new XinZengKeHuShenQingListFragment());
				ft.commit();
			}
			catch (Exception e)
			{
				LogUtil.logError(XinZengKeHuShenQingActivity.class.toString(), "初始化失败", e);
				ToastUtil.show("初始化失败");
			}
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result;
		try
		{
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.back, menu);
			result = super.onCreateOptionsMenu(menu);
		}
		catch (Exception e)
		{
			LogUtil.logError(XinZengKeHuShenQingActivity.class.toString(), "初始化菜单失败", e);
			// The menu still goes through the base class even when inflating the back menu fails.
			result = super.onCreateOptionsMenu(menu);
		}
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			int itemId = item.getItemId();
			Map<String, String> args = new HashMap<String, String>();

			switch (itemId)
			{
				case R.id.menuBack:
				{
					// args is always empty here, so this screen passes no values on to the target.
					ActivityUtil.startActivityClean(this, KeHuShiWuGuanLiActivity.class, args);
					break;
				}
			}

			// Reached for every item, including menuBack, so the base class still receives each
			// selection after the back navigation has been started.
			return super.onOptionsItemSelected(item);
		}
		catch (Exception e)
		{
			LogUtil.logError(XinZengKeHuShenQingActivity.class.toString(), "操作失败", e);
			return super.onOptionsItemSelected(item);
		}
	}
}
