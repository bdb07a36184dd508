// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d, not served by any registry): a marker's look, here the
// colour its pin is drawn in.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

	private final int color;

	BitmapDescriptor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
