/*
 * Shows a list fragment of entry activities and offers add and back actions. The fragment is added
 * into the layout's listViewItemLayout container only on first creation, and the action bar
 * subtitle comes from the "wdName" extra. Add opens the add screen with this screen's "id" and
 * "wdName" extras.
 */
package com.bririto.emp.activies.changYong.shiChang;

import android.content.Intent;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 进厂活动
 */
public class JinChangHuoDongQingKuangActivity extends BaseMenuSherlockActionBar {

    @Override
    public void setLayoutResID() {
        layoutResID = R.layout.common_list_view_process;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        try {
            // When the activity is recreated the fragment manager restores the existing fragment,
            // so adding it again here would stack a second list.
            if (savedInstanceState == null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.listViewItemLayout, new JinChangHuoDongQingKuangListFragment());
                fragmentTransaction.commit();
            }
            // Set on every creation, including recreation, because the subtitle is not kept by the
            // fragment.
            getSupportActionBar().setSubtitle(this.getIntent().getStringExtra("wdName"));
        } catch (Exception e) {
            LogUtil.logError(JinChangHuoDongQingKuangActivity.class.toString(), "初始化失败", e);
            ToastUtil.show("初始化失败");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            this.getSupportMenuInflater().inflate(R.menu.back_add, menu);
        } catch (Exception e) {
            LogUtil.logError(JinChangHuoDongQingKuangActivity.class.toString(), "初始化菜单失败", e);
        }
        // The menu is inflated into the bar, then the base class's result is returned; an
        // inflation failure is only logged.
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int i = item.getItemId();
            Map<String, String> args = new HashMap<String, String>();
            if (i == R.id.menuAdd) {
                // The same "id" and "wdName" extras this screen received are forwarded to the add
                // screen.
                Intent intent = new Intent(this, JinChangHuoDongQingKuangAddActivity.class);
                intent.putExtra("id", this.getIntent().getStringExtra("id"));
                intent.putExtra("wdName", this.getIntent().getStringExtra("wdName"));
                ActivityUtil.startActivity(this, intent);
            } else if (i == R.id.menuBack) {
                this.finishActivity();
            }
        } catch (Exception e) {
            LogUtil.logError(JinChangHuoDongQingKuangActivity.class.toString(), "操作失败", e);
        }
        // The base class handler also runs for each item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }
}
