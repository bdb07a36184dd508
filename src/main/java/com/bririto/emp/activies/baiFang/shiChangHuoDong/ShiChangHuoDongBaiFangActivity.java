/*
 * Gets one network-only location fix and then shows nearby market activities for it. initActivity
 * shows a progress dialog, arms a 12-second timeout that posts this Runnable, and asks the
 * location service for updates. The first non-null AMapLocation sets hasDingWei, stops location
 * through deactivate, and adds a ShiChangHuoDongListFragment with the latitude and longitude as
 * string arguments. That fragment passes back, through setFuJinMap, the parallel lists that the
 * map menu item forwards to BasicMapGuiJiActivity. If the timer fires before any fix arrives,
 * location is stopped and the activity finishes.
 */
package com.bririto.emp.activies.baiFang.shiChangHuoDong;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.activity.BasicMapGuiJiActivity;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.baiFang.BaiFangGuanLiActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 市场活动拜访 定位后查看附近活动
 */
public class ShiChangHuoDongBaiFangActivity extends BaseMenuSherlockActionBar
                                                           implements AMapLocationListener,
                                                           		  ShiChangHuoDongListFragment.CurrentZuoBiao,
                                                           		  Runnable{

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The back_loc menu supplies the two items handled below.
		getSupportMenuInflater().inflate(R.menu.back_loc, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){
			//返回
			case R.id.menuBack:
				ActivityUtil.startActivityClean(this, BaiFangGuanLiActivity.class, new HashMap<String, Object>());
				break;
			//在地图上查看附近活动
			case R.id.menuGuiJi:
				// fuJinMap stays null until the fragment's server request succeeds, so pressing
				// this earlier, or when the list is empty, only shows a toast.
				if(fuJinMap == null || fuJinMap.get("titles").isEmpty()){
						ToastUtil.show("没有附近的活动信息");
						return super.onOptionsItemSelected(item);
				}
				// These four lists are parallel: index i in each one describes the same activity,
				// as the fragment builds them.
				ArrayList<String> titles = (ArrayList<String>) fuJinMap.get("titles");
				ArrayList<String> jingDus = (ArrayList<String>) fuJinMap.get("jingDus");
				ArrayList<String> weiDus = (ArrayList<String>) fuJinMap.get("weiDus");
				ArrayList<String> diZhis = (ArrayList<String>) fuJinMap.get("diZhis");
				Intent intent = new Intent(this, BasicMapGuiJiActivity.class);
				intent.putStringArrayListExtra("titles", titles);
				intent.putStringArrayListExtra("jingDus", jingDus);
				intent.putStringArrayListExtra("weiDus", weiDus);
				intent.putStringArrayListExtra("diZhis", diZhis);
				intent.putExtra("hiddeGuiJi","");
				ActivityUtil.startActivity(this, intent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void setLayoutResID() {
        layoutResID = R.layout.common_list_view_process;
    }

	@Override
    public void initActivity(Bundle savedInstanceState) {
	    // Location is requested and the timeout armed on a fresh start, and on a recreation that
	    // came before the list was added; the destroyed screen stopped its own request and timer.
	    if(savedInstanceState==null || getSupportFragmentManager().findFragmentById(R.id.listViewItemLayout)==null){
	        try{
	            ActivityUtil.showAlertDialog(this);
	            // The timeout is armed before the location request, so a request that throws or
	            // never answers still ends in run().
	            this.setDingWeiChaoShi();
	            aMapLocManager = LocationManagerProxy.getInstance(this);
	            // false表示纯网络定位
	            aMapLocManager.setGpsEnable(false);
	            // Uses the "lbs" provider with a minimum interval of 2000 ms and a minimum
	            // distance of 10. Only the AMapLocation callback below acts on the results.
	            aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
	        }catch(Exception e){
	            LogUtil.logError(this.getClass().toString(), "初始化失败", e);
	            ToastUtil.show(this, "初始化失败");
	        }
	        
	    }
    }

	/**
	 * The plain Android Location callbacks come with the listener interface and do nothing here.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		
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
	public void onLocationChanged(AMapLocation amapLoc) {
		try {
			Log.e("定位完成", "定位完成onLocationChanged");
			if (amapLoc != null) {
				// The flag is set before anything else, so when the timeout later runs it takes
				// the branch that only closes the dialog.
				this.hasDingWei = true;
				// Removing the updates here keeps a later fix from adding a second list fragment.
				deactivate();
				ShiChangHuoDongListFragment listFragment = new ShiChangHuoDongListFragment();
				Double currentWeiDu = amapLoc.getLatitude();// 获取纬度
				Double currentJingDu = amapLoc.getLongitude();// 获取经度
				Bundle argsArg = new Bundle();
				// The coordinates travel as strings, and the fragment parses them back with
				// Double.parseDouble.
				argsArg.putString("currentWeiDu", currentWeiDu.toString());
				argsArg.putString("currentJingDu", currentJingDu.toString());
				listFragment.setArguments(argsArg);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction(); // 开启一个事务
				transaction.add(R.id.listViewItemLayout, listFragment);
				transaction.commit(); // 提交事务
			} 
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "定位出错", e);
		}
	}

	@Override
	protected void onDestroy() {
		// The pending timeout is removed first, so run() cannot finish an activity that is already
		// being destroyed.
		handler.removeCallbacks(this);
		deactivate();
		super.onDestroy();
	}

	/**
	 * Can be called more than once, because it nulls the manager after destroying it. The finally
	 * block closes the progress dialog even when stopping location throws.
	 */
	public void deactivate() {
		try {
			if (aMapLocManager != null) {
				aMapLocManager.removeUpdates(this);
				aMapLocManager.destory();
			}
			aMapLocManager = null;
		} catch (Exception e) {
			Log.e(this.getClass().toString(), "停止定位失败", e);
		}finally{
			ActivityUtil.closeAlertDialog();
		}
	}
	

	/**
	 * The key "titles" must be present for the menu check. It is replaced wholesale on each
	 * successful load.
	 */
	private Map<String, List<String>> fuJinMap;
	private LocationManagerProxy aMapLocManager = null;
	
	@Override
    public void setFuJinMap(Map<String, List<String>> fuJinMap) {
       this.fuJinMap = fuJinMap;
    }
	
	// 定位超时检查
	private void setDingWeiChaoShi() {
		// Clearing first leaves at most one pending timeout, even if this is called again.
		this.handler.removeCallbacks(this);
		this.handler.postDelayed(this, 12000);
	}

	@Override
	public void run() {
		// Reached 12000 ms after arming. With no fix by then, location is stopped, a toast is
		// shown and the screen closes.
		if (!this.hasDingWei) {
			deactivate();
			ToastUtil.show("地理位置获取失败，请检查您的网络环境");
			this.finish();
		} else {
			ActivityUtil.closeAlertDialog();
			this.handler.removeCallbacks(this);
		}
	}
	
	/**
	 * Created when the activity is built on the main thread, so run() executes on the UI thread.
	 */
	private Handler handler = new Handler();
	
	private Boolean hasDingWei = false;
	
	
}
