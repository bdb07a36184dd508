/*
 * Answers whether the GPS location provider is currently enabled in system settings, using
 * LocationManager.
 */
package com.bririto.core.util;

import android.content.Context;
import android.location.LocationManager;

public class MapUtils {

    /** GPS 是否开启 */
    public static boolean isGPSOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
