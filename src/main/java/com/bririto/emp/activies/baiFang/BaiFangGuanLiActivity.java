/*
 * Builds a menu list of eight entries and passes it to packListItemFragment for the
 * listViewItemLayout container. The first entry has only an empty title. Each of the other seven
 * maps a title to a target activity class, this activity, and an empty KEEP_ACTIVITY_KEY value.
 * Any exception while building is logged and shown as a toast.
 */
package com.bririto.emp.activies.baiFang;

import android.os.Bundle;

import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.guiJi.BaiFangGuiJiGuanLiActivity;
import com.bririto.emp.activies.baiFang.jingXiaoShang.JingXiaoShangBaiFangActivity;
import com.bririto.emp.activies.baiFang.kaoQin.KaoQinGuanLiActivity;
import com.bririto.emp.activies.baiFang.qianDao.QianDaoHuiBaoActivity;
import com.bririto.emp.activies.baiFang.shiChangHuoDong.ShiChangHuoDongBaiFangActivity;
import com.bririto.emp.activies.baiFang.xiTong.XiTongBaiFangActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiFangGuanLiActivity extends BaseMenuSherlockActionBar
{

	@Override
	public void setLayoutResID()
	{
		layoutResID=R.layout.common_list_view_process;
	}

	@Override
	public void initActivity(Bundle savedInstanceState)
	{
		try{
		List<Map<String,Object>> items=new ArrayList<Map<String,Object>>();
		Map<String,Object> titleMap=null;
		Map<String,Object> titleMap1=null;
		Map<String,Object> titleMap2=null;
		Map<String,Object> titleMap3=null;
		Map<String,Object> titleMap4=null;
		Map<String,Object> titleMap5=null;
		Map<String,Object> titleMap6=null;
		Map<String,Object> titleMap7=null;
		titleMap=new HashMap<String, Object>();
		// This leading entry has no "intent" key, so it names no activity to open.
		titleMap.put("title", "");
		items.add(titleMap);
		
		titleMap1=new HashMap<String, Object>();
		titleMap1.put("title", "考勤管理");
		// Every following entry uses the same four keys, so adding a menu item means adding one
		// more map in the same form.
		titleMap1.put("intent", KaoQinGuanLiActivity.class);
		titleMap1.put("activity", this);
		titleMap1.put("KEEP_ACTIVITY_KEY", "");
		items.add(titleMap1);
		
		titleMap2=new HashMap<String, Object>();
		titleMap2.put("title", "经销商拜访");
		titleMap2.put("intent", JingXiaoShangBaiFangActivity.class);
		titleMap2.put("activity", this);
		titleMap2.put("KEEP_ACTIVITY_KEY", "");
		items.add(titleMap2);
		
		titleMap3=new HashMap<String, Object>();
		titleMap3.put("title", "系统拜访");
		titleMap3.put("intent", XiTongBaiFangActivity.class);
		titleMap3.put("activity", this);
		titleMap3.put("KEEP_ACTIVITY_KEY", "");
		items.add(titleMap3);
		
		titleMap4=new HashMap<String, Object>();
		titleMap4.put("title", "网点拜访");
		titleMap4.put("intent", WangDianBaiFangActivity.class);
		titleMap4.put("activity", this);
		titleMap4.put("KEEP_ACTIVITY_KEY", "");
		items.add(titleMap4);
		
		titleMap5=new HashMap<String, Object>();
		titleMap5.put("title", "市场活动拜访");
		titleMap5.put("intent", ShiChangHuoDongBaiFangActivity.class);
		titleMap5.put("activity", this);
		titleMap5.put("KEEP_ACTIVITY_KEY", "");
		items.add(titleMap5);
		
		titleMap6=new HashMap<String, Object>();
		titleMap6.put("title", "签到汇报");
		titleMap6.put("intent", QianDaoHuiBaoActivity.class);
		titleMap6.put("activity", this);
		titleMap6.put("KEEP_ACTIVITY_KEY", "");
		items.add(titleMap6);
		
		titleMap7=new HashMap<String, Object>();
		titleMap7.put("title", "拜访轨迹");
		titleMap7.put("intent", BaiFangGuiJiGuanLiActivity.class);
		titleMap7.put("activity", this);
		titleMap7.put("KEEP_ACTIVITY_KEY", "");
		items.add(titleMap7);
		
		// Entries are passed in insertion order, so the order of the items.add calls above is the
		// menu order.
		this.packListItemFragment(items,R.id.listViewItemLayout);
		
		}catch(Exception e){
			LogUtil.logError(getClass().toString(), "初始化失败", e);
			ToastUtil.show(this, "初始化失败");
		}
	}

}
