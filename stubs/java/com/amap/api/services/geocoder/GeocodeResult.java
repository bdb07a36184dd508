// Stand-in for the AMap search SDK (com.amap.api.services, not served by any registry): the forward-geocoding
// answer type named by OnGeocodeSearchListener; the app runs no forward geocoding, so it carries nothing.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
