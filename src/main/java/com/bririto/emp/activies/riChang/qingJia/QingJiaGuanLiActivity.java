/*
 * Shows the leave request list by placing QingJiaGuanLiListFragment into R.id.listViewItemLayout,
 * with an action bar menu for adding a request or going back. Both menu actions open their target,
 * QingJiaAddActivity or RiChangGongZuoActivity, through ActivityUtil.startActivityClean.
 */
package com.bririto.emp.activies.riChang.qingJia;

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
 * Description:请假申请列表
 */
public class QingJiaGuanLiActivity extends BaseMenuSherlockActionBar {

    @Override
    public void setLayoutResID() {
        layoutResID = R.layout.common_list_view_process;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding it again would stack a second list.
        if (savedInstanceState == null) {
            try {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.listViewItemLayout, new QingJiaGuanLiListFragment());
                fragmentTransaction.commit();
            } catch (Exception e) {
                LogUtil.logError(QingJiaGuanLiActivity.class.toString(), "初始化失败", e);
                ToastUtil.show("初始化失败");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A failed inflate is logged and shown as a toast, and true is still returned so the menu
        // is shown.
        try {
            //加载menu文件到布局
            getSupportMenuInflater().inflate(R.menu.back_add, menu);
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "初始化菜单出错", e);
            ToastUtil.show("初始化菜单出错");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            //获取菜单项ID
            int itemId = item.getItemId();
            // Add opens the request form, and a successful save there comes back to this list
            // through its back().
            if (itemId == R.id.menuAdd) {
                ActivityUtil.startActivityClean(this, QingJiaAddActivity.class,
                        null);
            } else if (itemId == R.id.menuBack) {
                ActivityUtil.startActivityClean(this, RiChangGongZuoActivity.class,
                        null);
            }
        } catch (Exception e) {
            LogUtil.logError(getClass().toString(), "操作失败", e);
            ToastUtil.show("操作失败");
        }
        // Every item, including these two after they are handled, is also passed to the base
        // class.
        return super.onOptionsItemSelected(item);
    }
}
