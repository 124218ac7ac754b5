/*
 * Shows an AMap screen where the user taps to pick a place, which is returned to the caller as the
 * activity result. On start the map centres on the user's cached coordinates. If there are none,
 * it sets flag and starts location updates, and the camera then moves to the fixes. The activity
 * is also the map's LocationSource: activate starts updates, and the first fix draws the location
 * dot, records province and city as district, then stops updates. Each tap stores latlng and
 * reverse-geocodes it on a new thread; the feature name becomes data, one marker is redrawn on the
 * UI thread and the handler puts the name in the title. Confirm returns backdata, lat, lng and
 * district.
 */
package net.belrirel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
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
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.belrirel.model.SysCache;
import net.belrirel.util.XtomProcessDialog;

import xtom.frame.util.XtomToastUtil;

public class CircleActivity extends FragmentActivity implements
		LocationSource, AMapLocationListener, AMap.OnMapClickListener,
		AMap.OnMarkerClickListener, AMap.InfoWindowAdapter
{
	private AMap aMap;
	
	private Marker marker;

	private TextView mtitle;

	private Button left,right;
	
	private Geocoder coder;
	/**
	 * 定位需要的声明
	 */
	private LocationManagerProxy mAMapLocationManager;
	private LocationSource.OnLocationChangedListener mListener;

	private LatLng latlng;
 
	private String data;
	private String district; 
	/**
	 * 1 means no cached position was found, so location fixes also move the camera.
	 */
	private int flag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);
		findView();
		setListener();
		setUpMap();
		// A non-empty cached latitude is taken to mean both coordinates are present; both are
		// parsed from strings.
		if(SysCache.getUser().getLat() != null &&  !"".equals(SysCache.getUser().getLat())){
			 LatLng latLng = new LatLng(Double.valueOf(SysCache.getUser().getLat()), Double.valueOf(SysCache.getUser().getLng()));
			 showSize(latLng);
		}
		else{
			flag = 1;
			startLocating();
		}
		coder = new Geocoder(this);
		// The dialog shows in both branches but only closes in onLocationChanged, so it stays up
		// until a location callback arrives, even when the cached position was used.
		XtomProcessDialog.show(this, "正在定位您的位置");
	}
	
	/**
	 * Widths of 480 and up get zoom 18, and narrower screens get 17; a 320-wide display gives 17.
	 */
	private void showSize(LatLng latLng){
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		if (width >= 1080)
			aMap.moveCamera(CameraUpdateFactory
					.newLatLngZoom(latLng, 18));
		else if (width >= 720)
			aMap.moveCamera(CameraUpdateFactory
					.newLatLngZoom(latLng, 18));
		else if (width >= 480)
			aMap.moveCamera(CameraUpdateFactory
					.newLatLngZoom(latLng, 18));
		else
			aMap.moveCamera(CameraUpdateFactory
					.newLatLngZoom(latLng, 17));
	}
	
	/**
	 * Reuses the manager if one exists; deactivate destroys it and sets it to null, so the next
	 * call creates a fresh one.
	 */
	private void startLocating() {
		if (mAMapLocationManager == null)
		{
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
		// 参数依次为定位provider、最短间隔5000毫秒、距离间隔10米、定位监听者
		mAMapLocationManager.requestLocationUpdates(
				"lbs", 5000, 10, this);
	}
	private void setUpMap() {
		// 自定义系统定位小蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setOnMapClickListener(this);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		// Enabling the location layer makes the map call activate with its own listener, which
		// starts updates through startLocating.
		aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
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
		left = (Button)findViewById(R.id.button_title_left);
		right = (Button)findViewById(R.id.button_title_right);
		aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap();
	}

	protected void setListener() {
		mtitle.setText(R.string.circle);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("确定");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right_finish();
			}
		});
	}
	
	/**
	 * Only a tapped point is required; data and district can still be null if geocoding or
	 * location has not returned yet.
	 */
	private void right_finish(){
		if(latlng==null){
			XtomToastUtil.showLongToast(this, "请点击地图选择地点!");
		}else{
			Intent it=new Intent();
			it.putExtra("backdata", data);
			it.putExtra("lng", String.valueOf(latlng.longitude));
			it.putExtra("lat", String.valueOf(latlng.latitude));
			it.putExtra("district", district);
			setResult(RESULT_OK, it);
			finish();
		}
	}
	
	@Override
	public void onLocationChanged(Location arg0) {
	}
 
	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// The dot and district update only while the map's listener is set; deactivate then clears
		// it and stops updates, so this branch runs once per activation.
		if (mListener != null && aLocation != null)
		{	
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			// Province and city are joined with no separator.
			district = aLocation.getProvince()
		        		+aLocation.getCity()
		        		;
			deactivate();
		}
		if(flag==1 && aLocation != null){
			LatLng latLng = new LatLng(aLocation.getLatitude(),aLocation.getLongitude());
			showSize(latLng);
		}
		// The dialog is closed on every callback, including one with a null location.
		XtomProcessDialog.cancel();
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener)
	{
		mListener = listener;
		startLocating();
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate()
	{
		mListener = null;
		if (mAMapLocationManager != null)
		{
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onMapClick(LatLng latlng) {	
		// The tapped point is stored before geocoding, and the marker built later on the UI thread
		// reads this field.
		this.latlng = latlng;
		getAddress(latlng.latitude, latlng.longitude);
	}
	
	/**
     * 解析经纬度 返回出地址，显示出地址
     * @param mlat
     * @param mLon
     */
    public void getAddress(final double mlat,final double mLon){
 		Thread t = new Thread(new Runnable() {
 			@Override
 			public void run() {	
		    	List<Address> address;
		    	try {
		    		address = coder.getFromLocation(mlat,mLon, 3, 3, 3,500).get(1);
				    // Only the first returned address is used, and its feature name becomes both
				    // the marker title and data.
				    if (address != null && address.size() > 0) {
				    	Address addres = address.get(0);
				    	data = addres.getFeatureName();
				    	// Only one marker is kept: the old one is removed before the new one is
				    	// added, on the main thread, which owns the map.
				    	runOnUiThread(new Runnable() {
				    		@Override
				    		public void run() {
						    	if(marker == null)
						    		marker = aMap.addMarker(new MarkerOptions().position(latlng).title(data)
										.icon(BitmapDescriptorFactory.defaultMarker(240.0F))
										);	
						    	else{
						    		marker.remove();
						    		marker = aMap.addMarker(new MarkerOptions().position(latlng).title(data)
											.icon(BitmapDescriptorFactory.defaultMarker(240.0F))
											);	
						    	}
				    		}
				    	});
				    	// The empty message only triggers handleMessage on the main thread, which
				    	// shows data as a toast and as the title.
				    	Message msg = new Message();
				    	if(handler != null){
				    		handler.sendMessage(msg);
				    	}
				    } 
				    
				} catch (AMapException e) {
					e.printStackTrace();
				} 
		    	
 		    }
 		});
 		t.start();
	}
    
    /**
     * The handler is created on the activity's thread, so handleMessage runs there and may touch
     * mtitle.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
  	{
  		@Override
  		public  void handleMessage(Message msg)
  		{
  			XtomToastUtil.showLongToast(CircleActivity.this, data);
  			mtitle.setText(data);
  		}
  	};
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Shows the marker's title, and returning true tells the map the click is already handled.
		XtomToastUtil.showLongToast(this, marker.getTitle());
		return true;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// Returning null from both InfoWindowAdapter methods leaves the map's default info window
		// in use.
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}
}
