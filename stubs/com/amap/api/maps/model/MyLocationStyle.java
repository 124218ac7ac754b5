// Stand-in for AMap's com.amap.api.maps.model.MyLocationStyle (look of the location dot; not drawn).
package com.amap.api.maps.model;

public class MyLocationStyle {

	public MyLocationStyle() {
	}
}
