// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d, not served by any registry): a marker on the map; its
// map opens its info window when asked.
package com.amap.api.maps2d.model;

public class Marker {

	private final MarkerOptions options;
	private final Runnable showInfoWindow;

	public Marker(MarkerOptions options, Runnable showInfoWindow) {
		this.options = options;
		this.showInfoWindow = showInfoWindow;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public void showInfoWindow() {
		showInfoWindow.run();
	}
}
