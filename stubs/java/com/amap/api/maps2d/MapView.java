// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d, not served by any registry): a plain view that draws its
// AMap (markers, camera, info window) with no tiles; the camera survives a saved instance state.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class MapView extends View {

	private static final String CAMERA = "com.amap.api.maps2d.MapView.camera";

	private final AMap map = new AMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA);
		if (c != null) {
			map.camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]);
		}
	}

	/** Nothing runs in the background (no tiles, no location layer), so there is nothing to resume or pause. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition c = map.camera;
		outState.putDoubleArray(CAMERA, new double[] { c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing });
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		map.draw(canvas, getWidth(), getHeight());
	}
}
