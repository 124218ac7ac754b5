// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeQuery.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

	final String name;

	/**
	 * The city is ignored, unlike AMap, which searches within it.
	 */
	public GeocodeQuery(String locationName, String city) {
		name = locationName;
	}
}
