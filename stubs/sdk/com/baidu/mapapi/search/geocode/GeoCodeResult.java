// Stand-in for the Baidu search SDK (com.baidu.mapapi.search): a forward geocode result (never produced here).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
