/*
 * Shows a points list fragment under a search drawer. The action bar's search item opens or closes
 * the drawer, and the drawer's buttons close it, clear the reason and date fields, or gather them
 * into a map for the fragment's search method. initActivity calls initDrawerLayout before
 * initSearch, and the button handlers rely on the base class's mDrawerLayout and mSearchLayout.
 * The fragment field and the three search EditText fields are filled during setup and read later
 * by onClick.
 */
package com.bririto.emp.activies.keHu.huiYuan;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：积分管理
 *
 */
public class JiFenGuanLiActivity extends BaseMenuSherlockActionBar implements View.OnClickListener {
	/** 我的 */
	public static final String TAB_WO_DE = "0";
	/** 下属 */
	public static final String TAB_XIA_SHU = "1";
	/**
	 * 显示关键字搜索
	 */
	private EditText searchViewEV1,kaiShiShiJian,jieShuShiJian;
	/**
	 * Set in initActivity, either newly created or looked up after recreation; it may still be
	 * null, so the search button checks for that before using it.
	 */
	private JiFenFragment woDeHuiYuanFragment;

	/**
	 * 描述：创建操作栏
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true even when inflation throws; the failure is only logged and shown as a
		// toast.
		try {
			getSupportMenuInflater().inflate(R.menu.back_search, menu);
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "初始化菜单失败", e);
			ToastUtil.show(JiFenGuanLiActivity.this, "初始化菜单失败");
		}
		return true;
	}

	/**
	 * 描述：处理操作栏菜单点击
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();
			// Two separate ifs instead of else-if, but an item has one id, so at most one branch
			// runs. Add opens WoDeHuiYuanAddActivity with currentTab set to TAB_XIA_SHU, "1".
			if (id == R.id.menuAdd) {
				Map<String, String> args = new HashMap<String, String>();
				args.put("currentTab", TAB_XIA_SHU);
				ActivityUtil.startActivity(JiFenGuanLiActivity.this, WoDeHuiYuanAddActivity.class, args);
			}
			if (id == R.id.menuSearch) {
				// 判断搜索展示是否显示，如果显示就关闭栏
				if (mDrawerLayout.isDrawerOpen(mSearchLayout)) {
					mDrawerLayout.closeDrawer(mSearchLayout);
				} else {
					mDrawerLayout.openDrawer(mSearchLayout);
				}
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "操作失败", e);
			ToastUtil.show(JiFenGuanLiActivity.this, "操作失败");
		}
		// The base class gets every item after the local handling, whether or not an id matched or
		// an exception was caught.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.common_list_search_view_process;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// On recreation the fragment manager restores the earlier fragment, so adding it again
		// here would stack a second copy. The drawer and search setup run on every pass.
		try {
			initDrawerLayout(); // 显示搜索输入框
			FragmentManager fm = getSupportFragmentManager();
			if (savedInstanceState == null) {
				// 第一次加载
				FragmentTransaction ft = fm.beginTransaction();
				woDeHuiYuanFragment = new JiFenFragment();
				ft.add(R.id.listViewItemLayout, woDeHuiYuanFragment);
				ft.commit();
			} else {
				// Returns null if no fragment was restored into listViewItemLayout, which is why
				// the search branch checks before calling it.
				woDeHuiYuanFragment = (JiFenFragment) fm.findFragmentById(R.id.listViewItemLayout);
			}
			// Runs on first load and on recreation, because the drawer's views need their text and
			// listeners set again each time.
			initSearch(); // 初始化搜索
		} catch (Exception e) {
			// A failure here leaves later fields null: if initDrawerLayout throws, initSearch
			// never runs and the search EditTexts stay unset.
			Log.e(this.getClass().toString(), "初始化失败。", e);
			ToastUtil.show(JiFenGuanLiActivity.this, "初始化失败");
		}
	}


	/**
	 * 描述：初始化搜索
	 */
	private void initSearch() {
		// 控制搜索栏显示内容
		findViewById(R.id.layout1).setVisibility(View.VISIBLE);//积分事由
		findViewById(R.id.layoutRiQi).setVisibility(View.VISIBLE);//时间段
		// 初始化界面额
		TextView searchViewTV1 = (TextView) findViewById(R.id.searchViewTV1);
		Button searchButton = (Button) findViewById(R.id.searchButton);
		Button backButton = (Button) findViewById(R.id.backButton);
		Button cleanButton = (Button) findViewById(R.id.cleanButton);
		// These three are kept in fields because ClearSearchArgs and the search branch of onClick
		// read them later; the label and buttons are needed only here.
		searchViewEV1 = (EditText) findViewById(R.id.searchViewEV1);
		kaiShiShiJian = (EditText) findViewById(R.id.kaiShiShiJian);
		jieShuShiJian = (EditText) findViewById(R.id.jieShuShiJian);
		CommonsUtil.initDatePickerDialog(kaiShiShiJian, this);
		CommonsUtil.initDatePickerDialog(jieShuShiJian, this);
		CommonsUtil.compareDate(kaiShiShiJian, jieShuShiJian);
		searchViewTV1.setText("积分事由 : ");
		// The activity is the single listener for all three buttons, and onClick tells them apart
		// by view id.
		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);

	}

	/**
	 * Empties the reason and both dates without closing the drawer or searching again, so the list
	 * keeps its last results until Search is pressed.
	 */
	private void ClearSearchArgs() {
		searchViewEV1.setText("");
		kaiShiShiJian.setText("");
		jieShuShiJian.setText("");
	}

	@Override
	public void onClick(View v) {
		int type = v.getId();
		switch (type) {
		case R.id.backButton:
			// 关闭抽屉
			mDrawerLayout.closeDrawer(mSearchLayout);
			break;
		case R.id.cleanButton:
			// 清空
			ClearSearchArgs();
			break;

		case R.id.searchButton:
			// 将搜索条件传过到界面
			mDrawerLayout.closeDrawer(mSearchLayout);
			// The drawer is closed first, so it closes even when no fragment is available and the
			// search is skipped.
			if (woDeHuiYuanFragment != null) {
				Map<String, String> args = new HashMap<String, String>();
				// Empty fields are sent as empty strings, not left out, so the map always holds
				// these three keys.
				args.put("jiFenShiYou", searchViewEV1.getText().toString());
				args.put("beginDate", kaiShiShiJian.getText().toString());
				args.put("endDate", jieShuShiJian.getText().toString());
				System.out.println("---------------"+args.values());
				woDeHuiYuanFragment.search(args);
			}
			break;
		default:
			break;
		}
	}


}
