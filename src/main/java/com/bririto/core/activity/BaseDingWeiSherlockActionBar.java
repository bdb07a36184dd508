/*
 * Base for screens that need a single location fix. startDingWei opens an AMap request and arms a
 * 12-second timeout, and onLocationChanged stops the request at the first result and reports
 * through the two abstract callbacks. A "gps" result first goes through an asynchronous
 * reverse-geocode, answered in onRegeocodeSearched. The hasDingWei flag, shared with the timeout
 * runnable, decides whether the timeout reports failure.
 */
package com.bririto.core.activity;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bririto.core.util.AMapUtil;
import com.bririto.core.util.LogUtil;

public abstract class BaseDingWeiSherlockActionBar extends BaseTabSherlockActionBar 
implements AMapLocationListener,GeocodeSearch.OnGeocodeSearchListener, Runnable {
	
	/**
	 * Non-null only while a request runs; deactivate and onDestroy release and clear it.
	 */
	private LocationManagerProxy aMapLocManager = null;
	private Handler handler = new Handler();
	private Boolean hasDingWei = false;
	/**
	 * Coordinates of the accepted fix, kept so onRegeocodeSearched can report them after the
	 * asynchronous lookup.
	 */
	private Double dingWeiJingDu;
	private Double dingWeiWeiDu;	
	/**
	 * @param jingDu
	 * @param weiDu
	 * @param dingWeiDiZhi
	 * @功能描述：定位成功回调
	 */
	public abstract void dingWeiChengGongHuiDiao(Double jingDu, Double weiDu, String dingWeiDiZhi);
	/**
	 * @param message
	 * @功能描述：定位失败回调
	 */
	public abstract void dingWeiShiBaiHuiDiao(String message);

	/**
	 * Stops updates, releases the manager and clears the reference; a null manager is skipped, and
	 * any exception is only logged.
	 */
	protected void deactivate() {
		try{
			if (aMapLocManager != null) {
				aMapLocManager.removeUpdates(this);
				aMapLocManager.destroy();
			}
			aMapLocManager = null;
		}catch(Exception e){
			Log.e(getClass().toString(), "停止定位失败", e);
		}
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
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		try{
			Log.e("定位完成", "定位完成onLocationChanged");
			if (aLocation != null) {
				aLocation.setAccuracy(500f);
				Double geoLat = aLocation.getLatitude();
				Double geoLng = aLocation.getLongitude();
				// Stops further updates at once, so only this first result is handled.
				deactivate();
	
				dingWeiWeiDu = geoLat;
				dingWeiJingDu = geoLng;
				String gpsStatus = "";
				String dingWeiShiJian = AMapUtil.convertToTime(aLocation.getTime());
				LogUtil.logDebug("jiingDu====" + dingWeiJingDu + ",weiDu==" + dingWeiWeiDu + ",dingWeiTime==" + dingWeiShiJian);
				// A missing coordinate or time, or this fixed time string, counts as a failed fix
				// and leaves hasDingWei false.
				if((dingWeiJingDu == null || dingWeiWeiDu == null || dingWeiShiJian == null || dingWeiShiJian.equals("1970-01-01 08:00:00"))){
					//显示定位失败
					dingWeiShiBaiHuiDiao("定位失败，请重新定位");
				}else{
					String provider = aLocation.getProvider();
					// A "gps" fix is reverse-geocoded, so its success callback comes later from
					// onRegeocodeSearched. Other providers report at once, using the extras'
					// "desc" text with spaces removed as the address, or an empty string when
					// there are no extras.
					if (provider.equals("gps")) {
						// GPS定位需要逆地理编码获取地址
						LatLonPoint latLonPoint = new LatLonPoint(dingWeiWeiDu, dingWeiJingDu);
						RegeocodeQuery regeocodeQuery = new RegeocodeQuery(
								latLonPoint, 10, "autonavi");
						GeocodeSearch geocodeSearch = new GeocodeSearch(getBaseContext());
						geocodeSearch.setOnGeocodeSearchListener(this);
						geocodeSearch.getFromLocationAsyn(regeocodeQuery);
					} else{
						Bundle locBundle = aLocation.getExtras();
						if (locBundle != null) {
							gpsStatus = gpsStatus + locBundle.getString("desc").replaceAll(" ", "");
						}
						dingWeiChengGongHuiDiao(dingWeiJingDu, dingWeiWeiDu, gpsStatus);
					}
					// Set in both branches, even before the reverse-geocode answers, so the
					// timeout does not report failure in the meantime.
					hasDingWei = true;
				}
			}else{
				dingWeiShiBaiHuiDiao("定位失败，请重新定位");
			}
		}catch(Exception e){
			Log.e(getClass().toString(), "定位出错", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		aMapLocManager = null;
	}
	
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only result code 0 is taken as success; any other code reports failure.
		if (rCode == 0) {
			RegeocodeAddress addresses = result.getRegeocodeAddress();
			dingWeiChengGongHuiDiao(dingWeiJingDu, dingWeiWeiDu, addresses.getFormatAddress());
		} else {
			dingWeiShiBaiHuiDiao("获取定位地址失败，请重新定位");
		}		
	}
	/**
	 * @功能描述：开始定位
	 */
	public void startDingWei(){
		hasDingWei = false;
		deactivate();
		aMapLocManager = LocationManagerProxy.getInstance(getBaseContext());
		aMapLocManager.setGpsEnable(false);
		aMapLocManager.requestLocationData(
				"lbs", 2000, 10, this);
		setDingWeiChaoShi();
	}
	/**
	 * @功能描述：设置定位超时
	 */
	private void setDingWeiChaoShi(){
		// Removing first keeps a single pending timeout, so each restart moves the deadline to
		// 12000 ms after that call.
		handler.removeCallbacks(this);
		handler.postDelayed(this, 12 * 1000);
	}
	@Override
	public void run() {
		// If no fix was accepted by the deadline, reports failure and stops the request.
		if(!hasDingWei){
			dingWeiShiBaiHuiDiao("定位失败，请重新定位");
			deactivate();
		}else{
			handler.removeCallbacks(this);
		}
	}
}
