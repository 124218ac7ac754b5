// Stand-in for AMap's old com.amap.api.search.geocoder.Geocoder: offline, blocking. Any point
// resolves to the place set on LocationManagerProxy (province, city); without a city it fails.
package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.search.core.AMapException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Geocoder {

	public Geocoder(Context context) {
	}

	/**
	 * max is ignored: the list always holds exactly one address, or the call throws.
	 */
	public List<Address> getFromRawGpsLocation(double lat, double lng, int max)
			throws AMapException {
		List<Address> list = new ArrayList<Address>();
		list.add(address(lat, lng));
		return list;
	}

	/** Two lists, as the real API answers (callers read index 1), each with one address. */
	public List<List<Address>> getFromLocation(double lat, double lng, int maxResults,
			int maxPoiResults, int maxRoadResults, int radius) throws AMapException {
		List<List<Address>> lists = new ArrayList<List<Address>>();
		for (int i = 0; i < 2; i++) {
			List<Address> list = new ArrayList<Address>();
			list.add(address(lat, lng));
			lists.add(list);
		}
		return lists;
	}

	private static Address address(double lat, double lng) throws AMapException {
		String province = LocationManagerProxy.province, city = LocationManagerProxy.city;
		if (city == null)
			throw new AMapException("no address");
		Address a = new Address(Locale.CHINA);
		a.setLatitude(lat);
		a.setLongitude(lng);
		a.setAdminArea(province);
		a.setLocality(city);
		a.setFeatureName((province == null ? "" : province) + city);
		return a;
	}
}
