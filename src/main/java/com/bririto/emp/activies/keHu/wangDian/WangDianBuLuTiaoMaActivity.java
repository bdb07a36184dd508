/*
 * Shows two tab pages for one outlet given by the wangdianId extra, with a menu to add an entry or
 * go back to the outlet detail screen. The tab to open first is chosen from the DaiShenPiTab and
 * YiJinChanTab extras, the same markers this screen passes to JinChangTiaoMaAddActivity. Tab setup
 * follows the base class sequence of initTabHost, one addTabItem per tab, then finishInitTabHost.
 * When the tabs already exist, loadTabHost restores them from saved state.
 */
package com.bririto.emp.activies.keHu.wangDian;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.DaiShenPiJinChanPullFragment;
import com.bririto.emp.activies.baiFang.JinChangTiaoMaAddActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 网点条码：已进场 / 待审批 两个标签页
 */
public class WangDianBuLuTiaoMaActivity extends BaseMenuSherlockActionBar {

	 /**
	  * Codes passed as the jiHuaType fragment argument and used as the default currentTab extra.
	  */
	 public static final String TAB_DAI_SHEN_PI = "0";
	    public static final String TAB_YI_JIN_CHANG = "1";

	@Override
	public void setLayoutResID() {
		this.layoutResID = R.layout.activity_liu_cheng_ren_wu;

	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		try {
			String wangdianId = getIntent().getStringExtra("wangdianId");
			if (StringUtils.isEmpty(wangdianId)) {
				// With no outlet id only a toast is shown and no tabs are built.
				ToastUtil.show("网点id为空!");
			} else {
				// currentTab is written onto this activity's own intent before the tabs are built.
				// DaiShenPiTab wins over YiJinChanTab, and with neither present TAB_DAI_SHEN_PI
				// ("0") is used.
				if (getIntent().hasExtra("DaiShenPiTab")) {
					getIntent().putExtra("currentTab",
							getIntent().getStringExtra("DaiShenPiTab"));
				} else if(getIntent().hasExtra("YiJinChanTab")){
					getIntent().putExtra("currentTab",
							getIntent().getStringExtra("YiJinChanTab"));
				}else{
					getIntent().putExtra("currentTab", TAB_DAI_SHEN_PI);
				}
				if (!isInitTab()) {
							initTabHost();

							// The first tab gets jiHuaType "0" and the second "1"; the order of
							// the addTabItem calls fixes the tab indexes that
							// onOptionsItemSelected tests.
							WangDianTiaoMaListFragment yiJinChang = new WangDianTiaoMaListFragment();
							Bundle bundle1 = new Bundle();
							bundle1.putString("jiHuaType", TAB_DAI_SHEN_PI);
							yiJinChang.setArguments(bundle1);
							addTabItem("已进场", "已进场", yiJinChang);

							DaiShenPiJinChanPullFragment daiShenPi = new DaiShenPiJinChanPullFragment();
							Bundle bundle = new Bundle();
							bundle.putString("jiHuaType", TAB_YI_JIN_CHANG);
							daiShenPi.setArguments(bundle);
							addTabItem("待审批", "待审批", daiShenPi);

							finishInitTabHost();
				} else {
					// When tabs already exist and there is no saved state, nothing is rebuilt or
					// restored.
					if (null != savedInstanceState) {
						loadTabHost(savedInstanceState);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(),
					"初始化失败", e);
			ToastUtil.show(this, "初始化失败");
			// Any setup failure is logged and shown as a toast, then closeProcess is called.
			closeProcess();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getSupportMenuInflater().inflate(R.menu.back_add, menu);
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(),
					"初始化菜单失败", e);
			ToastUtil.show(this, "初始化菜单失败");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();
			switch (id) {
			case R.id.menuAdd:
				Map<String, String> params = new HashMap<String, String>();
				// Index 0 sends YiJinChanTab "0" and index 1 sends DaiShenPiTab "1"; any other
				// index sends neither marker.
				if (currentTab == 0) {
					params.put("YiJinChanTab", "0");
				} else if (currentTab == 1) {
					params.put("DaiShenPiTab", "1");
				}
				params.put("wangdianId", getIntent().getStringExtra("wangdianId"));
				params.put("flag", "woDeWangDianJinChanTiaoMa");
				ActivityUtil.startActivity(this, JinChangTiaoMaAddActivity.class,
						params);
				break;
			case R.id.menuBack:
				 Map<String, String> params2 = new HashMap<String, String>();
				 params2.put("id", getIntent().getStringExtra("wangdianId"));
				 // Back opens the outlet detail with the outlet id under the key "id" instead of
				 // just finishing this screen.
				 ActivityUtil.startActivityClean(this,
				 WoDeWangDianXiangQingActivity.class, params2);
				break;
			}
			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			Log.e(this.getClass().toString(),
					"操作失败", e);
			ToastUtil.show(this, "操作失败");
			ActivityUtil.closeAlertDialog();
			return super.onOptionsItemSelected(item);
		}
	}

}
