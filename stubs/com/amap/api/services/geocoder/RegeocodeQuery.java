// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeQuery.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	/**
	 * All arguments are ignored, unlike AMap, which searches at the point within the radius.
	 */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
	}
}
