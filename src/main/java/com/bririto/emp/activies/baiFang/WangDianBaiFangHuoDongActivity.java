/*
 * Hosts a visit activity list fragment in a container of the layout and offers a back item to the
 * visit detail screen. The fragment is added only on a fresh start and only when visitDailyId is
 * present, and it receives wangdianId as its argument. Back sends visitDailyId and currentTab from
 * the intent to the detail screen.
 */
package com.bririto.emp.activies.baiFang;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

public class WangDianBaiFangHuoDongActivity extends BaseMenuSherlockActionBar {
    @Override
    public void setLayoutResID() {
        layoutResID = R.layout.common_list_view_process;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        try {
            // On recreation the fragment manager restores the fragment itself, so adding it only
            // on a fresh start keeps a second copy out of the container.
            if (savedInstanceState == null) {
                // visitDailyId decides whether the list is shown, but only wangdianId is passed
                // on, and that value is not checked.
                if (StringUtils.isEmpty(getIntent().getStringExtra("visitDailyId"))) {
                    ToastUtil.show("id为空");
                } else {
                    WangDianBaiFangHuoDongListFragment wangDianBaiFangHuoDongListFragment = new WangDianBaiFangHuoDongListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("wangdianId", getIntent().getStringExtra("wangdianId"));
                    wangDianBaiFangHuoDongListFragment.setArguments(bundle);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.listViewItemLayout, wangDianBaiFangHuoDongListFragment);
                    fragmentTransaction.commit();
                }
            }
        } catch (Exception e) {
            LogUtil.logError(WangDianBaiFangHuoDongActivity.class.toString(), "初始化失败", e);
            ToastUtil.show("初始化失败");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            this.getSupportMenuInflater().inflate(R.menu.back, menu);
            return super.onCreateOptionsMenu(menu);
        } catch (Exception e) {
            // A menu failure is only logged, with no toast, and the super result is still
            // returned.
            LogUtil.logError(WangDianBaiFangHuoDongActivity.class.toString(), "初始化菜单失败", e);
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.menuBack:
                    Map<String, String> args = new HashMap<String, String>();
                    // The same two keys KuCunJianChaActivity uses to return, so the detail screen
                    // reopens on the same visit and tab.
                    args.put("visitDailyId", getIntent().getStringExtra("visitDailyId"));
                    args.put("currentTab", getIntent().getStringExtra("currentTab"));
                    ActivityUtil.startActivityClean(WangDianBaiFangHuoDongActivity.this,
                            WangDianBaiFangXiangQingActivity.class, args);
                    break;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception ex) {
            LogUtil.logError(WangDianBaiFangHuoDongActivity.class.toString(), "操作失败", ex);
            return super.onOptionsItemSelected(item);
        }
    }
}
