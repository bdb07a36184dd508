// Stand-in for the AMap location SDK 1.x (com.amap.api.location, not served by any registry): the listener the
// screens implement; fixes arrive through onLocationChanged(AMapLocation).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
