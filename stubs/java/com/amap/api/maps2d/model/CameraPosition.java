// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d, not served by any registry): where the map looks
// (target, zoom level, tilt, bearing in degrees clockwise from north).
package com.amap.api.maps2d.model;

public class CameraPosition {

	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}
}
