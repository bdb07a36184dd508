/*
 * Hosts the application list: on first creation it adds ShenQingGuanLiListFragment into
 * R.id.listViewItemLayout, and its menu opens ShenQingAddActivity for a new entry or goes back to
 * RiChangGongZuoActivity.
 */
package com.bririto.emp.activies.riChang.shenQing;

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

/**
 * 申请管理
 *
 */
public class ShenQingGuanLiActivity extends BaseMenuSherlockActionBar {
    @Override
    public void setLayoutResID() {
        this.layoutResID = R.layout.common_list_view_process;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // On recreation the FragmentManager restores the fragment added earlier, so adding another
        // here would give two lists.
        if (savedInstanceState == null) { // 保存状态下不进行重新加载
            try {
                FragmentManager fm = this.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.listViewItemLayout, new ShenQingGuanLiListFragment());
                ft.commit();
            } catch (Exception e) {
                LogUtil.logError(ShenQingGuanLiActivity.class.toString(),
                        "初始化失败", e);
                ToastUtil.show("初始化失败");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            this.getSupportMenuInflater().inflate(R.menu.back_add, menu);
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "初始化菜单出错", e);
            ToastUtil.show("初始化菜单出错");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both destinations go through ActivityUtil.startActivityClean with no extras. Other item
        // ids reach only the super call, and any exception becomes a log entry and a toast.
        try {
            int id = item.getItemId();
            if (id == R.id.menuAdd) {
                ActivityUtil.startActivityClean(this, ShenQingAddActivity.class, null);
            } else if (id == R.id.menuBack) {
                ActivityUtil.startActivityClean(this, RiChangGongZuoActivity.class, null);
            }
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "操作失败", e);
            ToastUtil.show("操作失败");
        }
        return super.onOptionsItemSelected(item);
    }
}
