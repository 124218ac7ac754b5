// Stand-in for AMap's com.amap.api.maps.AMap: the map model without a renderer. It keeps markers,
// camera and listeners; perform*Click stand in for the user's touches (for tests).
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	// addMarker is called from worker threads
	private final List<Marker> markers = Collections.synchronizedList(new ArrayList<Marker>());
	private CameraPosition camera;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private Location myLocation;

	AMap() {
	}

	/**
	 * The style is ignored in this stub, while AMap's map applies it to the drawn location marker.
	 */
	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mapClickListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		// no info window is drawn
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
		infoWindowClickListener = l;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Turning it on activates the location source, which reports fixes as the map's own location. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled)
			return;
		myLocationEnabled = enabled;
		if (locationSource == null)
			return;
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					myLocation = location;
				}
			});
		} else {
			locationSource.deactivate();
		}
	}

	public Location getMyLocation() {
		return myLocation;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
	}

	/**
	 * The camera jumps at once here, unlike AMap, which animates to the new position over time.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update.position;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options, markers);
		markers.add(m);
		return m;
	}

	/**
	 * Gives every added marker wherever it lies, not only those inside the current view as AMap
	 * does.
	 */
	public List<Marker> getMapScreenMarkers() {
		synchronized (markers) {
			return new ArrayList<Marker>(markers);
		}
	}

	public void performMapClick(LatLng latLng) {
		if (mapClickListener != null)
			mapClickListener.onMapClick(latLng);
	}

	/** Unless the listener consumes the click, the info window opens. */
	public void performMarkerClick(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
			marker.showInfoWindow();
	}

	public void performInfoWindowClick(Marker marker) {
		if (infoWindowClickListener != null)
			infoWindowClickListener.onInfoWindowClick(marker);
	}
}
