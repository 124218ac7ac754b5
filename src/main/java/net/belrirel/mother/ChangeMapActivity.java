/*
 * Lets the user pick a place on a map and hands it back to the calling activity as a result. On
 * start it centres either on the lat/lng strings passed in the intent or on the first location
 * fix, looks up an address for that point, and drops a single marker titled with it. Tapping the
 * map or searching a typed place name moves that one marker, and tapping its info window finishes
 * with the marker's title, latitude and longitude as string extras. The fields latlng, data and
 * marker hold the current point, its address text and the marker, and are shared by the location
 * callback, the geocoding callbacks, a background lookup thread and a main-thread handler.
 */
package net.belrirel.mother;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.geocoder.Geocoder;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;

import net.belrirel.R;
import net.belrirel.util.XtomGetCityCoder;
import net.belrirel.util.XtomProcessDialog;

import xtom.frame.util.XtomToastUtil;

/**
 * 位置地图控制的类
 */

public class ChangeMapActivity extends FragmentActivity implements
		LocationSource, AMapLocationListener, OnMapClickListener,
		OnMarkerClickListener, InfoWindowAdapter, OnInfoWindowClickListener,
		OnGeocodeSearchListener {

	/**
	 * Taken from the map fragment in findView, so findView must run before setUpMap.
	 */
	private AMap aMap;
	private TextView mtitle;
	private Button left;
	private Button right;
	private EditText mEditText;
	private ImageButton clear;
	private Button ensure;
	/**
	 * City of the first location fix; searchPosition shortens it and turns it into the city code
	 * for name searches.
	 */
	private String cityName;
	/**
	 * Coordinates from the caller; when either is non-empty, the first fix centres on them instead
	 * of the device position.
	 */
	private String lat;
	private String lng;

	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private GeocodeSearch geocoderSearch;
	/**
	 * The currently picked point; every path that moves the marker first writes it here.
	 */
	private LatLng latlng;
	/**
	 * The single marker, created by whichever address lookup finishes first and only moved after
	 * that.
	 */
	private Marker marker;
	/**
	 * Address text that becomes the marker title.
	 */
	private String data;
	private Geocoder coder;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_activity_showmap);
		// setListener and setUpMap use the views and aMap that findView looks up, and getExtra
		// fills lat and lng before any fix reads them.
		findView();
		setListener();
		getExtra();
		setUpMap();
		startLocationUpdates();
		coder = new Geocoder(this);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		XtomProcessDialog.show(this, "正在定位您的位置");
		// Built on the main thread, so handleMessage runs there. Message 1 moves the existing
		// marker to latlng and reopens its info window with the latest data, so the marker must
		// already exist when it is sent.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					marker.setPosition(latlng);
					marker.hideInfoWindow();
					marker.setTitle(data);
					marker.showInfoWindow();
				}
			}

		};
	}

	/**
	 * Zoom depends on screen width in pixels: 800 gives 14, 1080 or wider gives 13, and below 480
	 * gives 13.
	 */
	private void showSize(LatLng latLng) {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		if (width >= 1080) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
		} else if (width >= 720) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
		} else if (width >= 480) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
		} else {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
		}

	}

	/**
	 * 初始化定位
	 */
	private void startLocationUpdates() {
		// Called from onCreate and again from activate. The null check reuses one proxy, and after
		// deactivate destroys it a new one is made.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
		// Asks for updates every 5000 ms or 10 m, delivered to onLocationChanged(AMapLocation).
		mAMapLocationManager.requestLocationUpdates(
				"lbs", 5000, 10, this);
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// 自定义系统定位小蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		aMap.setMyLocationStyle(myLocationStyle);

		aMap.setOnMapClickListener(this);// 对amap添加单击地图事件监听器
		// With this activity as location source, the map calls activate, which hands over the
		// listener that draws the blue dot.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.setOnInfoWindowClickListener(this);

		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位,false表示隐藏定位层并不可触发定位,默认是false
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Either value is null when the caller passes no coordinates.
	 */
	private void getExtra() {
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
	}

	/**
	 * 寻找到控件
	 */
	protected void findView() {

		mtitle = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		mEditText = (EditText) findViewById(R.id.edittext);
		clear = (ImageButton) findViewById(R.id.button);
		ensure = (Button) findViewById(R.id.m_button_0);
		aMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
	}

	/**
	 * 寻找各个控件的设置
	 */
	protected void setListener() {
		mtitle.setText(R.string.circle);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// The back button also finishes with RESULT_OK. The caller tells this apart from a
				// real pick by backdata being "无" and by the missing lat/lng extras.
				it.putExtra("backdata", "无");
				setResult(RESULT_OK, it);
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		mEditText.setHint("输入要查找地点的名称");

		clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setText(null);
			}
		});

		ensure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input is ignored, so no search dialog is shown.
				String str = mEditText.getText().toString();
				if (str == null || "".equals(str))
					return;
				searchPosition(str);
			}
		});

	}

	/**
	 * Opens a progress dialog that onGeocodeSearched closes. A city name containing 市 loses its
	 * last character, so a three-character name ending in 市 becomes its first two. The shortened
	 * name stays in cityName.
	 */
	private void searchPosition(String name) {
		XtomProcessDialog.show(this, "正在查找");
		if (cityName != null && cityName.contains("市")) {
			cityName = cityName.substring(0, cityName.length() - 1);
		}
		String cityCode = new XtomGetCityCoder().getCityCoder(cityName);
		GeocodeQuery query = new GeocodeQuery(name, cityCode);
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	/**
	 * These android.location callbacks do nothing; fixes arrive through the AMapLocation overload
	 * below.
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

	/**
	 * 定位返回的值
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {

		// Once the map has activated this source, the first fix feeds the blue dot, records the
		// city and stops further updates. Fixes before activation still recentre the map below,
		// but updates keep coming.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			cityName = aLocation.getCity();// 获取城市
			deactivate();// 去除监听器
		}
		// Intent coordinates win: with lat "30.5" and lng "114.3", the map centres there whatever
		// the device fix is.
		if ((lat != null && !"".equals(lat))
				|| (lng != null && !"".equals(lng))) {
			// 传过来的值有经纬度
			latlng = new LatLng(Double.parseDouble(lat), Double
					.parseDouble(lng));
		} else {
			// 直接采集的数据
			latlng = new LatLng(aLocation.getLatitude(), aLocation
					.getLongitude());
		}
		showSize(latlng);
		// The address lookup runs on a background thread and places or moves the marker at latlng.
		// The locating dialog is closed right after the lookup starts.
		getAddress(latlng.latitude, latlng.longitude);
		XtomProcessDialog.cancel();

	}

	/**
	 * 定位激活调用
	 * 
	 * @param onLocationChangedListener
	 */
	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// startLocationUpdates rebuilds the proxy if an earlier deactivate destroyed it.
		mListener = onLocationChangedListener;
		startLocationUpdates();
	}

	/**
	 * 去掉与定位相关的一些东西
	 */
	@Override
	public void deactivate() {
		// Clearing mListener makes later fixes skip the blue-dot and city branch.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * 单击地图事件监听器
	 */
	@Override
	public void onMapClick(LatLng latlng) {
		this.latlng = latlng;
		if (marker != null && marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
		if (marker != null) {
			marker.showInfoWindow();
		}
		// The tapped point becomes latlng before the lookup, and the marker is placed or moved to
		// that field once the address is found.
		getAddress(latlng.latitude, latlng.longitude);

	}

	/**
	 * 地址反解析(根据经纬度得到地址)
	 */
	public void getAddress(LatLonPoint latLonPoint) {// 反射地理编码
		// The answer arrives in onRegeocodeSearched, which places the marker at the latlng field
		// rather than at this point, so latlng must hold the same point.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 地址反解析不调用google
	 * 
	 * @param mlat
	 * @param mLon
	 */
	public void getAddress(final double mlat, final double mLon) {
		// Runs the Geocoder query on a new thread. The second list it returns is used, and its
		// first Address supplies the feature name.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<Address> address = coder
							.getFromLocation(mlat, mLon, 3, 3, 3, 500).get(1);
					// A null or empty result leaves the marker and data unchanged.
					if (address != null && address.size() > 0) {
						if (marker == null) {
							Address addres = address.get(0);
							data = addres.getFeatureName();
							// The marker is made on the main thread, which owns the map; a marker
							// made there meanwhile is moved instead, as message 1 does.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (marker != null) {
										handler.sendEmptyMessage(1);
										return;
									}
									marker = aMap.addMarker(new MarkerOptions()
											.position(latlng)
											.title(data)
											.icon(BitmapDescriptorFactory
													.fromBitmap(BitmapFactory
															.decodeResource(
																	ChangeMapActivity.this
																			.getResources(),
																	R.drawable.marker))));
								}
							});
						} else {
							// An existing marker is moved on the main thread through message 1.
							Address addres = address.get(0);
							data = addres.getFeatureName();
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
						if (latlng == null) {
						}
					}
				} catch (AMapException e) {
					// Failures are only printed; the marker stays where it was.
					e.printStackTrace();
				}
			}
		});
		t.start();

	}

	/**
	 * 监听marker被点击的时候事件回调方法
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		// Returning true marks the click as handled after the info window is shown.
		return true;
	}

	/**
	 * 自定义InfoWindow样式
	 */
	@Override
	public View getInfoContents(Marker arg0) {
		// Returning null from both adapter methods leaves the map's default info window, which
		// shows the marker title.
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	/**
	 * 监听点击infowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		Intent it = new Intent();
		// The result carries the marker's title and position as strings; a marker at 30.5, 114.3
		// yields lat "30.5" and lng "114.3".
		it.putExtra("backdata", marker.getTitle());
		it.putExtra("lng", String.valueOf(marker.getPosition().longitude));
		it.putExtra("lat", String.valueOf(marker.getPosition().latitude));
		setResult(Activity.RESULT_OK, it);
		finish();
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Closed before branching, so every outcome dismisses the searching dialog.
		XtomProcessDialog.cancel();
		// Code 0 is success; 27 and 32 get network and key messages. Only the first address is
		// used, and the camera zooms to 15 on it.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				if (marker == null) {
					GeocodeAddress address = result.getGeocodeAddressList()
							.get(0);
					latlng = new LatLng(Double.valueOf(address.getLatLonPoint()
							.getLatitude()), Double.valueOf(address
							.getLatLonPoint().getLongitude()));
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							latlng, 15));
					marker = aMap.addMarker(new MarkerOptions()
							.position(latlng)
							.title(address.getFormatAddress())
							.icon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.marker))));
				} else {
					GeocodeAddress address = result.getGeocodeAddressList()
							.get(0);
					latlng = new LatLng(Double.valueOf(address.getLatLonPoint()
							.getLatitude()), Double.valueOf(address
							.getLatLonPoint().getLongitude()));
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							latlng, 15));
					// The marker moves here and again in message 1, which also applies the new
					// title from data.
					marker.setPosition(latlng);
					data = address.getFormatAddress();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} else {
				// The message names cityName as shortened by searchPosition.
				XtomToastUtil.showShortToast(this, "抱歉,在" + cityName
						+ "内没有搜索到结果,请输入详细信息");
			}
		} else if (rCode == 27) {
			XtomToastUtil.showShortToast(this, "抱歉,目前没有网络,请稍后重试");
		} else if (rCode == 32) {
			XtomToastUtil.showShortToast(this, "抱歉,key值出现错误,请稍后重试");
		} else {
			XtomToastUtil.showShortToast(this, "抱歉,出现错误,请稍后重试");
		}
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// The camera and marker use the latlng field, not a point taken from the result.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				aMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(latlng, 15));
				if (marker == null) {
					data = result.getRegeocodeAddress().getFormatAddress();
					marker = aMap.addMarker(new MarkerOptions()
							.position(latlng)
							.title(data)
							.icon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.marker))));
				} else {
					data = result.getRegeocodeAddress().getFormatAddress();
					marker.setPosition(latlng);
					marker.setTitle(data);
				}
			} else {
				XtomToastUtil.showShortToast(this, "抱歉,没有搜索到结果");
			}
		} else if (rCode == 27) {
			XtomToastUtil.showShortToast(this, "抱歉,目前没有网络,请稍后重试");
		} else if (rCode == 32) {
			XtomToastUtil.showShortToast(this, "抱歉,key值出现错误,请稍后重试");
		} else {
			XtomToastUtil.showShortToast(this, "抱歉,出现错误,请稍后重试");
		}
	}

}
