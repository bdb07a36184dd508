// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d, not served by any registry): the map of a MapView. It
// keeps the markers, the camera and the open info window, and draws them (Web Mercator around the camera target,
// turned by the bearing) on a plain background, no tiles.
package com.amap.api.maps2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final View view;
	private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<Marker, MarkerOptions>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private View infoWindow;
	CameraPosition camera = new CameraPosition(new LatLng(0, 0), 3, 0, 0);

	AMap(View view) {
		this.view = view;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker[] marker = new Marker[1];
		marker[0] = new Marker(options, new Runnable() {
			@Override
			public void run() {
				showInfoWindow(marker[0]);
			}
		});
		markers.put(marker[0], options);
		view.invalidate();
		return marker[0];
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
		view.invalidate();
	}

	private void showInfoWindow(Marker marker) {
		if (!markers.containsKey(marker)) {
			return;
		}
		// With no adapter set, window stays null and nothing is drawn above the marker. The AMap
		// SDK instead shows a default window with the marker's title and snippet.
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		infoWindowMarker = marker;
		infoWindow = window;
		if (window != null) {
			window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
		}
		view.invalidate();
	}

	/** Moves the camera at once (no animation frames) and then reports the move finished. */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		camera = update.position;
		view.invalidate();
		if (callback != null) {
			callback.onFinish();
		}
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		infoWindowMarker = null;
		infoWindow = null;
		view.invalidate();
	}

	public void invalidate() {
		view.invalidate();
	}

	public void getMapScreenShot(OnMapScreenShotListener listener) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		listener.onMapScreenShot(bitmap);
	}

	void draw(Canvas canvas, int width, int height) {
		canvas.drawColor(0xFFF2EFE9);
		float density = view.getResources().getDisplayMetrics().density;
		for (PolylineOptions line : polylines) {
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			float[] from = null;
			for (LatLng point : line.getPoints()) {
				float[] to = screen(point, width, height);
				if (from != null) {
					canvas.drawLine(from[0], from[1], to[0], to[1], paint);
				}
				from = to;
			}
		}
		for (Map.Entry<Marker, MarkerOptions> entry : markers.entrySet()) {
			float[] p = screen(entry.getValue().getPosition(), width, height);
			float x = p[0], y = p[1];
			paint.setColor(entry.getValue().getIcon().getColor());
			paint.setStrokeWidth(3 * density);
			canvas.drawLine(x, y, x, y - 14 * density, paint);
			canvas.drawCircle(x, y - 18 * density, 7 * density, paint);
			if (entry.getKey() == infoWindowMarker && infoWindow != null) {
				canvas.save();
				canvas.translate(x - infoWindow.getWidth() / 2f, y - 26 * density - infoWindow.getHeight());
				infoWindow.draw(canvas);
				canvas.restore();
			}
		}
	}

	/** Where a point falls on the view: around the camera target, turned by the bearing. */
	private float[] screen(LatLng point, int width, int height) {
		double[] center = project(camera.target);
		double[] p = project(point);
		double turn = Math.toRadians(-camera.bearing);
		double dx = p[0] - center[0], dy = p[1] - center[1];
		return new float[] { (float) (width / 2.0 + dx * Math.cos(turn) - dy * Math.sin(turn)),
				(float) (height / 2.0 + dx * Math.sin(turn) + dy * Math.cos(turn)) };
	}

	/** Web Mercator pixel position at the camera's zoom (256 px world at zoom 0). */
	private double[] project(LatLng point) {
		double size = 256 * Math.pow(2, camera.zoom);
		double sin = Math.sin(Math.toRadians(point.latitude));
		return new double[] { (point.longitude + 180) / 360 * size,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
	}
}
