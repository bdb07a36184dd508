/*
 * Hosts the visit detail screen for one outlet, adding WangDianBaiFangXiangQingFragment into
 * listViewItemLayout on first creation and showing the outlet name from the intent as subtitle.
 * The fragment reports back through setMuBiao, which fills the state line and replaces the
 * subtitle. Both the back menu item and the hardware back key relaunch WangDianBaiFangActivity via
 * startActivityClean, forwarding the currentTab extra this activity received.
 */
package com.bririto.emp.activies.baiFang;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

public class WangDianBaiFangXiangQingActivity extends BaseMenuSherlockActionBar implements WangDianBaiFangXiangQingFragment.XiangQingInterface {

    /**
     * Looked up in initActivity; setMuBiao checks it for null before writing.
     */
    private TextView stateText;
    private String visitDailyId;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getSupportMenuInflater().inflate(R.menu.back, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // This branch only calls showProcess; nothing else reloads here.
            case R.id.menuShuaXin:
                this.showProcess(this);
                break;
            case R.id.menuBack:
                Map<String, String> args = new HashMap<String, String>();
                // currentTab is copied unchanged from this activity's intent; if it was never set,
                // the map holds null.
                args.put("currentTab", getIntent().getStringExtra("currentTab"));
                LogUtil.logDebug(this.getClass().toString(), "currentTab=" + getIntent().getStringExtra("currentTab"));
                ActivityUtil.startActivityClean(this, WangDianBaiFangActivity.class, args);

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key triggers the restart, and super.onKeyDown still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Map<String, String> args = new HashMap<String, String>();
            args.put("currentTab", getIntent().getStringExtra("currentTab"));
            LogUtil.logDebug(this.getClass().toString(), "currentTab=" + getIntent().getStringExtra("currentTab"));
            ActivityUtil.startActivityClean(this, WangDianBaiFangActivity.class, args);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setLayoutResID() {
        // The layout must provide the stateText view and the listViewItemLayout container used
        // below.
        this.layoutResID = R.layout.common_list_view_info_process;
    }

    @Override
    public void initActivity(Bundle bundle) {
        // On recreation the FragmentManager restores the fragment it already has, so adding it
        // again would create a duplicate. stateText and visitDailyId are assigned on every start,
        // so the restored fragment's setMuBiao fills the line again.
        this.stateText = (TextView) this.findViewById(R.id.stateText);
        this.visitDailyId = this.getIntent().getStringExtra("visitDailyId");
        if (bundle == null) {
            try {
                // This intent-supplied name stays until the fragment calls setMuBiao with its own.
                this.getSupportActionBar().setSubtitle(this.getIntent().getStringExtra("wangdianName"));

                FragmentManager fm = this.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.listViewItemLayout, new WangDianBaiFangXiangQingFragment());
                ft.commit();

            } catch (Exception e) {
                Log.e(this.getClass().toString(), "初始化界面失败。", e);
                ToastUtil.show(this, "初始化界面失败。");
            }
        }
    }

    @Override
    public void setMuBiao(String muBiao, String wangDianName) {

        // The subtitle is overwritten unconditionally, even with a null name.
        if (this.stateText != null) this.stateText.setText(muBiao);
        this.getSupportActionBar().setSubtitle(wangDianName);
    }
}
