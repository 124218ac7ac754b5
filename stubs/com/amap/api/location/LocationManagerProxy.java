// Stand-in for AMap's com.amap.api.location.LocationManagerProxy (location device).
// The fix is the setting below (static fields, set by tests); a request delivers it once, 500 ms
// later on the main thread, if latitude and longitude are set at that moment, otherwise nothing.
// Province and city also feed the stand-in geocoders (search.geocoder.Geocoder, services GeocodeSearch).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	public static volatile Double latitude, longitude;
	public static volatile String province, city;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> pending = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/**
	 * Provider, minTime and minDistance are ignored, though AMap's proxy uses them to pick and
	 * pace updates.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		if (listener == null || pending.containsKey(listener))
			return;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				pending.remove(listener);
				Double lat = latitude, lng = longitude;
				if (lat != null && lng != null)
					listener.onLocationChanged(new AMapLocation(lat, lng, province, city));
			}
		};
		pending.put(listener, r);
		handler.postDelayed(r, 500);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable r = pending.remove(listener);
		if (r != null)
			handler.removeCallbacks(r);
	}

	public void destory() {
		for (Runnable r : pending.values())
			handler.removeCallbacks(r);
		pending.clear();
	}
}
