/*
 * Gets one location fix through the AMap LocationManagerProxy with a 15-second timeout, and offers
 * a static reverse-geocode helper. getLoaction reports cached coordinates at once. Otherwise it
 * signals start, requests updates, and schedules runnable to cancel updates and report failure.
 * The first non-null AMapLocation stores lat and lng, stops updates, cancels the timeout, and lets
 * LocationHandler report success on its thread. getAddress geocodes on a background thread and
 * writes the city into SysCache's user and, when given, BothMainActivity.
 */
package net.belrirel.util;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.geocoder.Geocoder;

import java.util.List;

import net.belrirel.model.SysCache;
import net.belrirel.mother.BothMainActivity;

public class XtomLocation implements AMapLocationListener {

	/**
	 * Latitude first, then longitude, in degrees.
	 */
	public static final Double[] JiNan = { 36.00, 117.00 };
	private onLocationListener onLocationListener;

	/**
	 * Static, so a fix from any instance makes later getLoaction calls on any instance succeed at
	 * once; the shown code never clears it.
	 */
	private static Double lat, lng; 
	private Handler handler;
	public Activity activity;

	private LocationManagerProxy mAMapLocManager = null;

	/**
	 * Timeout action, posted by getLoaction and removed once a fix arrives.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			disableMyLocation();
			if (onLocationListener != null) {
				onLocationListener.onLocationFailed();
			}
		}
	};

	public XtomLocation(Activity activity) {
		this.activity = activity;
		mAMapLocManager = LocationManagerProxy.getInstance(activity);
		// Bound to the creating thread's looper, which is where success callbacks run.
		handler = new LocationHandler(this);
	}

	private void disableMyLocation() {
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
		}
	}

	public void getLoaction() {

		if (lat != null && lng != null) {
			if (onLocationListener != null) {
				onLocationListener.onLoactionSuccess(lng, lat);
			}
		} else {
			if (onLocationListener != null) {
				onLocationListener.onStartLocation();
			}
			enableMyLocation();
			// A 15000 ms timeout.
			handler.postDelayed(runnable, 15 * 1000);
		}
	}

	private void enableMyLocation() {
		// Requests the "lbs" provider, with updates at least 5000 ms and 10 m apart.
		mAMapLocManager.requestLocationUpdates(
				"lbs", 5000, 10, this);
	}

	/**
	 * Plain Location callbacks are ignored; only the AMapLocation overload handles fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix is ignored and the timeout stays pending.
		if (location != null) {
			disableMyLocation();
			lat = location.getLatitude();
			lng = location.getLongitude();
			// The message carries nothing; the handler reads the static coordinates.
			Message msg = new Message();
			if (handler != null) {
				handler.sendMessage(msg);
			}
			// Stops the failure callback from firing after a success.
			handler.removeCallbacks(runnable);
		}

	}

	public interface onLocationListener {

		public void onLocationFailed();

		public void onStartLocation();

		/**
		 * Longitude comes before latitude.
		 */
		public void onLoactionSuccess(Double lng, Double lat);
	}

	public onLocationListener getOnLocationListener() {
		return onLocationListener;
	}

	public void setOnLocationListener(onLocationListener onLocationListener) {
		this.onLocationListener = onLocationListener;
	}

	private static class LocationHandler extends Handler {

		private XtomLocation location;

		public LocationHandler(XtomLocation location) {
			this.location = location;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if (location.onLocationListener != null) {
				location.onLocationListener.onLoactionSuccess(lng, lat);
			}

		};

	}

	/**
	 * Arguments are longitude, then latitude. The call returns at once; results arrive only as the
	 * side effects in GetLocationThread.
	 */
	public static void getAddress(Context context, double longitude,
			double latitude) {
		new GetLocationThread(context, longitude, latitude).start();
	}

	private static class GetLocationThread extends Thread {

		private double latitude, longitude;
		private Context context;

		public GetLocationThread(Context context, double longitude,
				double latitude) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.context = context;
		}

		@Override
		public void run() {

			GeoPoint geo = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));

			Geocoder mGeocoder = new Geocoder(context);

			double x1 = (double) geo.getLatitudeE6() / 1000000;
			double y1 = (double) geo.getLongitudeE6() / 1000000;
			try {
				List<Address> listAddress;
				// Asks for up to three results and uses only the first.
				listAddress = mGeocoder.getFromRawGpsLocation(x1, y1, 3);
				if (listAddress.size() != 0) {
					Address address = listAddress.get(0);
					SysCache.getUser().setCityname(address.getLocality());
					// Only a BothMainActivity context receives admin area and locality, called
					// from this background thread.
					if (context instanceof BothMainActivity) {
						((BothMainActivity) context).saveAddress(address.getAdminArea(),address.getLocality());
					}
				}
			} catch (AMapException e) {
				// On failure, the exception is printed and nothing is stored.
				e.printStackTrace();
			}
		}
	}

}
