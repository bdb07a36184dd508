// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d, not served by any registry): the default pin in a hue
// (0 red, 120 green, 240 blue).
package com.amap.api.maps2d.model;

import android.graphics.Color;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(Color.HSVToColor(new float[] { hue, 1f, 1f }));
	}
}
