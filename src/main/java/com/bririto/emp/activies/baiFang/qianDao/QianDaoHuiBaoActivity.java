/*
 * Check-in report screen with two tabs: the user's own reports (QianDaoPullFragment) and
 * subordinates' reports (QianDaoXiaShuFragment). The menu depends on currentTab: tab 0 gets back,
 * add and track items, tab 1 gets back and track. The track item opens a different initial
 * activity for each tab, while add opens QianDaoAddActivity.
 */
package com.bririto.emp.activies.baiFang.qianDao;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.BaiFangGuanLiActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 签到汇报主页面
 * 包含：我的签到汇报、下属签到汇报
 */
public class QianDaoHuiBaoActivity extends BaseMenuSherlockActionBar {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {

            // Any tab index other than 0 or 1 inflates no items; true is returned either way so
            // the menu is shown.
            if (this.currentTab == 0) {
                getSupportMenuInflater().inflate(R.menu.back_add_loc, menu);
            } else if (this.currentTab == 1) {
                getSupportMenuInflater().inflate(R.menu.back_loc, menu);
            }
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "初始化菜单失败", e);
            ToastUtil.show(QianDaoHuiBaoActivity.this, "初始化菜单失败");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();
            // Back reopens BaiFangGuanLiActivity with startActivityClean and no arguments, while
            // add and track use startActivity with an empty map.
            if (itemId == R.id.menuBack) {
                ActivityUtil.startActivityClean(this, BaiFangGuanLiActivity.class, null);
            } else if (itemId == R.id.menuAdd) {
                Class<QianDaoAddActivity> c = QianDaoAddActivity.class;
                Map<String, String> args = new HashMap<>();
                ActivityUtil.startActivity(this, c, args);
            } else if (itemId == R.id.menuGuiJi) {
                Map<String, String> args = new HashMap<>();
                if (this.currentTab == 0) {  // 我的签到汇报
                    ActivityUtil.startActivity(this, GuiJiInitActivity.class, args);
                } else {   // 下属签到汇报
                    ActivityUtil.startActivity(this, XiaShuGuiJiInitActivity.class, args);
                }
            }

        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "操作失败", e);
            ToastUtil.show(QianDaoHuiBaoActivity.this, "操作失败");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setLayoutResID() {
        layoutResID = R.layout.activity_liu_cheng_ren_wu;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            // Tabs are built only once; the order of addTabItem makes own reports index 0 and
            // subordinates index 1, which the currentTab checks above rely on. When already built
            // and state was saved, loadTabHost restores the tabs from it.
            if (!this.isInitTab()) {
                this.initTabHost();
                {
                    QianDaoPullFragment jiHuaNeiFragment = new QianDaoPullFragment();
                    Bundle bundle = new Bundle();
                    jiHuaNeiFragment.setArguments(bundle);
                    this.addTabItem("我的签到汇报", "我的签到汇报",
                            jiHuaNeiFragment);
                }
                {
                    QianDaoXiaShuFragment jieHuaWaiFragment = new QianDaoXiaShuFragment();
                    Bundle bundle = new Bundle();
                    jieHuaWaiFragment.setArguments(bundle);
                    this.addTabItem("下属签到汇报", "下属签到汇报",
                            jieHuaWaiFragment);
                }
                this.finishInitTabHost();
            } else if (savedInstanceState != null) {
                this.loadTabHost(savedInstanceState);
            }
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "初始化失败。", e);
            ToastUtil.show(QianDaoHuiBaoActivity.this, "初始化失败");
        }
    }

}
