/*
 * Tabbed screen holding two JiHuaNeiBaiFangPullFragment instances that differ only in their
 * jiHuaType argument, "0" or "1". The menu depends on the inherited currentTab: 0 gets the back
 * and location menu, 1 the menu that also has add. Add opens the unplanned visit form with the
 * intent's mainId and tab "1"; back clears to the visit management screen.
 */
package com.bririto.emp.activies.baiFang;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

public class WangDianBaiFangActivity extends BaseMenuSherlockActionBar {
    /**
     * Passed to the fragments as jiHuaType; they match the numbers 0 and 1 that
     * onCreateOptionsMenu checks on currentTab.
     */
    public static final String TAB_JI_HUA_NEI = "0";
    public static final String TAB_JI_HUA_WAI = "1";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            // Any other tab value inflates no menu; if currentTab is null, intValue throws and the
            // catch shows a toast instead.
            if (currentTab.intValue() == 0) {// 计划内
                this.getSupportMenuInflater().inflate(R.menu.back_loc, menu);
            } else if (currentTab.intValue() == 1) {// 计划外
                this.getSupportMenuInflater().inflate(R.menu.back_add_loc,
                        menu);
            }

        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "初始化菜单失败", e);
            ToastUtil.show(this, "初始化菜单失败");
        }
        // Returns true even after a failure, so the menu is still shown, possibly empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {

                case R.id.menuBack:
                    // Uses the clean start variant with no arguments.
                    ActivityUtil.startActivityClean(this, BaiFangGuanLiActivity.class, null);
                    break;
                case R.id.menuAdd:
                    LogUtil.logDebug(getClass().toString(), "mainId==" + getIntent().getStringExtra("mainId"));
                    Map<String, String> args = new HashMap<String, String>();
                    args.put("mainId", getIntent().getStringExtra("mainId"));
                    // Tab "1" tells the add screen that the new visit is unplanned.
                    args.put("currentTab", "1");
                    ActivityUtil.startActivity(this,
                            WangDianJiHuaWaiBaiFangAddActivity.class, args);
                    break;
                case R.id.menuGuiJi:
                    ActivityUtil.startActivity(this, WangDianGuiJiInitActivity.class, new HashMap<String, String>());
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            LogUtil.logError(this.getClass().toString(), "操作失败", ex);
            ToastUtil.show(this, "操作失败");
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
            // Tabs are built only when the base class reports them unset; otherwise they are
            // restored from savedInstanceState when one is present.
            if (!isInitTab()) {
                initTabHost();

                JiHuaNeiBaiFangPullFragment jiHuaNeiFragment = new JiHuaNeiBaiFangPullFragment();
                Bundle bundle0 = new Bundle();
                bundle0.putString("jiHuaType", TAB_JI_HUA_NEI);
                jiHuaNeiFragment.setArguments(bundle0);
                addTabItem("今日计划内", "今日计划内", jiHuaNeiFragment);

                JiHuaNeiBaiFangPullFragment jieHuaWaiFragment = new JiHuaNeiBaiFangPullFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("jiHuaType", TAB_JI_HUA_WAI);
                jieHuaWaiFragment.setArguments(bundle1);
                addTabItem("今日计划外", "今日计划外", jieHuaWaiFragment);

                finishInitTabHost();
            } else if (savedInstanceState != null) {
                loadTabHost(savedInstanceState);
            }
        } catch (Exception e) {
            Log.e(getClass().toString(), "初始化失败。", e);
            ToastUtil.show(this, "初始化失败");
        }
    }
}
