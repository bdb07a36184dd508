/*
 * Builds the visit-track menu: initActivity gets its rows from initBaiFangGuiJi and hands them to
 * packListItemFragment, which renders them into listViewItemLayout. Each row is a map whose
 * "intent", "activity" and "args" entries describe the screen to open, and the Back menu item
 * restarts BaiFangGuanLiActivity through ActivityUtil.startActivityClean.
 */
package com.bririto.emp.activies.baiFang.guiJi;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.BaiFangGuanLiActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiFangGuiJiGuanLiActivity extends BaseMenuSherlockActionBar {

	@Override
	public void setLayoutResID() {
		// The shared list-with-progress layout, whose listViewItemLayout container receives the
		// rows built below.
		layoutResID = R.layout.common_list_view_process;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		List<Map<String, Object>> list = initBaiFangGuiJi(this);
		packListItemFragment(list, R.id.listViewItemLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		try {
			if (item.getItemId() == R.id.menuBack) {
				ActivityUtil.startActivityClean(this, BaiFangGuanLiActivity.class, null);
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Static so other screens can build the same rows; the Context is stored in each clickable row
	 * under "activity".
	 */
	public static List<Map<String, Object>> initBaiFangGuiJi(Context activity) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// A row with only an empty title and no "intent" entry.
		Map<String, Object> tmap = new HashMap<String, Object>();
		tmap.put("title", "");
		list.add(tmap);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "我的拜访签到轨迹");
		map.put("intent", BaiFangGuiJiInitActivity.class);
		map.put("KEEP_ACTIVITY_KEY", "");

		map.put("activity", activity);
		Map<String, String> argsmap = new HashMap<String, String>();
		// "1" and "2" match the Type values BaiFangGuiJiInitActivity checks to choose between the
		// own-track and subordinate-track modes.
		argsmap.put("Type", "1");
		map.put("args", argsmap);
		list.add(map);

		// The same tmap instance is put again and added a second time, so the list holds that one
		// map at indexes 0 and 2, four entries in all.
		tmap.put("title", "");
		list.add(tmap);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("title", "下属拜访签到轨迹");
		map2.put("intent", BaiFangGuiJiInitActivity.class);
		map2.put("KEEP_ACTIVITY_KEY", "");
		map2.put("activity", activity);
		Map<String, String> argsmap2 = new HashMap<String, String>();
		argsmap2.put("Type", "2");
		map2.put("args", argsmap2);
		list.add(map2);

		return list;
	}
}
