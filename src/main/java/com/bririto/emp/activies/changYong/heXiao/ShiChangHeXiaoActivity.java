/*
 * Hosts a two-tab screen of reimbursement lists: initActivity builds a tab host holding a
 * WoDeHeXiaoFragment tab and a XiaShuHeXiaoFragment tab, or restores it from saved state. The
 * options menu is chosen from the inherited currentTab. Menu actions restart activities through
 * ActivityUtil.startActivityClean. Popups created through createNewPopupWindow fill the screen.
 */
package com.bririto.emp.activies.changYong.heXiao;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.changYong.ChangYongActivity;

import java.math.BigDecimal;

public class ShiChangHeXiaoActivity extends BaseMenuSherlockActionBar {

	public final static String TAB_WO_DE_HE_XIAO = "0";
	public final static String TAB_XIA_SHU_HE_XIAO = "1";

	WoDeHeXiaoFragment changGuiFragment;
	XiaShuHeXiaoFragment feiChangGuiFragment;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Tab 0 gets the back and add actions and tab 1 gets back only; any other value inflates
		// nothing, yet still returns true.
		if (this.currentTab.intValue() == 0) {
			getSupportMenuInflater().inflate(R.menu.back_add, menu);
		} else if (this.currentTab.intValue() == 1) {
			getSupportMenuInflater().inflate(R.menu.back, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Search has no action here. A failure while starting the target activity is logged and
		// toasted rather than thrown.
		try {
			switch (item.getItemId()) {
			case R.id.menuSearch:
				break;
			case R.id.menuBack:
				ActivityUtil.startActivityClean(this,
						ChangYongActivity.class, null);
				break;
			case R.id.menuAdd:
				ActivityUtil.startActivityClean(this,
						HeXiaoAddActivity.class, null);
				break;
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		// Every selection, handled or not, still reaches the base class handler.
		return super.onOptionsItemSelected(item);
	}

	View searchView;
	private PopupWindow popupWindowXuFanKui = null;
	private PopupWindow popupWindowBaoGao = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both popups may still be null, so each is checked before it is dismissed.
		if (popupWindowXuFanKui != null) {
			popupWindowXuFanKui.dismiss();
		}
		if (popupWindowBaoGao != null) {
			popupWindowBaoGao.dismiss();
		}
	}

	@Override
	public PopupWindow createNewPopupWindow(View view) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// The popup covers the whole display; on a 1080×1920 screen it is 1080 by 1920 pixels.
		PopupWindow window = new PopupWindow(view, screenWidth,
				new BigDecimal(screenHeight).intValue());
		return window;
	}

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_liu_cheng_ren_wu;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// The tabs are built only once, and initTabHost must come before addTabItem and
			// finishInitTabHost after it. When the tabs already exist, they are reloaded only if a
			// saved bundle is present.
			if (!isInitTab()) {

				initTabHost();
				changGuiFragment = new WoDeHeXiaoFragment();
				addTabItem("我的核销", "我的核销", changGuiFragment);

				feiChangGuiFragment = new XiaShuHeXiaoFragment();
				addTabItem("下属核销", "下属核销", feiChangGuiFragment);

				finishInitTabHost();

			} else if (savedInstanceState != null) {
				loadTabHost(savedInstanceState);
			}
		} catch (Exception e) {
			Log.e(getClass().toString(), "读取市场费用申请失败。", e);
		}
	}

}
