/*
 * Builds the menu of common functions as an ordered list of row maps and hands it to
 * packListItemFragment for the changYongListFragment container. Each real entry holds a title,
 * this activity, and the activity class it opens. An entry whose title is empty and which holds no
 * target sits between groups as a separator. The groups are three market-expense entries, two
 * application entries, two personnel-change entries, and one inspection entry.
 */
package com.bririto.emp.activies.changYong;

import android.os.Bundle;

import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.emp.R;
import com.bririto.emp.activies.changYong.daoGou.DaoGouGuanLiActivity;
import com.bririto.emp.activies.changYong.dingDan.WoDeXiaoShouDingDanActivity;
import com.bririto.emp.activies.changYong.fanKui.ShiChangFanKuiActivity;
import com.bririto.emp.activies.changYong.heCha.ShiChangHeChaActivity;
import com.bririto.emp.activies.changYong.heXiao.ShiChangHeXiaoActivity;
import com.bririto.emp.activies.changYong.shiChang.ShiChangFeiYongActivity;
import com.bririto.emp.activies.changYong.shiWu.KeHuShiWuGuanLiActivity;
import com.bririto.emp.activies.changYong.yiDong.YiDongGuanLiActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用-首页
 * 
 */
public class ChangYongActivity extends BaseMenuSherlockActionBar {
	@Override
	public void setLayoutResID() {
		// Only assigns the field, which the base class reads.
		layoutResID = R.layout.activity_chang_yong;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// This one map instance is added five times, so changing it alters every separator.
		Map<String, Object> blankItem = new HashMap<String, Object>();
		blankItem.put("title", "");
		result.add(blankItem);

		Map<String, Object> applyHeader = new HashMap<String, Object>();
		applyHeader.put("title", "市场费用申请");
		applyHeader.put("activity", this);
		applyHeader.put("intent", ShiChangFeiYongActivity.class);
		// Every real entry in this list stores an empty string under this key.
		applyHeader.put("KEEP_ACTIVITY_KEY", "");
		result.add(applyHeader);

		Map<String, Object> huodongFankui = new HashMap<String, Object>();
		huodongFankui.put("title", "市场活动反馈");
		huodongFankui.put("activity", this);
		huodongFankui.put("intent", ShiChangFanKuiActivity.class);
		huodongFankui.put("KEEP_ACTIVITY_KEY", "");
		result.add(huodongFankui);
		
		Map<String, Object> shichangHexiao = new HashMap<String, Object>();
		shichangHexiao.put("title", "市场费用核销");
		shichangHexiao.put("activity", this);
		shichangHexiao.put("intent", ShiChangHeXiaoActivity.class);
		shichangHexiao.put("KEEP_ACTIVITY_KEY", "");
		result.add(shichangHexiao);

		// Ends the market-expense group.
		result.add(blankItem);
		
		Map<String, Object> xiaoshouHeader = new HashMap<String, Object>();
		xiaoshouHeader.put("title", "销售订单申请");
		xiaoshouHeader.put("activity", this);
		xiaoshouHeader.put("intent", WoDeXiaoShouDingDanActivity.class);
		xiaoshouHeader.put("KEEP_ACTIVITY_KEY", "");
		result.add(xiaoshouHeader);
		
		
		Map<String, Object> keHuShiWuGuanli = new HashMap<String, Object>();
		keHuShiWuGuanli.put("title", "客户事务申请");
		keHuShiWuGuanli.put("activity", this);
		keHuShiWuGuanli.put("intent", KeHuShiWuGuanLiActivity.class);
		keHuShiWuGuanli.put("KEEP_ACTIVITY_KEY", "");
		result.add(keHuShiWuGuanli);
		// Ends the sales-order and customer-affairs group.
		result.add(blankItem);
		
		Map<String, Object> xiaoshouyiDongGuanLi = new HashMap<String, Object>();
		xiaoshouyiDongGuanLi.put("title", "销售人员异动");
		xiaoshouyiDongGuanLi.put("activity", this);
		xiaoshouyiDongGuanLi.put("intent", YiDongGuanLiActivity.class);
		xiaoshouyiDongGuanLi.put("KEEP_ACTIVITY_KEY", "");
		result.add(xiaoshouyiDongGuanLi);
		
		Map<String, Object> daogouguanli = new HashMap<String, Object>();
		daogouguanli.put("title", "导购人员异动");
		daogouguanli.put("activity", this);
		daogouguanli.put("intent", DaoGouGuanLiActivity.class);
		daogouguanli.put("KEEP_ACTIVITY_KEY", "");
		result.add(daogouguanli);
		// Ends the personnel-change group.
		result.add(blankItem);
		
		Map<String, Object> shichangHecha = new HashMap<String, Object>();
		shichangHecha.put("title", "督检核查");
		shichangHecha.put("activity", this);
		shichangHecha.put("intent", ShiChangHeChaActivity.class);
		shichangHecha.put("KEEP_ACTIVITY_KEY", "");
		result.add(shichangHecha);
		// A trailing separator follows the last entry.
		result.add(blankItem);
		// The list order is the display order, separators included.
		packListItemFragment(result, R.id.changYongListFragment);
	}
}
