/*
 * Shows one member's sales records in a pull-to-refresh list fragment and lets the user filter
 * them from a drawer of search fields. initActivity requires an "id" extra, creates or recovers
 * the fragment in R.id.listViewItemLayout, then wires the drawer controls in initSearch. The menu
 * search item toggles the drawer. The drawer's search button gathers the outlet text, date range
 * and review state into a map and passes it to the fragment's search, and the clear button resets
 * the fields. The fragment reads the same "id" extra from this activity's intent for its requests.
 */
package com.bririto.emp.activies.keHu.huiYuan;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

public class XiaoShouJiLuActivity extends BaseMenuSherlockActionBar implements View.OnClickListener {

	public static final String TAB_WO_DE = "0";
	public static final String TAB_XIA_SHU = "1";
	private XiaoShouJiLuFragment woDeHuiYuanFragment;
	private RadioButton weiShenHe;
	private RadioButton buTongGuo;
	private RadioButton tongGuo;
	private RadioButton quanBu;
	private EditText searchViewEV1;
	private EditText kaiShiShiJian;
	private EditText jieShuShiJian;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getSupportMenuInflater().inflate(R.menu.back_search, menu);
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "初始化菜单失败", e);
			ToastUtil.show(this, "初始化菜单失败");
		}
		// Returning true even after an inflate failure still lets the menu be displayed.
		return true;
	}

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.common_list_search_view_process;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// A missing or empty "id" stops setup here, so the drawer, fragment and search fields
			// are never initialised, and the fragment's requests could not carry a member id
			// anyway.
			if (StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
				ToastUtil.show("ID为空");
				return;
			}
			initDrawerLayout();
			// The fragment is created on a fresh create and looked up again after a restore.
			// onClick checks the field for null before searching.
			if (savedInstanceState == null) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				woDeHuiYuanFragment = new XiaoShouJiLuFragment();
				fragmentTransaction.add(R.id.listViewItemLayout, woDeHuiYuanFragment);
				fragmentTransaction.commit();
			} else {
				woDeHuiYuanFragment = (XiaoShouJiLuFragment) getSupportFragmentManager().findFragmentById(R.id.listViewItemLayout);
			}
			initSearch();

		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case R.id.menuSearch:
				// The one menu item serves both ways: it opens a closed drawer and closes an open
				// one.
				if (mDrawerLayout.isDrawerOpen(mSearchLayout)) {
					mDrawerLayout.closeDrawer(mSearchLayout);
				} else {
					mDrawerLayout.openDrawer(mSearchLayout);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show(this, "操作失败");
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reveals the optional rows of the shared search layout (outlet, review state, date range) and
	 * keeps the inputs in fields, because onClick and ClearSearchArgs read them later. Both date
	 * fields get pickers, and compareDate receives both fields as a pair.
	 */
	private void initSearch() {
		findViewById(R.id.layout1).setVisibility(View.VISIBLE);
		findViewById(R.id.shenHe_Layout).setVisibility(View.VISIBLE);// 审核布局
		findViewById(R.id.layoutRiQi).setVisibility(View.VISIBLE);
		TextView searchViewTV1 = (TextView) findViewById(R.id.searchViewTV1);
		Button searchButton = (Button) findViewById(R.id.searchButton);
		Button backButton = (Button) findViewById(R.id.backButton);
		Button cleanButton = (Button) findViewById(R.id.cleanButton);
		weiShenHe = (RadioButton) findViewById(R.id.weiShenHe);
		buTongGuo = (RadioButton) findViewById(R.id.buTongGuo);
		tongGuo = (RadioButton) findViewById(R.id.tongGuo);
		quanBu = (RadioButton) findViewById(R.id.quanBu);
		searchViewEV1 = (EditText) findViewById(R.id.searchViewEV1);
		kaiShiShiJian = (EditText) findViewById(R.id.kaiShiShiJian);
		jieShuShiJian = (EditText) findViewById(R.id.jieShuShiJian);
		// "All" is checked by default, so a first search sends an empty review state.
		quanBu.setChecked(true);
		CommonsUtil.initDatePickerDialog(kaiShiShiJian, this);
		CommonsUtil.initDatePickerDialog(jieShuShiJian, this);
		CommonsUtil.compareDate(kaiShiShiJian, jieShuShiJian);
		searchViewTV1.setText("所属网点 : ");
		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);
	}

	/**
	 * Restores the same defaults that initSearch sets: empty outlet and dates, with the review
	 * state back on "all".
	 */
	private void ClearSearchArgs() {
		searchViewEV1.setText("");
		kaiShiShiJian.setText("");
		jieShuShiJian.setText("");
		quanBu.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchButton:
			// The drawer closes even when the fragment is null and no search runs.
			mDrawerLayout.closeDrawer(mSearchLayout);
			if (woDeHuiYuanFragment != null) {
				Map<String, String> args = new HashMap<String, String>();
				args.put("wangDianName", searchViewEV1.getText().toString());
				args.put("beginDate", kaiShiShiJian.getText().toString());
				args.put("endDate", jieShuShiJian.getText().toString());
				// Review-state codes sent to the server: unreviewed "0", approved "1", rejected
				// "2". With quanBu checked none of the ifs match, so shenHeState is sent as "".
				String state ="";
				if (weiShenHe.isChecked()) {
					state = "0";				
				} 
				if (buTongGuo.isChecked()) {
					state = "2";
					
				} 
				if (tongGuo.isChecked()) {
					state = "1";
					
				} 
				args.put("shenHeState", state);
				woDeHuiYuanFragment.search(args);
			}
			break;
		case R.id.backButton:
			mDrawerLayout.closeDrawer(mSearchLayout);
			break;
		case R.id.cleanButton:
			ClearSearchArgs();
			break;
		}

	}

}
