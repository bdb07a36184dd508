/*
 * Fills a menu list with seven rows and handles the action bar's back item. initActivity builds
 * one map per row, a blank row first and then six rows from item() that each name a target
 * activity class. It passes them with listViewItemLayout to packListItemFragment from the base
 * class. The back item calls ActivityUtil.startActivityClean with ChangYongActivity; any exception
 * there is logged and shown as a toast.
 */
package com.bririto.emp.activies.changYong.shiWu;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.changYong.ChangYongActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户事务申请：六类申请列表的入口
 */
public class KeHuShiWuGuanLiActivity extends BaseMenuSherlockActionBar {

	@Override
	public void setLayoutResID() {
		this.layoutResID = R.layout.common_list_view_process;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		// Only this first row lacks the "intent", "activity" and "KEEP_ACTIVITY_KEY" keys; the six
		// rows below it all carry them.
		Map<String, Object> blankItem = new HashMap<String, Object>();
		blankItem.put("title", "");
		data.add(blankItem);

		data.add(item("新增客户", XinZengKeHuShenQingActivity.class));
		data.add(item("区域客户调整", QuYuKeHuShenQingActivity.class));
		data.add(item("开发票", FaPiaoShenQingActivity.class));
		data.add(item("退换货", TuiHuanShenQingActivity.class));
		data.add(item("产品质量投诉", ChanPinTouSuShenQingActivity.class));
		data.add(item("大龄库存", DaLingKuCunShenQingActivity.class));

		packListItemFragment(data, R.id.listViewItemLayout);
	}

	/**
	 * Every entry goes through here, so each gets the same four keys: title, target class under
	 * "intent", this activity, and an empty KEEP_ACTIVITY_KEY.
	 */
	private Map<String, Object> item(String title, Class<?> cls) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("title", title);
		item.put("intent", cls);
		item.put("activity", this);
		item.put("KEEP_ACTIVITY_KEY", "");
		return item;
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
				ActivityUtil.startActivityClean(this, ChangYongActivity.class, null);
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		// Reached whether or not the back item matched or the start threw, so the superclass still
		// sees every item.
		return super.onOptionsItemSelected(item);
	}
}
