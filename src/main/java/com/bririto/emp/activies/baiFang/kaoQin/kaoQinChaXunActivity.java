/*
 * Shows the attendance list by hosting KaoQinGuanLiListFragment, with a single back item that
 * returns to KaoQinGuanLiActivity.
 */
package com.bririto.emp.activies.baiFang.kaoQin;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

public class kaoQinChaXunActivity extends BaseMenuSherlockActionBar {
    @Override
    public void setLayoutResID() {
        layoutResID = R.layout.common_list_view_process;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        // The fragment is added only on first creation, because after recreation the
        // FragmentManager restores the existing one and a second add would duplicate the list.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.listViewItemLayout, new KaoQinGuanLiListFragment());
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getSupportMenuInflater().inflate(R.menu.back, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // 得到当前选中的MenuItem的ID
            int id = item.getItemId();
            // The map is passed empty, so no extras are added for the back navigation.
            Map<String,String> args=new HashMap<>();
            switch (id) {
                case R.id.menuBack:
                    // Back starts KaoQinGuanLiActivity through startActivityClean instead of just
                    // finishing, which is the same call the submit screens use after a successful
                    // upload.
                    ActivityUtil.startActivityClean(this, KaoQinGuanLiActivity.class, args);
                    break;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            Log.e(ShangBanDaKaActivity.class.toString(), "操作失败", e);
            return super.onOptionsItemSelected(item);
        }
    }
}
