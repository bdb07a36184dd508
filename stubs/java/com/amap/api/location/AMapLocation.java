// Stand-in for the AMap location SDK 1.x (com.amap.api.location, not served by any registry): a fix is an
// android.location.Location; network fixes carry their address in the "desc" extra.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
