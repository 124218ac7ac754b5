// Stand-in for AMap's com.amap.api.location.AMapLocation: a fix with province and city.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final String province, city;

	AMapLocation(double latitude, double longitude, String province, String city) {
		super("lbs");
		setLatitude(latitude);
		setLongitude(longitude);
		setTime(System.currentTimeMillis());
		this.province = province;
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
