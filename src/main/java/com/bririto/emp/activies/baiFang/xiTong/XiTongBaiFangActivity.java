/*
 * Shows a screen whose only tab needs the device position first. On a fresh start it shows a busy
 * dialog and runs InitAsyncTask. That task does nothing in the background and then asks the AMap
 * proxy for network-based location updates on the UI thread. The first non-null fix stops the
 * updates, stores latitude and longitude, and builds one tab holding a XiTongJiHuaNeiPullFragment
 * that receives those coordinates. onDestroy and the fix handler both call deactivate, which
 * releases the proxy.
 */
package com.bririto.emp.activies.baiFang.xiTong;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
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
 * @see 系统拜访
 */
public class XiTongBaiFangActivity  extends BaseMenuSherlockActionBar implements
												AMapLocationListener {	
	/**
	 * Put under "jiHuaType" in the fragment arguments when the tab is built.
	 */
	public static final String TAB_JI_HUA_NEI = "0";
	public static final String TAB_JI_HUA_WAI = "1";
	/**
	 * Null until the first non-null fix, then copied into the fragment bundle along with
	 * currentJingDu.
	 */
	private Double currentWeidu;
	private Double currentJingDu;
	
	/**
	 * @see 初始化菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Both tab indexes inflate the same back menu; any other index leaves the menu empty,
			// yet true is still returned.
			if(currentTab.intValue()==0){
				MenuInflater inflater = getSupportMenuInflater();
				inflater.inflate(R.menu.back, menu); //返回
			}else if(currentTab.intValue()==1){
				MenuInflater inflater = getSupportMenuInflater();
				inflater.inflate(R.menu.back, menu); //返回
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "初始化菜单失败",e);
			ToastUtil.show(this, "初始化菜单失败");
		}
		return true;
	}
	
	/**
	 * @see 操作功能
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int itemId = item.getItemId();
			// The back item restarts BaiFangGuanLiActivity through startActivityClean; the base
			// handling below still runs for every item.
			if (itemId == R.id.menuBack) {	//返回
				ActivityUtil.startActivityClean(this, BaiFangGuanLiActivity.class, null);
			} else if (itemId == R.id.menuAdd) {	//添加
				LogUtil.logDebug(this.getClass().toString(), "mainId=="+this.getIntent().getStringExtra("mainId"));
				Map<String, String> args = new HashMap<String, String>();
				args.put("mainId", this.getIntent().getStringExtra("mainId"));
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "操作失败",e);
			ToastUtil.show(this, "操作失败");
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * @see 初始化页面元素
	 */
	@Override
	protected void setLayoutResID() {
		this.layoutResID = R.layout.activity_liu_cheng_ren_wu;
	}
	
	/**
	 * @see 初始化页面元素
	 */
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			// Without tabs, the tab host can only be built after a fix arrives, so the busy dialog
			// and location request start here. With tabs and saved state, the tabs are restored
			// instead. With tabs but no saved state, nothing happens.
			if(!isInitTab()){//没包含Tab
				ActivityUtil.showAlertDialog(this);
				new InitAsyncTask().execute();
			}else if(savedInstanceState!=null){//包含Tab
				loadTabHost(savedInstanceState);
			}
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "初始化失败。",e);
			ToastUtil.show(this, "初始化失败");
		}
	}
	
	/**
	 * @see 异步任务,初始化数据
	 */
	private class InitAsyncTask extends AsyncTask<String, String, String>{
		/**
		 * No background work; the task only moves the location request into onPostExecute on the
		 * UI thread.
		 */
		protected String doInBackground(String... params) {
			return null;
		}
		protected void onPostExecute(String result) {//开始定位
			try {
				super.onPostExecute(result);
				aMapLocManager = LocationManagerProxy.getInstance(XiTongBaiFangActivity.this);  
			    // GPS is turned off, so fixes come from the "lbs" network provider, at most every
			    // 2000 ms or 10 m, delivered to this activity.
			    aMapLocManager.setGpsEnable(false);  
			    aMapLocManager.requestLocationUpdates(  
			            "lbs", 2000, 10, XiTongBaiFangActivity.this);
			} catch (Exception e) {
				// The busy dialog is closed here only when the request fails; on success it stays
				// open until onLocationChanged runs.
				ActivityUtil.closeAlertDialog();
				LogUtil.logError(this.getClass().toString(), "定位失败",e);
			}
		}
	}
	
	/**
	 * Set by InitAsyncTask and cleared by deactivate; null before the request and after release.
	 */
	private LocationManagerProxy aMapLocManager = null;  

	/**
	 * The platform Location callbacks are left empty; only the AMapLocation overload below acts on
	 * fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		try {
			Log.e("定位完成", "定位完成onLocationChanged");
			// A null fix builds no tab and keeps updates running, but the finally block still
			// closes the busy dialog.
			if(location != null){
				// Updates stop before the tab host is built, so a later fix cannot build it a
				// second time.
				deactivate();
				currentWeidu = location.getLatitude();
				currentJingDu =location.getLongitude();
				this.initTabHost();	//创建表格
				XiTongJiHuaNeiPullFragment jiHuaNeiFragment = 	
						new XiTongJiHuaNeiPullFragment();
				Bundle bundle=new Bundle();
				bundle.putString("jiHuaType", TAB_JI_HUA_NEI);
				bundle.putDouble("currentJingDu", currentJingDu);
				bundle.putDouble("currentWeidu", currentWeidu);
				jiHuaNeiFragment.setArguments(bundle);
				this.addTabItem("所属系统", "所属系统", jiHuaNeiFragment);
				this.finishInitTabHost();
			}
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "定位出错",e);
		} finally{
			ActivityUtil.closeAlertDialog();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops location callbacks before the activity is torn down.
		deactivate();
		super.onDestroy();
	}
	
	public void deactivate() { 
		try {
			if (aMapLocManager != null) {  
	            aMapLocManager.removeUpdates(this);  
	            aMapLocManager.destory();  
	        }  
	        // The field is cleared even when no proxy existed, so a second call skips the release.
	        aMapLocManager = null;
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "停止定位失败",e);
		}

	}
}
