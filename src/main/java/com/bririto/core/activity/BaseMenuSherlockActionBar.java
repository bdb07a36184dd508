/*
 * Adds a drawer with a search panel to the tab base, and makes the home or back menu item and the
 * hardware back key close that panel first. initDrawerLayout must run after the content view with
 * drawer_layout and searchLayout is set. Until then, both fields are null and the close logic in
 * onOptionsItemSelected and onKeyDown is skipped. It also reads the activity's manifest label into
 * mTitleBar. The drawer listener restores that label as the title on close and shows a search
 * title on open.
 */
package com.bririto.core.activity;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

/**
 * 需要左侧有菜单事件
 */
public abstract class BaseMenuSherlockActionBar extends BaseTabSherlockActionBar implements View.OnClickListener
{
	protected String mTitleBar;
	protected DrawerLayout mDrawerLayout;
	protected LinearLayout mSearchLayout;
	/**
	 * 输入法
	 */
	private InputMethodManager imm;

	/**
	 * 获取菜单View
	 */
	@Override
	protected View getMenuView()
	{
		return BaseMenuOnlySherlockActionBar.getInitMenuView(this);
	}

	protected void initDrawerLayout() throws PackageManager.NameNotFoundException
	{
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		mSearchLayout = (LinearLayout)findViewById(R.id.searchLayout);

		// imm must be assigned here, before the listener is registered, because both drawer
		// callbacks use it to hide the keyboard.
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// 强制显示键盘
		imm.showSoftInput(mDrawerLayout, InputMethodManager.SHOW_FORCED);

		PackageManager pm = getPackageManager();
		// If the component is not found, NameNotFoundException goes to the caller and the drawer
		// listener is never registered.
		ActivityInfo activityInfo = pm.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
		// 获取实际具体的标签名
		mTitleBar = activityInfo.loadLabel(pm).toString();

		mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener()
		{
			@Override
			public void onDrawerClosed( View drawerView )
			{
				super.onDrawerClosed(drawerView);
				// Puts back the label read above, undoing the search title that onDrawerOpened
				// set.
				getSupportActionBar().setTitle(mTitleBar);
				// 隐藏键盘
				imm.hideSoftInputFromWindow(mDrawerLayout.getWindowToken(), 0);
			}

			@Override
			public void onDrawerOpened( View drawerView )
			{
				super.onDrawerOpened(drawerView);
				getSupportActionBar().setTitle("搜索");
				// 隐藏键盘
				imm.hideSoftInputFromWindow(mDrawerLayout.getWindowToken(), 0);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		try
		{

			// 如果当前Item存在菜单打开或者关闭
			if( (item.getItemId() == android.R.id.home || item.getItemId() == R.id.menuBack) && null != mDrawerLayout
					&& null != mSearchLayout )
			{
				// 如果菜单以及打开的话，即强制关闭
				if( mDrawerLayout.isDrawerOpen(mSearchLayout) )
				{
					mDrawerLayout.closeDrawer(mSearchLayout);
					return true;
				}
			}
			// 当点击左上角的back时，进行finish界面
			if( item.getItemId() == R.id.menuBack )
			{
				// This is reached only when the drawer was not open, since an open drawer returns
				// true before this point. super still runs afterwards.
				finishActivity();
			}
		}
		catch( Exception e )
		{
			// Errors from closing the drawer or from finishActivity are logged and shown as a
			// toast. The item is then still passed to super.
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show(this, "操作失败");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean flag = false;
		// 当菜单打开时，屏蔽back事件，先关闭菜单
		if( keyCode == KeyEvent.KEYCODE_BACK && null != mDrawerLayout && null != mSearchLayout )
		{
			if( mDrawerLayout.isDrawerOpen(mSearchLayout) )
			{
				mDrawerLayout.closeDrawer(mSearchLayout);
				// Returning true consumes the back key, so the activity stays open and only the
				// search panel closes.
				flag = true;
			}
		}
		if( !flag )
		{
			// Other keys, and back with the panel closed or not yet set up, get the default
			// handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick( View v )
	{
	}
}
