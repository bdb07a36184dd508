/*
 * Shows the details of one check-in from the launching Intent's extras: the action bar title and
 * subtitle, the address text, and a map marker at the check-in coordinates. initActivity sets up
 * the MapView and its info window adapter. initWeiZhi then places the marker and moves the camera.
 * An optional JSON attachment list is split into parallel lists for the inherited
 * initListUploadFile. The lifecycle overrides pass each callback on to the MapView.
 */
package com.bririto.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bririto.core.util.AMapUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonBaiFangDaKaXiangQingActivity extends BaseMenuOnlySherlockActionBar implements AMap.InfoWindowAdapter {

	private MapView mapView;

	private AMap aMap;

	@Override
	protected void setLayoutResID() {
		// Only assigns the inherited layoutResID field; all view setup happens in initActivity.
		layoutResID = R.layout.activity_shang_ban_da_ka_xiang_qiang;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// One catch covers every step, so a missing or non-numeric coordinate, or malformed
		// attachment JSON, stops the rest of setup and shows a toast instead of crashing.
		try {
			Intent intent = getIntent();

			getSupportActionBar().setTitle(intent.getStringExtra("bootTitle"));
			getSupportActionBar().setSubtitle(intent.getStringExtra("headTitle"));

			// 打卡地址
			TextView diZhi = (TextView) this.findViewById(R.id.diZhi);
			diZhi.setText(intent.getStringExtra("content"));


			mapView = (MapView) this.findViewById(R.id.map);
			// The MapView has to get onCreate with the saved state before getMap is called; the
			// overrides below forward the rest of its lifecycle.
			mapView.onCreate(savedInstanceState);

			aMap = mapView.getMap();
			// Set before the marker is added, so showInfoWindow in initWeiZhi already uses this
			// class's views.
			aMap.setInfoWindowAdapter(this);

			initWeiZhi();

			if(intent.hasExtra("files")){
				commonUploadFileList(intent.getStringExtra("files"));
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "初始化失败", e);
			ToastUtil.show("初始化失败");
		}
	}

	/**
	 * weiDu goes in as latitude and jingDu as longitude, matching LatLng's argument order; a
	 * missing extra makes parseDouble throw, and the caller's catch handles it.
	 */
	private void initWeiZhi() {
		String weiDuString = this.getIntent().getStringExtra("weiDu");
		String jingDuString = this.getIntent().getStringExtra("jingDu");
		Double weiDu = Double.parseDouble(weiDuString);
		Double jingDu = Double.parseDouble(jingDuString);

		Marker marker = aMap.addMarker(new MarkerOptions()
				.position(new LatLng(weiDu, jingDu))
				.title(this.getIntent().getStringExtra("title"))
				.snippet(this.getIntent().getStringExtra("content"))
				.icon(BitmapDescriptorFactory
						.defaultMarker(0)));
		marker.showInfoWindow();
		// Animates over 1000 ms to zoom 18, tilt 0 and bearing 30 around the marker, with no
		// completion callback.
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(weiDu, jingDu), 18, 0, 30)), 1000, null);
	}

	/**
	 * 通用上传附件
	 *
	 * @throws JSONException
	 */
	protected void commonUploadFileList(String filesString) throws JSONException {
		JSONArray fileArray;

		fileArray = new JSONArray(filesString);

		// Three parallel lists: index i of each comes from the i-th array object, which must hold
		// fileName, suolve and path or getString throws JSONException; an empty array still passes
		// three empty lists on.
		List<String> fileNames = new ArrayList<String>();
		List<String> ysUrls = new ArrayList<String>();
		List<String> path = new ArrayList<String>();
		for (int i = 0; i < fileArray.length(); i++) {
			JSONObject file = fileArray.getJSONObject(i);
			fileNames.add(file.getString("fileName"));
			ysUrls.add(file.getString("suolve"));
			path.add(file.getString("path"));
		}

		initListUploadFile(fileNames, ysUrls, path);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.back, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Only the back item is handled here; every item, handled or not, still goes to the
			// superclass.
			if (item.getItemId() == R.id.menuBack) {
				this.finish();
			}
		} catch (Exception e) {
			LogUtil.logError(this.getClass().toString(), "操作失败", e);
			ToastUtil.show("操作失败");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);
		AMapUtil.render(marker, infoContent);
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);

		AMapUtil.render(marker, infoWindow);
		return infoWindow;
	}

	@Override
	protected View getMenuView() {
		return getInitMenuView(this);
	}
}
