/*
 * Shows the details of one dealer visit report. It reads the report id, dealer id, dealer name and
 * visit date from the launching intent, shows the dealer name as the action bar subtitle and the
 * visit date in stateText. On first creation it adds the detail fragment into listViewItemLayout,
 * and the fragment later calls setMuBiao to replace the subtitle. The back menu item and the
 * hardware back key both start the report list activity again for the same dealer through
 * ActivityUtil.startActivityClean.
 */
package com.bririto.emp.activies.baiFang.jingXiaoShang;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

public class JingXiaoShangBaiFangXiangQingActivity extends BaseMenuSherlockActionBar implements
		JingXiaoShangBaiFangXiangQingFragment.XiangQingInterface {

	/**
	 * 拜访报告ID
	 */
	private String baogaoId;
	/**
	 * 经销商ID
	 */
	private String dealerId;
	/**
	 * 经销商名称
	 */
	private String dealerName;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// Passes the same dealerId and dealerName as onKeyDown, so the report list reopens for
			// this dealer.
			case R.id.menuBack :// 返回
				Map<String, String> args = new HashMap<String, String>();
				args.put("dealerId", dealerId);
				args.put("dealerName", dealerName);
				ActivityUtil.startActivityClean(this,
						JingXiaoShangBaiFangBaoGaoActivity.class, args);
				break;
			// Refresh only shows the progress indicator. As the last case it needs no break.
			case R.id.menuShuaXin :// 刷新
				this.showProcess(this);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys go straight to super. The back key also reaches super after the report list
		// has been started.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Map<String, String> args = new HashMap<String, String>();
			args.put("dealerId", dealerId);
			args.put("dealerName", dealerName);
			ActivityUtil.startActivityClean(this,
					JingXiaoShangBaiFangBaoGaoActivity.class, args);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setLayoutResID() {
		// This layout has to contain stateText and listViewItemLayout, because initActivity looks
		// both up.
		this.layoutResID = R.layout.common_list_view_info_process;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		try {
			this.baogaoId = this.getIntent().getStringExtra("baogaoId");
			// The extras are checked in order: report id, dealer id, dealer name. The first empty
			// one shows a toast and returns, so the subtitle, date and fragment are not set up.
			if (StringUtils.isEmpty(baogaoId)) {
				ToastUtil.show("报告id为空");
				return;
			}
			this.dealerId = this.getIntent().getStringExtra("dealerId");
			if (StringUtils.isEmpty(dealerId)) {
				ToastUtil.show("经销商id为空");
				return;
			}

			this.dealerName = this.getIntent().getStringExtra("dealerName");
			if (StringUtils.isEmpty(dealerName)) {
				ToastUtil.show("经销商名称为空");
				return;
			}
			getSupportActionBar().setSubtitle(dealerName);

			TextView stateText = (TextView) findViewById(R.id.stateText);
			stateText
					.setText(this.getIntent().getStringExtra("baiFangRiQi"));
			// A non-null saved state means the fragment manager restores the fragment itself, so
			// adding it again would give a second copy.
			if (savedInstanceState == null) {
				FragmentManager sfm = getSupportFragmentManager();
				FragmentTransaction sft = sfm.beginTransaction();
				sft.add(R.id.listViewItemLayout,
						new JingXiaoShangBaiFangXiangQingFragment());
				sft.commit();
			}
		} catch (Exception e) {
			Log.e(getClass().toString(), "初始化界面失败。", e);
			ToastUtil.show(this, "初始化界面失败。");
		}
	}

	@Override
	public void setMuBiao(String muBiao, String wangDianName) {
		getSupportActionBar().setSubtitle(wangDianName);
	}
}
