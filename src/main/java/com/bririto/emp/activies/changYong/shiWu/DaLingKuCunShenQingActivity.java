/*
 * Presents the aged-stock application list. After the layout is set, initActivity places a
 * DaLingKuCunShenQingListFragment in listViewItemLayout on a fresh start, and the back menu item
 * returns to KeHuShiWuGuanLiActivity through ActivityUtil.startActivityClean. Each callback wraps
 * its work in try/catch and logs failures with the class name as tag.
 */
package com.bririto.emp.activies.changYong.shiWu;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.HashMap;
import java.util.Map;

public class DaLingKuCunShenQingActivity extends BaseMenuSherlockActionBar {

    /**
     * The chosen layout has to provide the listViewItemLayout container that initActivity adds the
     * fragment to.
     */
    @Override
    public void setLayoutResID() {
        this.layoutResID = R.layout.common_list_view_process;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        try {
            // Skipping on a saved state relies on the fragment the system restores; without this
            // check a rotation would add a second list on top of the first.
            if (savedInstanceState != null) {
                return;
            }
            // Create a new Fragment to be placed in the activity layout
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.add(R.id.listViewItemLayout,
                    new DaLingKuCunShenQingListFragment());
            // Commit the transaction
            fragmentTransaction.commit();
        } catch (Exception e) {
            // After a failure the screen remains with no list, and the user only sees the toast.
            LogUtil.logError(DaLingKuCunShenQingActivity.class.toString(),
                    "初始化失败", e);
            ToastUtil.show("初始化失败");
        }

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getSupportMenuInflater();
	        inflater.inflate(R.menu.back, menu);
		} catch (Exception e) {
			LogUtil.logError(DaLingKuCunShenQingActivity.class.toString(),
					"初始化菜单失败", e);
		}
		// Whatever happened during inflation, super's result is returned.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();
			// No entries are added before the map is handed to startActivityClean.
			Map<String, String> args = new HashMap<String, String>();
			switch (id) {
			// The back item is the only id acted on here; all items still go on to super.
			case R.id.menuBack:
				ActivityUtil.startActivityClean(this, KeHuShiWuGuanLiActivity.class,args);
				break;
			}
		} catch (Exception e) {
			LogUtil.logError(DaLingKuCunShenQingActivity.class.toString(),
					"操作失败", e);
		}
		return super.onOptionsItemSelected(item);
	}

}
