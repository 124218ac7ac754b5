/*
 * Lets the user pick a place on a map and returns it to the caller. On start the device is
 * located; the fix centers the map and a reverse-geocode query names it, after which a single
 * marker is added or later moved. Map taps run a blocking address lookup on a worker thread, which
 * hands the marker update back to the main thread through handler or addMarker, while typed names
 * are geocoded within the current city. The fields latlng, data, marker and cityName are shared by
 * these paths, and tapping the marker's info window finishes with its title and coordinates.
 */
package net.belrirel.mother;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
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
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.belrirel.R;
import net.belrirel.util.XtomGetCityCoder;
import net.belrirel.util.XtomProcessDialog;

import xtom.frame.util.XtomToastUtil;

public class ShowMapActivity extends FragmentActivity implements LocationSource,
		AMapLocationListener,AMap.OnMapClickListener,AMap.OnMarkerClickListener,AMap.InfoWindowAdapter,AMap.OnInfoWindowClickListener,GeocodeSearch.OnGeocodeSearchListener{
	private AMap aMap;
	private TextView mtitle;
	private Button left,right, ensure;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private String cityName;
	private EditText mEditText;
	private ImageButton clear;
	private LatLng latlng;
	private Marker marker;
	private Geocoder coder;
	private String data;
	private Handler handler;
	private GeocodeSearch geocoderSearch;
	/**
	 * Set to 1 in onCreate and not changed afterwards, so each fix reaching onLocationChanged
	 * recenters the map and is reverse-geocoded.
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_activity_showmap);
		// findView must come before setUpMap, which configures the map obtained there.
		findView();
		setListener();
		setUpMap();
		flag = 1;
		startLocationUpdates();
		coder = new Geocoder(this);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		XtomProcessDialog.show(this, "正在定位您的位置");
		// Created on the main thread, so handleMessage runs there even when the worker in
		// getAddress sends to it. Message 1 is sent only once marker exists; it moves the marker
		// to latlng and retitles it with data, hiding the window first so it reopens with the new
		// title.
		handler = new Handler()
		{
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					marker.setPosition(latlng);
					marker.hideInfoWindow();// 隐藏信息窗口
					marker.setTitle(data);
					marker.showInfoWindow();
				}
			};
		};
	}

	/**
	 * 根据屏幕宽度设置地图缩放级别
	 */
	private void showSize(LatLng latLng) {
		// Zoom follows screen width in pixels: 1080 or more gives 13, 480 to 1079 gives 14, below
		// 480 gives 13; a 720-pixel screen lands on 14.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		if (width >= 1080) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					latLng, 13));
		} else if (width >= 720) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					latLng, 14));
		} else if (width >= 480) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					latLng, 14));
		} else {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					latLng, 13));
		}
	}

	private void startLocationUpdates() {
		// Reuses the manager if present; deactivate clears it, so the next call builds a new one.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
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
		aMap.setOnMapClickListener(this);// 地图点击事件监听
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void findView() {
		mtitle = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		mEditText = (EditText) findViewById(R.id.edittext);
		clear = (ImageButton) findViewById(R.id.button);
		ensure = (Button) findViewById(R.id.m_button_0);
		// aMap comes from the map fragment in the layout and is used by setUpMap and the
		// callbacks.
		aMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
	}

	protected void setListener() {
		mtitle.setText(R.string.circle);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving by the back button still returns RESULT_OK, with fixed backdata text and
				// no coordinates.
				Intent it = new Intent();
				it.putExtra("backdata", "无");
				setResult(RESULT_OK, it);
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		mEditText.setHint("输入要查找地点的名称");
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditText.setText(null);
			}
		});
		ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = mEditText.getText().toString();
				// getText().toString() does not return null, so in practice only empty input is
				// skipped.
				if (keyword != null && !"".equals(keyword)) {
					searchPosition(keyword);
				}
			}
		});
	}

	/**
	 * 查找
	 * @param name
	 *            查找关键字
	 */
	private void searchPosition(final String name) {
		
		XtomProcessDialog.show(this,"正在查找");
		// Drops the last character whenever "市" occurs in the name, so "杭州市" becomes "杭州" before
		// the city code lookup; the field itself changes, so later messages show the shortened
		// name.
		if (cityName != null && cityName.contains("市")) {
			cityName = cityName.substring(0, cityName.length() - 1);
		}
		String cityCode = new XtomGetCityCoder().getCityCoder(cityName);
		GeocodeQuery query = new GeocodeQuery(name, cityCode);// 第一个参数表示地名,第二个参数表示查询城市，中文或者中文全拼，citycode或者adcode。
		// The answer arrives in onGeocodeSearched, which also closes the dialog.
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	/**
	 * The four android.location listener methods do nothing; fixes arrive through the AMapLocation
	 * overload.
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
	public void onLocationChanged(AMapLocation aLocation) {
		// The first fix after activate goes to the map's location layer and records the city, then
		// deactivate stops updates and destroys the manager, so the layer gets that one fix.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);
			cityName = aLocation.getCity();
			deactivate();
		}
		// The fix is stored in latlng before the query, because onRegeocodeSearched places the
		// marker at latlng.
		if (flag == 1) {
			latlng = new LatLng(aLocation.getLatitude(),
					aLocation.getLongitude());
			showSize(latlng);
			getAddress(new LatLonPoint(aLocation.getLatitude(), aLocation
					.getLongitude()));
		}
		XtomProcessDialog.cancel();
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		startLocationUpdates();
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onMapClick(LatLng latlng) {
		// Only latlng is stored here; the marker moves when the worker in getAddress finishes,
		// through addMarker or message 1, and an existing marker's info window ends up shown.
		this.latlng = latlng;
		if (marker != null && marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
		if (marker != null) {
			marker.showInfoWindow();
		}
		getAddress(latlng.latitude, latlng.longitude);
	}
	/**
	 * 响应逆地理编码
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		// The reply goes to onRegeocodeSearched, which places the marker at the field latlng, not
		// at this point.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * Makes the marker on the main thread, which owns the map; a marker made there meanwhile is
	 * moved instead, as message 1 does.
	 */
	private final Runnable addMarker = new Runnable() {
		@Override
		public void run() {
			if (marker != null) {
				handler.sendEmptyMessage(1);
				return;
			}
			marker = aMap.addMarker(new MarkerOptions().position(latlng).title(data).icon(
					BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker))));
		}
	};

	/**
	 * 根据经纬度得到地址
	 */
	public void getAddress(double mlat, double mLon) {
		// Copies the arguments into finals for the worker thread, which keeps the blocking
		// Geocoder call off the main thread.
		final double mlat1 = mlat;
		final double mlong1 = mLon;
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					List<List<Address>> lists = coder.getFromLocation(mlat1,
							mlong1, 3, 3, 3, 500);
					if (lists != null) {
						List<Address> address;
						int size = lists.size();
						// With one list the first is used, with two or more the second, and the
						// feature name of its first address becomes data; three lists, for
						// example, give lists.get(1). An empty result leaves the marker as it was.
						if (size == 0) {
						} else if (size == 1) {
							address = lists.get(0);
							if (address != null && address.size() > 0) {
								// Without a marker one is added on the main thread; otherwise
								// message 1 moves and retitles it there.
								if (marker == null) {
									Address addres = address.get(0);
									data = addres.getFeatureName();
									runOnUiThread(addMarker);
								} else {
									Address addres = address.get(0);
									data = addres.getFeatureName();
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}
								if (latlng == null) {
									
								}
							}
						} else {
							address = lists.get(1);
							if (address != null && address.size() > 0) {
								if (marker == null) {
									Address addres = address.get(0);
									data = addres.getFeatureName();
									runOnUiThread(addMarker);
								} else {
									Address addres = address.get(0);
									data = addres.getFeatureName();
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}
								if (latlng == null) {
								}
							}
						}
					}
				} catch (AMapException e) {
					// A lookup error is only printed and the marker stays where it was.
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true marks the click handled, so only the info window opens.
		marker.showInfoWindow();
		return true;
	}
	
	/**
	 * 监听infowindow中的内容
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// Returning null from both lets the map draw its default window showing the marker title.
		return null;
	}
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
	/**
	 * 监听点击infowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker maker) {
		Intent it = new Intent();
		// The title is sent as both backdata and district, and the position as decimal strings, so
		// latitude 30.25 becomes "30.25".
		it.putExtra("backdata", maker.getTitle());
		it.putExtra("lng", String.valueOf(maker.getPosition().longitude));
		it.putExtra("lat", String.valueOf(maker.getPosition().latitude));
		it.putExtra("district", maker.getTitle());
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// The searching dialog closes whatever the outcome; code 0 is success, and 27 and 32 get
		// their own messages.
		XtomProcessDialog.cancel();
		if (rCode == 0) {
			if (result != null&& result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
				// Only the first match is used. With no marker yet, one is added at the match,
				// titled with whatever data last held, and the fields latlng and data stay
				// unchanged.
				if (marker == null) {
					GeocodeAddress address = result.getGeocodeAddressList().get(0);
					final LatLng latlng = new LatLng(Double.valueOf(address.getLatLonPoint().getLatitude()), Double.valueOf(address.getLatLonPoint().getLongitude()));
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
					marker = aMap.addMarker(new MarkerOptions().position(latlng).title(data).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker))));

				} else {
					GeocodeAddress address = result.getGeocodeAddressList().get(0);
					final LatLng latlng = new LatLng(Double.valueOf(address.getLatLonPoint().getLatitude()), Double.valueOf(address.getLatLonPoint().getLongitude()));
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
					// The marker is moved here, the field latlng takes this search's position, and
					// the address lookup then retitles the marker through the handler.
					marker.setPosition(latlng);
					ShowMapActivity.this.latlng = latlng;
					getAddress(latlng.latitude, latlng.longitude);
				}
			} else {
				XtomToastUtil.showShortToast(ShowMapActivity.this,"抱歉,在"+cityName+"内没有搜索到结果,请填写详细的地名");
			}
		} else if (rCode == 27) {
			XtomToastUtil.showShortToast(ShowMapActivity.this,"抱歉,目前没有网络,请稍后重试");
		} else if (rCode == 32) {
			XtomToastUtil.showShortToast(ShowMapActivity.this,"抱歉,key值出现错误,请稍后重试");
		} else {
			XtomToastUtil.showShortToast(ShowMapActivity.this,"抱歉,出现错误,请稍后重试");
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Answers the query made for a location fix: the formatted address becomes data and the
		// camera moves to latlng at zoom 15, replacing the level chosen by showSize, then the
		// marker is added there or moved and retitled.
		if (rCode == 0) {
			if (result != null
					&& result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				if (marker == null) {
					data = result.getRegeocodeAddress().getFormatAddress();
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							latlng, 15));// 定位到当前位置眼眶为15
					marker = aMap.addMarker(new MarkerOptions().position(latlng)
							.title(data)
							.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker))));
				} else {
					data = result.getRegeocodeAddress().getFormatAddress();
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							latlng, 15));// 定位到当前位置眼眶为15
					marker.setPosition(latlng);
					marker.setTitle(data);
				}
			} else {
				XtomToastUtil.showShortToast(ShowMapActivity.this,"抱歉,没有搜索到结果");
			}
		} else if (rCode == 27) {
			XtomToastUtil.showShortToast(ShowMapActivity.this,"抱歉,目前没有网络,请稍后重试");
		} else if (rCode == 32) {
			XtomToastUtil.showShortToast(ShowMapActivity.this,"抱歉,key值出现错误,请稍后重试");
		} else {
			XtomToastUtil.showShortToast(ShowMapActivity.this,"抱歉,出现错误,请稍后重试");
		}
	}	
}
