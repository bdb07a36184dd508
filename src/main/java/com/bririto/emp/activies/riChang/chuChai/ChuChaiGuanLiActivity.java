/*
 * Hosts the business-trip management screen. On first creation it adds a ChuChaiGuanLiListFragment
 * into listViewItemLayout. The back_add options menu either opens ChuChaiAddActivity or returns to
 * RiChangGongZuoActivity, both through ActivityUtil.startActivityClean. Failures in setup or menu
 * handling are logged and shown as a toast instead of being thrown.
 */
package com.bririto.emp.activies.riChang.chuChai;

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
 * 出差管理
 */
public class ChuChaiGuanLiActivity extends BaseMenuSherlockActionBar {
    @Override
    public void setLayoutResID() {
        layoutResID = R.layout.common_list_view_process;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // Only on first creation: after recreation the FragmentManager restores the existing
        // fragment, and adding another would stack a second list on top.
        if (savedInstanceState == null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.listViewItemLayout, new ChuChaiGuanLiListFragment());
                fragmentTransaction.commit();
            } catch (Exception e) {
                LogUtil.logError(ChuChaiGuanLiActivity.class.toString(), "初始化失败", e);
                ToastUtil.show("初始化失败");
            }
        }
    }

    /**
     * 初始化菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getSupportMenuInflater().inflate(R.menu.back_add, menu);
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "初始化菜单出错", e);
            ToastUtil.show("初始化菜单出错");
        }
        // True is returned even when inflation failed, so the options menu is still shown.
        return true;
    }

    /**
     * 菜单操作：添加出差申请或返回
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();
            if (itemId == R.id.menuAdd) {
                ActivityUtil.startActivityClean(this, ChuChaiAddActivity.class, null);
            } else if (itemId == R.id.menuBack) {
                // Back opens the daily-work menu activity explicitly instead of finishing this
                // one.
                ActivityUtil.startActivityClean(this, RiChangGongZuoActivity.class, null);
            }
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "操作失败", e);
            ToastUtil.show("操作失败");
        }
        // The superclass is called for every item, including the two handled above, and its result
        // is what gets returned.
        return super.onOptionsItemSelected(item);
    }
}
