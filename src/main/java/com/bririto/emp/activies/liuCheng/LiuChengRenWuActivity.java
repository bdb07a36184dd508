/*
 * Hosts the three task lists as tabs, in the order to-do, done and inbox.
 */
package com.bririto.emp.activies.liuCheng;

import android.os.Bundle;
import android.util.Log;

import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.emp.R;

/**
 * 流程任务
 */
public class LiuChengRenWuActivity extends BaseMenuSherlockActionBar{
	@Override
	protected void setLayoutResID(){
		layoutResID = R.layout.activity_liu_cheng_ren_wu;
	}
	/**
	 * 界面初始化
	 */
	@Override
	protected void initActivity(Bundle savedInstanceState){
		try{
			// Tabs are built only on the first initialization; later they are restored from saved
			// state, and with no saved state nothing is done.
			if(!isInitTab()){
				initTabHost();	
				addTabItem("待办任务", "待办任务", new DaiBanLiuChengFragment());
				addTabItem("已办任务", "已办任务", new YiBanLiuChengFragment());
				addTabItem("收件箱", "收件箱", new ShouJianXiangFragment());
				finishInitTabHost();
			}else if(savedInstanceState!=null){
				loadTabHost(savedInstanceState);
			}
		}catch (Exception e) {
			Log.e(getClass().toString(), "读取流程任务失败。", e);
		}
	}
}
