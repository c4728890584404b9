// Stand-in for the AMap search SDK (com.amap.api.services): a forward geocode result (never produced here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
