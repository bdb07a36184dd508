/*
 * Shows the member list fragment with a search drawer for name, card number, phone, a card-opening
 * date range and a business-owner picker. The owner row starts CommonSingleSearchActivity for a
 * result, and onActivityResult stores the returned ids and names in two string fields and shows
 * the names. The search button sends those ids, together with the typed fields, to
 * WoDeHuiYuanFragment.search. initDrawerLayout runs before initSearch, whose listeners use
 * mDrawerLayout. The chosen owner stays set across drawer openings until Clear resets it.
 */
package com.bririto.emp.activies.keHu.huiYuan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.common.CommonSingleSearchActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：我的会员 
 *
 */
public class WoDeHuiYuanActivity extends BaseMenuSherlockActionBar {
	/** 我的 */
	public static final String TAB_WO_DE = "0";
	/** 下属 */
	public static final String TAB_XIA_SHU = "1";
	/**
	 * 显示业务负责人ID
	 */
	private String xuanZeFuZeRenIdsStr = "";
	/**
	 * 显示业务负责人名称
	 */
	private String xuanZeFuZeRenNamesStr = "";

	/**
	 * 显示关键字搜索
	 */
	private EditText searchViewEV1, searchViewEV2, searchViewEV3,kaiShiShiJian,jieShuShiJian;

	/**
	 * 显示业务负责人名称
	 */
	private TextView searchViewInfoTV1;
	/**
	 * Set in initActivity: created on first load, or found by container id after recreation. The
	 * search button sends its queries here.
	 */
	private WoDeHuiYuanFragment woDeHuiYuanFragment;
	/**
	 * Used as the request code when the owner picker is started, and as the case value checked in
	 * onActivityResult.
	 */
	private final int fzr_RequestCode = 101;

	/**
	 * 描述：创建操作栏
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// currentTab comes from the base class. Tab 0 inflates back_add_search and tab 1
			// inflates back; any other value leaves the menu empty but still returns true.
			if (currentTab.intValue() == 0) {
				getSupportMenuInflater().inflate(R.menu.back_add_search, menu);
			} else if (currentTab.intValue() == 1) {
				getSupportMenuInflater().inflate(R.menu.back, menu);
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "初始化菜单失败", e);
			ToastUtil.show(WoDeHuiYuanActivity.this, "初始化菜单失败");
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
			// Opens the add screen with currentTab "1", TAB_XIA_SHU, as an argument.
			if (id == R.id.menuAdd) {
				Map<String, String> args = new HashMap<String, String>();
				args.put("currentTab", TAB_XIA_SHU);
				ActivityUtil.startActivity(WoDeHuiYuanActivity.this, WoDeHuiYuanAddActivity.class, args);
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
			ToastUtil.show(WoDeHuiYuanActivity.this, "操作失败");
		}
		// Every item reaches the base class after the local handling, including after a caught
		// exception.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.common_list_search_view_process;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// Only the fragment is guarded against recreation, because the fragment manager
			// restores it.
			initDrawerLayout(); // 显示搜索输入框
			if (savedInstanceState == null) {
				// 第一次加载
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				woDeHuiYuanFragment = new WoDeHuiYuanFragment();
				ft.add(R.id.listViewItemLayout, woDeHuiYuanFragment);
				ft.commit();
			} else {
				woDeHuiYuanFragment = (WoDeHuiYuanFragment) getSupportFragmentManager().findFragmentById(R.id.listViewItemLayout);
			}
			// Runs on both paths, because the drawer's labels and listeners are set again on every
			// creation.
			initSearch(); // 初始化搜索
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "初始化失败。", e);
			ToastUtil.show(WoDeHuiYuanActivity.this, "初始化失败");
		}
	}


	/**
	 * Also resets the stored owner ids and names, so a later search sends an empty yeWuFuZeRenId
	 * and the picker is opened with empty HuiXianIds and HuiXianNames.
	 */
	private void ClearSearchArgs() {
		searchViewEV1.setText("");
		searchViewEV2.setText("");
		searchViewEV3.setText("");
		searchViewInfoTV1.setText("");
		xuanZeFuZeRenIdsStr = "";
		xuanZeFuZeRenNamesStr = "";
		kaiShiShiJian.setText("");
		jieShuShiJian.setText("");
	}

