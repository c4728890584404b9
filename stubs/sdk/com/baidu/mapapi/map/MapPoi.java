// Stand-in for the Baidu map SDK (com.baidu.mapapi): a point of interest on the map (none are shown here).
package com.baidu.mapapi.map;

public class MapPoi {
}
