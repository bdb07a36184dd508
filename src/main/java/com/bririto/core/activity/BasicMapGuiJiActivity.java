/*
 * Shows a list of points on a 2D map. Each entry of the parallel intent lists becomes a marker
 * with hue 0. Consecutive points are joined by a blue line unless hiddeGuiJi is present, and the
 * camera centres on the middle of their bounding box. Unless hiddenCurrentWeiZhi is present, it
 * also calls the inherited startDingWei, and the success callback override adds a hue-210 marker
 * for the current position. The MapView's lifecycle is forwarded from the matching activity
 * callbacks, and the activity itself supplies info-window views that AMapUtil.render fills from
 * each marker's title and snippet.
 */
package com.bririto.core.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.bririto.core.util.AMapUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上显示多个地点（extras：jingDus、weiDus、diZhis、titles），按顺序连成轨迹。
 * hiddeGuiJi：只显示地点不连线；没有hiddenCurrentWeiZhi时同时定位并显示我的位置。
 */
public class BasicMapGuiJiActivity extends BaseDingWeiSherlockActionBar implements AMap.InfoWindowAdapter {

	/**
	 * Created in initActivity; every lifecycle override below forwards to it.
	 */
	private MapView mapView;

	/**
	 * Taken from mapView once; markers, the polyline and the camera all go through it.
	 */
	private AMap aMap;

	@Override
	protected void setLayoutResID() {
		layoutResID = R.layout.basic_map_gui_ji;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		try {
			Intent intent = getIntent();
			mapView = (MapView) findViewById(R.id.map);
			// The MapView needs onCreate with the saved state before use; onResume, onPause,
			// onSaveInstanceState and onDestroy are forwarded further down.
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();
			// With this activity as adapter, marker popups come from getInfoWindow and
			// getInfoContents below.
			aMap.setInfoWindowAdapter(this);

			// The lists are parallel: index i in each one describes the same place, and jingDus
			// sets the count, so the other lists must be at least as long.
			ArrayList<String> jingDus = intent.getStringArrayListExtra("jingDus");
			ArrayList<String> weiDus = intent.getStringArrayListExtra("weiDus");
			ArrayList<String> diZhis = intent.getStringArrayListExtra("diZhis");
			// 下属轨迹传的是dingWeiShiJians
			ArrayList<String> titles = intent.hasExtra("titles") ? intent.getStringArrayListExtra("titles")
					: intent.getStringArrayListExtra("dingWeiShiJians");

			List<LatLng> points = new ArrayList<LatLng>();
			// Bounds start at the opposite extremes so the first point sets all four. For example,
			// points at latitude 30 and 32 and longitude 120 and 122 give a centre of (31, 121).
			double minWeiDu = 90, maxWeiDu = -90, minJingDu = 180, maxJingDu = -180;
			for (int i = 0; i < jingDus.size(); i++) {
				double weiDu = Double.parseDouble(weiDus.get(i));
				double jingDu = Double.parseDouble(jingDus.get(i));
				// LatLng takes latitude first, so weiDu comes before jingDu.
				LatLng point = new LatLng(weiDu, jingDu);
				points.add(point);
				aMap.addMarker(new MarkerOptions().position(point).title(titles.get(i)).snippet(diZhis.get(i))
						.icon(BitmapDescriptorFactory.defaultMarker(0)));
				minWeiDu = Math.min(minWeiDu, weiDu);
				maxWeiDu = Math.max(maxWeiDu, weiDu);
				minJingDu = Math.min(minJingDu, jingDu);
				maxJingDu = Math.max(maxJingDu, jingDu);
			}

			// A line needs at least two points, so a single place gets only its marker.
			if (!intent.hasExtra("hiddeGuiJi") && points.size() > 1) {
				aMap.addPolyline(new PolylineOptions().addAll(points).color(Color.BLUE).width(5));
			}

			if (!points.isEmpty()) {
				LatLng center = new LatLng((minWeiDu + maxWeiDu) / 2, (minJingDu + maxJingDu) / 2);
				// Zoom is fixed at 13 with no tilt or bearing and animates over 1000 ms; it does
				// not depend on how far apart the points are.
				aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(center, 13, 0, 0)), 1000, null);
			}

			if (!intent.hasExtra("hiddenCurrentWeiZhi")) {
				startDingWei();
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "初始化失败", e);
			ToastUtil.show("初始化失败");
		}
	}

	/**
	 * 定位成功，显示我的位置
	 */
	@Override
	public void dingWeiChengGongHuiDiao(Double jingDu, Double weiDu, String dingWeiDiZhi) {
		// Each successful fix adds a new marker and leaves earlier ones on the map.
		aMap.addMarker(new MarkerOptions().position(new LatLng(weiDu, jingDu)).title("我的位置").snippet(dingWeiDiZhi)
				.icon(BitmapDescriptorFactory.defaultMarker(210)));
	}

	@Override
	public void dingWeiShiBaiHuiDiao(String message) {
		ToastUtil.show(message);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The back item only finishes; every item still goes on to the superclass.
		if (item.getItemId() == R.id.menuBack) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A fresh view is inflated on each call and filled with the same title and snippet as
		// getInfoWindow.
		View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
		AMapUtil.render(marker, infoContent);
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		AMapUtil.render(marker, infoWindow);
		return infoWindow;
	}

	@Override
	protected View getMenuView() {
		return BaseMenuOnlySherlockActionBar.getInitMenuView(this);
	}
}