	/**
	 * 描述：处理返回值
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch compares resultCode with fzr_RequestCode, so a selection is applied only when
		// the returning activity sets 101 as its result code.
		switch (resultCode) {
			case fzr_RequestCode: {
				// A null Intent leaves the previous owner selection unchanged.
				if (data != null) {
					try {
						Bundle bundle = data.getExtras();
						// Each extra is read only when present, so a result with names but no ids
						// keeps the old ids; the label then shows whatever names string is
						// current.
						if (data.hasExtra("ids"))
							xuanZeFuZeRenIdsStr = data.getStringExtra("ids");
						if (data.hasExtra("names"))
							xuanZeFuZeRenNamesStr = data.getStringExtra("names");
						searchViewInfoTV1.setText(xuanZeFuZeRenNamesStr);
					} catch (Exception e) {
						LogUtil.logError(this.getClass().toString(), "出错", e);
					}
				}
				break;
			}
		}
	}

	/**
	 * 描述：初始化搜索
	 */
	private void initSearch() {
		// 控制搜索栏显示内容
		findViewById(R.id.layout1).setVisibility(View.VISIBLE);
		findViewById(R.id.layout2).setVisibility(View.VISIBLE);
		findViewById(R.id.layout3).setVisibility(View.VISIBLE);
		// Kept in a local because the listener added below opens the owner picker from this row.
		LinearLayout layoutLink1 = (LinearLayout) findViewById(R.id.layoutLink1);
		findViewById(R.id.layoutRiQi).setVisibility(View.VISIBLE);
		layoutLink1.setVisibility(View.VISIBLE);
		// 初始化界面额
		TextView searchViewTV1 = (TextView) findViewById(R.id.searchViewTV1);
		TextView searchViewTV2 = (TextView) findViewById(R.id.searchViewTV2);
		TextView searchViewTV3 = (TextView) findViewById(R.id.searchViewTV3);
		TextView layoutRiQiTV1 = (TextView) findViewById(R.id.layoutRiQiTV1);
		searchViewEV1 = (EditText) findViewById(R.id.searchViewEV1);
		searchViewEV2 = (EditText) findViewById(R.id.searchViewEV2);
		searchViewEV3 = (EditText)findViewById(R.id.searchViewEV3);
		kaiShiShiJian = (EditText)findViewById(R.id.kaiShiShiJian);
		jieShuShiJian = (EditText)findViewById(R.id.jieShuShiJian);
		CommonsUtil.initDatePickerDialog(kaiShiShiJian, this);
		CommonsUtil.initDatePickerDialog(jieShuShiJian, this);
		// Receives the start field first and the end field second, after both have date pickers
		// set up.
		CommonsUtil.compareDate(kaiShiShiJian, jieShuShiJian);
		Button backButton = (Button) findViewById(R.id.backButton);
		Button searchButton = (Button) findViewById(R.id.searchButton);
		Button cleanButton = (Button) findViewById(R.id.cleanButton);
		TextView searchViewLinkTV1 = (TextView) findViewById(R.id.searchViewLinkTV1);
		// Stored as a field because onActivityResult and ClearSearchArgs both write the owner
		// names into it.
		searchViewInfoTV1 = (TextView) findViewById(R.id.searchViewInfoTV1);
		searchViewTV1.setText("姓名 : ");
		searchViewTV2.setText("卡号 : ");
		searchViewTV3.setText("手机号 : ");
		searchViewLinkTV1.setText("业务负责人 : ");
		layoutRiQiTV1.setText("开卡时间 : ");

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭抽屉
				mDrawerLayout.closeDrawer(mSearchLayout);
			}
		});
		cleanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClearSearchArgs();
			}
		});
		// Builds the query from the current text fields and the stored owner ids. Blank inputs
		// become empty strings, and the drawer closes only after the fragment's search call
		// returns.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 将搜索条件传过到界面
				Map<String, String> args = new HashMap<String, String>();
				args.put("xingMing", searchViewEV1.getText().toString());
				args.put("kaHao", searchViewEV2.getText().toString());
				args.put("shouJiHao", searchViewEV3.getText().toString());
				args.put("yeWuFuZeRenId", xuanZeFuZeRenIdsStr);
				args.put("beginDate", xuanZeFuZeRenIdsStr);
				args.put("yeWuFuZeRenId", xuanZeFuZeRenIdsStr);
				args.put("beginDate", kaiShiShiJian.getText().toString());
				args.put("endDate", jieShuShiJian.getText().toString());
				woDeHuiYuanFragment.search(args);
				mDrawerLayout.closeDrawer(mSearchLayout);
			}
		});
		layoutLink1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current ids and names go out as HuiXianIds and HuiXianNames. The url,
				// searchName, getKey and title extras set up the shared search screen for choosing
				// a business owner.
				Intent intent = new Intent(WoDeHuiYuanActivity.this, CommonSingleSearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("HuiXianIds", xuanZeFuZeRenIdsStr);
				bundle.putString("HuiXianNames", xuanZeFuZeRenNamesStr);
				intent.putExtras(bundle);
				// Sent as the string "101", matching the int value of fzr_RequestCode.
				intent.putExtra("QuestCode", "101");
				intent.putExtra("url", "/app/common/common/employee-xia-shu.action");
				intent.putExtra("searchName", "name");
				intent.putExtra("getKey", "label");
				intent.putExtra("title", "选择业务负责人");
				startActivityForResult(intent, fzr_RequestCode);
			}
		});
	}


}
