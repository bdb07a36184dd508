/*
 * Shows the dealer visit plan screen once a location fix is available. On first creation it shows
 * a progress dialog and starts a task with an empty background step; its UI-thread completion
 * starts network-based AMap location updates. The first non-null fix stops updating, stores the
 * coordinates and builds the tab host with one fragment that receives them, and the dialog is then
 * closed. If the tabs already exist, the tab host is restored from the saved state instead.
 */
package com.bririto.emp.activies.baiFang.jingXiaoShang;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.BaiFangGuanLiActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 经销商拜访计划
 */
public class JingXiaoShangBaiFangActivity extends BaseMenuSherlockActionBar implements AMapLocationListener {
	// 定位相关变量
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Longitude and latitude of the fix, set only in onLocationChanged(AMapLocation) and passed to
	 * the tab fragment as arguments.
	 */
	private Double currentJingDu;
	private Double currentWeidu;

	/**
	 * Values for the fragment's "jiHuaType" argument; only TAB_JI_HUA_NEI is used in this class.
	 */
	public static final String TAB_JI_HUA_NEI = "0";
	public static final String TAB_JI_HUA_WAI = "1";


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {

			// Both known tabs get the same back-only menu; any other currentTab value leaves the
			// menu empty, but true is still returned.
			if (currentTab == 0) {
				getSupportMenuInflater().inflate(R.menu.back, menu);
			} else if (currentTab == 1) {
				getSupportMenuInflater().inflate(R.menu.back, menu);
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "初始化菜单失败", e);
			ToastUtil.show(this, "初始化菜单失败");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
				case R.id.menuBack: {
					// 返回
					ActivityUtil.startActivityClean(this, BaiFangGuanLiActivity.class, null);
					break;
				}
				case R.id.menuAdd: {
					LogUtil.logDebug(this.getClass().toString(), "mainId==" + getIntent().getStringExtra("mainId"));
					Map<String, String> args = new HashMap<String, String>();
					args.put("mainId", getIntent().getStringExtra("mainId"));
					break;
				}
				default:
					break;
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "操作失败", e);
			ToastUtil.show(this, "操作失败");
		}
		// Every item, handled or not, is also passed on to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.activity_liu_cheng_ren_wu;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {

			// The dialog opened here stays up until a location callback or a setup failure closes
			// it.
			if (!isInitTab()) {
				ActivityUtil.showAlertDialog(this);
				new InitAsyncTask().execute();
			} else {
				// If the tabs already exist and there is no saved state, nothing is rebuilt.
				if (savedInstanceState != null) {
					loadTabHost(savedInstanceState);
				}
			}
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "初始化失败。", e);
			ToastUtil.show(this, "初始化失败");
		}
	}

	/**
	 * 异步启动定位
	 *
	 */
	private class InitAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// This runs on the UI thread once the empty background step returns, so the
				// location manager is created with the activity as context and listener.
				aMapLocManager = LocationManagerProxy.getInstance(JingXiaoShangBaiFangActivity.this);
				// With GPS off, fixes come from the "lbs" network provider, requested every 2000
				// ms or on 10 m of movement.
				aMapLocManager.setGpsEnable(false);
				aMapLocManager.requestLocationUpdates("lbs", 2000, 10, JingXiaoShangBaiFangActivity.this);
			} catch (Exception e) {
				// The dialog is closed here only when setup fails; on success it waits for the
				// first location.
				ActivityUtil.closeAlertDialog();
				LogUtil.logError(getClass().toString(), "定位失败", e);
			}
		}
	}


	/**
	 * These platform Location callbacks do nothing; all work is done in the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		try {
			Log.e("定位完成", "定位完成onLocationChanged");
			// A null fix skips the tab setup, but the finally block still closes the dialog and
			// leaves the screen without tabs.
			if (amapLocation != null) {
				// Updates are stopped before the tabs are built, so later fixes cannot build the
				// tab host a second time.
				deactivate();
				currentWeidu = amapLocation.getLatitude();// 获取纬度
				currentJingDu = amapLocation.getLongitude();// 获取经度
				// The tab host must be started first, then its tabs added, and then it must be
				// finished.
				initTabHost();
				// 所属经销商Tab页
				JingXiaoShangJiHuaNeiPullFragment jiHuaNeiFragment = new JingXiaoShangJiHuaNeiPullFragment();
				Bundle bundle0 = new Bundle();
				bundle0.putString("jiHuaType", JingXiaoShangBaiFangActivity.TAB_JI_HUA_NEI);
				bundle0.putDouble("currentJingDu", currentJingDu);
				bundle0.putDouble("currentWeidu", currentWeidu);
				jiHuaNeiFragment.setArguments(bundle0);
				addTabItem("所属经销商", "所属经销商", jiHuaNeiFragment);

				finishInitTabHost();
			}
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "定位出错", e);
		} finally {
			// The dialog closes on every path: success, a null fix or an exception.
			ActivityUtil.closeAlertDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// This stops updates if the screen closes before any fix arrives; deactivate does nothing
		// when the manager is already null.
		deactivate();
		super.onDestroy();
	}

	/**
	 * 停止定位
	 */
	public void deactivate() {
		try {
			// The null check and reset make repeated calls harmless, for example one from the
			// location callback and a later one from onDestroy.
			if (aMapLocManager != null) {
				aMapLocManager.removeUpdates(this);
				aMapLocManager.destory();
			}
			aMapLocManager = null;
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "停止定位失败", e);
		}
	}
}
