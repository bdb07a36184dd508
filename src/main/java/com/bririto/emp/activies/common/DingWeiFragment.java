/*
 * Runs a one-shot location fix for the host activity and shows it as a marked point on an AMap 2D
 * map. Each attempt starts a location request and a 15-second timeout. The first valid fix stops
 * the request. A network fix takes its address from the location extras. A GPS fix gets its
 * address from an asynchronous reverse geocode. The marker and map are then shown and the result
 * is reported through SetBackData. If the timeout fires first, a GPS attempt falls back to network
 * location, and a network attempt just stops. The host can later request a map screenshot, which
 * is saved as a JPEG and passed back as a file.
 */
package com.bririto.emp.activies.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bririto.core.R;
import com.bririto.core.fragment.BaseFragment;
import com.bririto.core.util.AMapUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.MapUtils;
import com.bririto.core.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DingWeiFragment extends BaseFragment implements
		AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnMapScreenShotListener, GeocodeSearch.OnGeocodeSearchListener, Runnable {
	private AMap aMap;
	private MapView mapView;
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Latitude of the accepted fix, taken from getLatitude; reset to null by CleanData at the
	 * start of each attempt and each fix.
	 */
	private Double weiDu;
	/**
	 * Longitude of the accepted fix, taken from getLongitude; reset together with weiDu.
	 */
	private Double jingDu;
	private String dingWeiTime;
	private TextView daKaDiZhi;
	/**
	 * Set true only when a fix passes the validity checks. The timeout in run() and the retry in
	 * onResume both read it.
	 */
	private Boolean hasDingWei = false;
	/**
	 * Lets the first onResume skip its retry, since onCreateView has already started a network
	 * attempt.
	 */
	private Boolean isFirstCreate = true; 
	private DingWeiFragment.SetBackData callBack;
	private ImageView imageView;
	private Handler handler = new Handler();
	/**
	 * Records which kind of attempt the pending timeout belongs to, so run() can decide between
	 * falling back to network and giving up.
	 */
	private Boolean isGPSDingWei = true;

	/**
	 * Contract the host activity must implement, as enforced in onAttach. clean is called at the
	 * start of each attempt and on each fix. setDiZhi receives the address, longitude, latitude
	 * and time. setDingWeiTu receives the saved screenshot.
	 */
	public interface SetBackData {
		void setDiZhi(String diZhi, Double jingDu, Double weiDu, String dingWeiTime);
		void setDingWeiTu(File file);
		void clean();
	}
	
	/**
	 * Public restart using network location. It clears the old marker and resets hasDingWei so the
	 * timeout treats this as a fresh attempt.
	 */
	public void dingWei(){
		Log.e("重新定位","重新定位");
		hasDingWei = false;
		if(aMap != null){
			aMap.clear();
		}
		startDingWeiLBS();
	}
	
	private void startDingWeiLBS(){
		CleanData();
		isGPSDingWei = false;
		setDingWeiChaoShi();
		callBack.clean();
		deactivate();
		// Any previous proxy was released by deactivate just above, so each attempt holds exactly
		// one active listener registration.
		aMapLocManager = LocationManagerProxy.getInstance(getActivity());
		aMapLocManager.setGpsEnable(true);
		// The 2000 ms and 10 m arguments are the update thresholds. Only the first valid update
		// matters, because onLocationChanged deactivates the request.
		aMapLocManager.requestLocationData(
				"lbs", 2000, 10, this);
	}

	
	/**
	 * Removing any pending callback first keeps a single timeout live, so restarting an attempt
	 * resets the 15000 ms window instead of stacking timers.
	 */
	private void setDingWeiChaoShi(){
		handler.removeCallbacks(this); 
		handler.postDelayed(this, 15000);
	}
	
	/**
	 * Public restart preferring GPS. startDingWeiGPS asks the user to turn GPS on if it is off.
	 */
	public void dingWeiGPS(){
		Log.e("重新定位GPS","重新定位GPS");
		hasDingWei = false;
		callBack.clean();
		if(aMap != null){
			aMap.clear();
		}
		startDingWeiGPS();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_map_view, container, false);
		try{
			// The retained instance keeps fields such as hasDingWei across configuration changes.
			setRetainInstance(true);
			// The address TextView is looked up in the activity's layout, not in this fragment's
			// view.
			daKaDiZhi = (TextView)getActivity().findViewById(R.id.daKaDiZhi);
			mapView = (MapView) view.findViewById(R.id.map);
			mapView.onCreate(savedInstanceState);
			// The map stays hidden until setDingWeiInfo has a fix to show.
			mapView.setVisibility(View.GONE);
			aMapLocManager = LocationManagerProxy.getInstance(getActivity());
			// Needs callBack, which onAttach has already set by the time this runs.
			startDingWeiLBS();
		}catch(Exception e){
			Log.e(getClass().toString(), "初始化出错。", e);
			ToastUtil.show(getActivity(), "初始化进店签到出错。");
		}
		return view;
	}
	
	private void startDingWeiGPS(){
		CleanData();
		if(!MapUtils.isGPSOPen(getActivity())){
			// The dialog cannot be cancelled, so one of its two buttons decides the outcome. "是"
			// opens system settings, and the attempt resumes in onResume. "否" falls back to
			// network location.
			new AlertDialog.Builder(getActivity())
				.setTitle("确认")
				.setMessage("GPS没有开启，选择是否开启GPS？如果在室外，请开启GPS以获得较准确定位。如果不开启GPS，默认会使用网络定位。")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent( Settings.ACTION_SETTINGS);
						startActivity(intent);
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDingWeiLBS();
					}
				}).setCancelable(false).show();
		}else{
			Log.e("开始定位", "开启GPS的定位");
			startDingGPS();
			Log.e("开始定位", "开启GPS的定位222");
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
	public void onLocationChanged(AMapLocation location) {
		try{
			CleanData();
			Log.e("定位完成", "定位完成onLocationChanged");
			callBack.clean();
			if (location != null) {
	        	// Stopping the request here makes the first delivered location the only one
	        	// handled per attempt.
	        	location.setAccuracy(500);
				deactivate();
				weiDu = location.getLatitude();
				jingDu = location.getLongitude();
				dingWeiTime = AMapUtil.convertToTime(location.getTime());
				LogUtil.logDebug("jiingDu====" + jingDu + ",weiDu==" + weiDu + ",dingWeiTime==" + dingWeiTime);
				
				if (jingDu != null && weiDu != null && dingWeiTime != null) {
					// A fix with a zero coordinate, or whose formatted time equals this fixed
					// string, is treated as invalid and reported as a failure.
					if (jingDu!=0 && weiDu!=0 && !dingWeiTime.equals("1970-01-01 08:00:00")) {
						// Set before the asynchronous geocode finishes, so a timeout firing during
						// the geocode does not report failure.
						hasDingWei = true;
						String diZhi = "";
						if(location.getProvider().equals("gps")){
							LogUtil.logDebug("GPS定位，需要获取地址信息");
							LatLonPoint latLonPoint = new LatLonPoint(weiDu, jingDu);
							// Reverse geocode around the point with a radius argument of 10. The
							// result arrives later in onRegeocodeSearched.
							RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 10f, "autonavi");
							GeocodeSearch geocodeSearch = new GeocodeSearch(getActivity());
							geocodeSearch.setOnGeocodeSearchListener(this);
							geocodeSearch.getFromLocationAsyn(regeocodeQuery);
						}else{
							Bundle locBundle = location.getExtras();
							if (locBundle != null) {
								// The network provider's address text comes from the "desc" extra,
								// with all spaces removed.
								diZhi += locBundle.getString("desc").replaceAll(" ", "");
							}
							setDingWeiInfo("网络",diZhi);
						}
					}else{
						setDingWeiShiBaiInfo();
					}
				} else {
					setDingWeiShiBaiInfo();
				}
			}
		} catch (Exception e) {
			Log.e(getClass().toString(), "定位出错", e);
		}
	}
	
	private void setDingWeiShiBaiInfo(){
		ToastUtil.show("定位失败，请确定网络是否连接并重新定位。");
		TextView daZhiView = (TextView) getActivity().findViewById(R.id.daKaDiZhi);
		if (daZhiView != null) {
			daZhiView.setText("定位失败，请重新定位。");
		}
	}
	
	private void setDingWeiInfo(String provide, String diZhi){
		if(aMap != null){
			aMap.clear();
		}
		if(daKaDiZhi != null){
			daKaDiZhi.setText(diZhi);
		}
		
		aMap = mapView.getMap();
		aMap.setInfoWindowAdapter(this);
		// The title carries the provider label and fix time, the snippet carries the address, and
		// both are drawn by the custom info window adapters below. Hue 0 selects the default
		// marker colour.
		Marker marker = aMap.addMarker(new MarkerOptions()
			.position(new LatLng(weiDu, jingDu))
			.title("定位方式：" + provide + "，时间：" + dingWeiTime).snippet(diZhi)
			.icon(BitmapDescriptorFactory.defaultMarker(0.0F)));
		marker.showInfoWindow();
		
		// CameraPosition arguments are zoom 18, tilt 0 and bearing 30, animated over 1000 ms.
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
				new CameraPosition(new LatLng(weiDu, jingDu), 18, 0, 30)), 1000,
				null);

		mapView.setVisibility(View.VISIBLE);
		callBack.setDiZhi(diZhi, jingDu, weiDu, dingWeiTime);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof SetBackData)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}
		callBack = (DingWeiFragment.SetBackData) activity;
	}

	@Override
	public void onDetach() {
		Log.e(getClass().toString(), "onDetach");
		super.onDetach();
		deactivate();
		mapView.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();

		// Later resumes, such as returning from the settings screen, retry only if no fix was
		// accepted yet. They use GPS when it is now on, and network otherwise.
		if (isFirstCreate) {
			isFirstCreate = false;
		} else {
			if (!hasDingWei) {
				if(MapUtils.isGPSOPen(getActivity())){
					deactivate();
					Log.e("开始定位", "111");
					startDingGPS();
					Log.e("开始定位", "222");
				}else{
					startDingWeiLBS();
				}
			}
		}
	}
	
	private void startDingGPS(){
		isGPSDingWei = true;
		setDingWeiChaoShi();
		deactivate();
		aMapLocManager = LocationManagerProxy.getInstance(getActivity());
		aMapLocManager.requestLocationData("gps", 2000, 10, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		deactivate();
		mapView.onDestroy();
		handler.removeCallbacks(this); 
	}

	@Override
	public View getInfoContents(Marker marker) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);
		AMapUtil.render(marker, view);
		return view;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		AMapUtil.render(marker, view);
		return view;
	}

	public void deactivate() {
		try {
			if (aMapLocManager != null) {
				aMapLocManager.removeUpdates(this);
				aMapLocManager.destroy();
			}
			aMapLocManager = null;
		} catch (Exception e) {
			Log.e(getClass().toString(), "停止定位失败", e);
		}
	}
	
	/**
	 * Requires aMap, which is set only after setDingWeiInfo has run. The bitmap arrives
	 * asynchronously in onMapScreenShot, which then fills image.
	 */
	public void getMapScreenShot(View v, ImageView image){
		Log.e("地图截屏1", "地图截屏1");
		imageView = image;
		aMap.invalidate();
		aMap.getMapScreenShot(this);
		aMap.invalidate();
		Log.e("地图截屏2", "地图截屏2");
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		Log.e("地图截屏1", "地图截屏1-图片");
		try {
			// A random UUID in the name gives every screenshot a new file under the external
			// storage directory.
			File file = new File(Environment.getExternalStorageDirectory() + "/bririto/images/temp/map_" +  UUID.randomUUID().toString() + ".jpg");
			if (!file.exists()) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			// JPEG at quality 60. The same bitmap is also shown in the stored ImageView.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			if(imageView != null){
				imageView.setImageBitmap(bitmap);
			}

			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// Blocks the callback thread for one second before the file is handed to the host.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e(getClass().toString(), "上班打卡保存失败。",
						e);
			}
			callBack.setDingWeiTu(file);
			Log.e("地图截屏1", "地图截屏1-图片完成");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult resultCode, int rCode) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int paramInt) {
		LogUtil.logDebug("由经纬度获取地址信息完成。paramInt=" + paramInt);
		// Only a result code of 0 is treated as success here.
		if (paramInt == 0) {
			setDingWeiInfo("GPS",regeocodeResult.getRegeocodeAddress().getFormatAddress());
		}else{
			setDingWeiShiBaiInfo();
		}
	}

	@Override
	public void run() {
		// Timeout handler. Without a fix, a GPS attempt switches to network and schedules a new
		// timeout, while a network attempt stops location.
		if (!hasDingWei) {
			setDingWeiShiBaiInfo();
			if(isGPSDingWei){
				ToastUtil.show("GPS定位失败，自动切换到网络定位。");
				startDingWeiLBS();
			}else{
				ToastUtil.show("定位失败，请重新定位");
				deactivate();
			}
		} else {
			handler.removeCallbacks(this);
		}
	}
	
	/**
	 * Clears coordinates and time so a failed or new attempt cannot reuse values from an earlier
	 * fix.
	 */
	private void CleanData(){
		jingDu = null;
		weiDu = null;
		dingWeiTime = null;
	}
}
