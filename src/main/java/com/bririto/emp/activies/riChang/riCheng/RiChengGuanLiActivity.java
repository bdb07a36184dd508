/*
 * Shows the schedule list by placing a RiChengGuanLiListFragment into the listViewItemLayout
 * container. The options menu offers back and add actions: back opens RiChangGongZuoActivity and
 * add opens RiChengAddActivity, both with empty arguments.
 */
package com.bririto.emp.activies.riChang.riCheng;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.riChang.RiChangGongZuoActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 日程管理
 */
public class RiChengGuanLiActivity extends BaseMenuSherlockActionBar {

    @Override
    public void setLayoutResID() {
        layoutResID =  R.layout.common_list_view_process;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            //Activity由系统重建时不再重复添加列表Fragment
            return;
        }
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The fragment is added rather than replaced, which is why the restored-state guard
            // above is needed to avoid stacking a second list.
            ft.add(R.id.listViewItemLayout,new RiChengGuanLiListFragment());
            ft.commit();
        } catch (Exception e) {
            LogUtil.logError(RiChengGuanLiActivity.class.toString(), "初始化失败", e);
            ToastUtil.show("初始化失败");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getSupportMenuInflater().inflate(R.menu.back_add, menu);
            // If inflating throws, the error is logged and the superclass result is still returned
            // below.
            return super.onCreateOptionsMenu(menu);
        }catch (Exception e) {
            LogUtil.logError(RiChengGuanLiActivity.class.toString(),"初始化菜单失败",e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int menuItemId = item.getItemId();
            Map<String,String> args = new HashMap<String,String>();
            // Ids other than back and add fall through to the superclass handler unchanged.
            switch (menuItemId) {
                case R.id.menuBack: ActivityUtil.startActivityClean(this, RiChangGongZuoActivity.class,args);break;
                case R.id.menuAdd: ActivityUtil.startActivityClean(this, RiChengAddActivity.class,args);break;
            }
            return super.onOptionsItemSelected(item);
        }catch (Exception e) {
            LogUtil.logError(RiChengGuanLiActivity.class.toString(),"操作失败",e);
        }
        return super.onOptionsItemSelected(item);
    }
}
