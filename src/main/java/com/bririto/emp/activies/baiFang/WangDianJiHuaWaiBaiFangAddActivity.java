/*
 * Search screen for visiting an outlet outside the plan. A WangDianXuanZePullFragment fills the
 * list area, and every edit of the search box shows a progress indicator and asks the fragment to
 * search by the typed name. The fragment reports completion through the SearchFinish callback,
 * which closes the indicator. The back menu item restarts WangDianBaiFangActivity, passing on the
 * currentTab extra this screen was started with.
 */
package com.bririto.emp.activies.baiFang;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 计划外拜访：按名称查找网点，点击网点后创建拜访日报并进入网点拜访
 */
public class WangDianJiHuaWaiBaiFangAddActivity extends BaseMenuSherlockActionBar implements WangDianXuanZePullFragment.SearchFinish {

	private WangDianXuanZePullFragment wangDianXuanZeFragment;

	private EditText searchName;

	@Override
	protected void setLayoutResID() {
		// The layout must contain the listViewItemLayout container and the searchName box that
		// initActivity looks up.
		layoutResID = R.layout.view_single_search;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// On a fresh start the fragment is created and added. After recreation the fragment
			// manager has already restored it, so it is looked up by container id instead of
			// adding a second copy.
			if (savedInstanceState == null) {
				wangDianXuanZeFragment = new WangDianXuanZePullFragment();
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.listViewItemLayout, wangDianXuanZeFragment);
				fragmentTransaction.commit();
			} else {
				wangDianXuanZeFragment = (WangDianXuanZePullFragment) getSupportFragmentManager().findFragmentById(R.id.listViewItemLayout);
			}

			searchName = (EditText) findViewById(R.id.searchName);
			searchName.setVisibility(View.VISIBLE);
			searchName.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				// Runs after every change, each typed character included, so a search starts per
				// keystroke.
				public void afterTextChanged(Editable s) {
					showProcess(WangDianJiHuaWaiBaiFangAddActivity.this);
					wangDianXuanZeFragment.search(searchName.getText().toString());
				}
			});
		} catch (Exception e) {
			// Setup failures are logged and shown as a toast, and the screen stays open.
			LogUtil.logError(getClass().toString(), "初始化失败", e);
			ToastUtil.show(this, "初始化失败");
		}
	}

	@Override
	public void searchFinish() {
		closeProcess();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == R.id.menuBack) {
				Map<String, String> args = new HashMap<String, String>();
				// A missing currentTab extra puts null into args.
				args.put("currentTab", getIntent().getStringExtra("currentTab"));
				ActivityUtil.startActivityClean(this, WangDianBaiFangActivity.class, args);
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show(this, "操作失败");
		}
		return super.onOptionsItemSelected(item);
	}
}
