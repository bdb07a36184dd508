/*
 * Builds the entry list for a customer-management menu screen and hands it to the base activity's
 * list builder. initActivity calls initRiChangGongZuo with this activity, then passes the result
 * to packListItemFragment, which fills the view R.id.listViewItemLayout. Each entry is a map that
 * uses the same keys: a title, the activity class to open, the context, and an empty
 * KEEP_ACTIVITY_KEY. A title-only entry with no target class appears at two positions.
 */
package com.bririto.emp.activies.keHu;

import android.content.Context;
import android.os.Bundle;

import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.emp.R;
import com.bririto.emp.activies.keHu.huiYuan.WoDeHuiYuanActivity;
import com.bririto.emp.activies.keHu.jingXiaoShang.WoDeJingXiaoShangActivity;
import com.bririto.emp.activies.keHu.tongXunLu.KeHuTongXunLuActivity;
import com.bririto.emp.activies.keHu.wangDian.WoDeWangDianActivity;
import com.bririto.emp.activies.keHu.xiTong.WoDeXiTongActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeHuGuanLiActivity extends BaseMenuSherlockActionBar {

	@Override
	public void setLayoutResID() {
		this.layoutResID = R.layout.common_list_view_process;
	}
	
	
	@Override
	public void initActivity(Bundle savedInstanceState) {
		List<Map<String, Object>> data = initRiChangGongZuo(this);
		
		packListItemFragment(data, R.id.listViewItemLayout);
	}
	
	/**
	 * Returns seven maps in fixed order: the title-only map, dealers, systems, outlets, members,
	 * the title-only map again, and the customer address book. The list order is the order in
	 * which they are added.
	 */
	public static List<Map<String, Object>> initRiChangGongZuo(Context activity) {
		List<Map<String, Object>> data = new ArrayList<Map<String, java.lang.Object>>();
		
		// This one map instance is added at index 0 and again at index 5, so any change to it
		// shows in both rows.
		Map<String, Object> rigeang = new HashMap<String, Object>();
		rigeang.put("title", "");
		data.add(rigeang);
		
		Map<String, Object> wdjxs = new HashMap<String, Object>();
		wdjxs.put("title", "我的经销商");
		wdjxs.put("intent", WoDeJingXiaoShangActivity.class);
		// Every target entry stores the caller's Context, so the returned list holds a reference
		// to that activity.
		wdjxs.put("activity", activity);
		wdjxs.put("KEEP_ACTIVITY_KEY", "");
		data.add(wdjxs);
		
		Map<String, Object> wdxt = new HashMap<String, Object>();
		wdxt.put("title", "我的系统");
		wdxt.put("intent", WoDeXiTongActivity.class);
		wdxt.put("activity", activity);
		wdxt.put("KEEP_ACTIVITY_KEY", "");
		data.add(wdxt);
		
		
		Map<String, Object> wddw = new HashMap<String, Object>();
		wddw.put("title", "我的网点");
		wddw.put("intent", WoDeWangDianActivity.class);
		wddw.put("activity", activity);
		wddw.put("KEEP_ACTIVITY_KEY", "");
		data.add(wddw);
		
		Map<String, Object> wdhy = new HashMap<String, Object>();
		wdhy.put("title", "我的会员");
		wdhy.put("intent", WoDeHuiYuanActivity.class);
		wdhy.put("activity", activity);
		wdhy.put("KEEP_ACTIVITY_KEY", "");
		data.add(wdhy);
		
		data.add(rigeang);
		
		Map<String, Object> tlx = new HashMap<String, Object>();
		tlx.put("title", "客户通讯录");
		tlx.put("intent", KeHuTongXunLuActivity.class);
		tlx.put("activity", activity);
		tlx.put("KEEP_ACTIVITY_KEY", "");
		data.add(tlx);
		return data;
	}

}
