// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch: offline, answers on the main
// thread with rCode 0. Reverse: the place set on LocationManagerProxy (province + city). Forward:
// the query name at the LocationManagerProxy fix. Without that setting the result is null.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * The query is not read, so its point and radius change nothing, unlike AMap, which looks up
	 * that point.
	 */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		String province = LocationManagerProxy.province, city = LocationManagerProxy.city;
		final RegeocodeResult result = city == null ? null : new RegeocodeResult(
				new RegeocodeAddress((province == null ? "" : province) + city));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onRegeocodeSearched(result, 0);
			}
		});
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		Double lat = LocationManagerProxy.latitude, lng = LocationManagerProxy.longitude;
		GeocodeResult r = null;
		if (lat != null && lng != null) {
			List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
			list.add(new GeocodeAddress(new LatLonPoint(lat, lng), query.name));
			r = new GeocodeResult(list);
		}
		final GeocodeResult result = r;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGeocodeSearched(result, 0);
			}
		});
	}
}
