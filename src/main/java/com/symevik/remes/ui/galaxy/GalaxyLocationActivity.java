/*
 * Lets the user pick a location on an AMap map and hand it back to the caller. After
 * ACCESS_FINE_LOCATION is granted through RxPermissions, the map is set up with its my-location
 * layer. A search screen opened for result returns a TipBean, whose address is shown and whose
 * coordinates get a marker. confirm returns that TipBean under "selectTip" with result code 1000.
 * MapView lifecycle calls are forwarded from the activity, and mLocationListener stores the city
 * and logs the details of each successful location fix.
 */
package com.symevik.remes.ui.galaxy;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.symevik.remes.R;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.bean.TipBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class GalaxyLocationActivity extends BaseActivity {
    /**
     * Tag for the Log lines written by mLocationListener.
     */
    public static final String TAG = "GalaxyLocationActivity";

    private MapView mMapView;
    private AMap aMap;

    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * Null until the search screen returns a place; confirm refuses to finish while it is null.
     */
    private TipBean selectTip;
    /**
     * Written only by mLocationListener on a successful fix.
     */
    private String locationCity;
    private TextView text_location_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galaxy_location);
        TopBarUtils.initStatusBar(this);
        mMapView= findViewById(R.id.mapView);
        // MapView must get savedInstanceState here and the onResume, onPause and onDestroy calls
        // below, or the map does not work through the activity lifecycle.
        mMapView.onCreate(savedInstanceState);
        initView();
    }

    public void initView(){
        text_location_address = findViewById(R.id.text_location_address);
        initMapPermission();
    }

    private void initMapPermission(){
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one Permission per requested permission. Only a granted result builds
        // the map; a denial is dropped with no message, and the map stays without the my-location
        // layer.
        rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if(permission.granted){
                            //表示用户已同意，这里是已同意或者已授权后回调Granted
                            initMap();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tests resultCode, not requestCode. If the returned tipBean extra is null, the app-wide
        // ConfigManager.tipBean is used instead, so a marker is still placed.
        if (resultCode == 1000){
            selectTip  = (TipBean) data.getExtras().getSerializable("tipBean");
            if (selectTip != null){
                text_location_address.setText(selectTip.address);
                setMapCenter();
            }else{
                selectTip = ConfigManager.tipBean;
                text_location_address.setText(selectTip.address);
                setMapCenter();
            }

        }
    }


    /**
     * Builds a one-frame marker, centred on its anchor, at the tip's lat/lng, with the address as
     * its snippet. aMap is fetched here if initMap never ran, so a marker can be placed even when
     * the permission was not granted.
     */
    private void setMapCenter(){
        LatLng latLng = new LatLng(selectTip.lat,selectTip.lng);
        ArrayList<BitmapDescriptor> giflist = new ArrayList<>();
        giflist.add(BitmapDescriptorFactory.fromResource(R.mipmap.map_center_icon));
        MarkerOptions markerOption = new MarkerOptions()
                .anchor(0.5f,0.5f)
                .position(latLng)
                .title("")
                .snippet(selectTip.address)
                .icons(giflist)
                .draggable(true)
                .period(50);
        ArrayList<MarkerOptions> options = new ArrayList<>();
        options.add(markerOption);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.addMarkers(options,true);
    }


    private void initMap() {
        // When a map already exists, clear() removes its overlays, including any placed marker,
        // before it is fetched and configured again.
        if (aMap == null) {
            aMap = mMapView.getMap();
            setUpMap();
        } else {
            aMap.clear();
            aMap = mMapView.getMap();
            setUpMap();
        }
    }

    /**
     * Turns on the my-location layer and sets the map type. Zoom buttons are hidden, but
     * pinch-zoom still works.
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setMapType(1);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setZoomGesturesEnabled(true);

    }

    public void startLocaion(){
        // Each call makes a new client that asks for a single high-accuracy fix with address data
        // and with mock locations refused; the result goes to mLocationListener.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        /**设置定位回调监听 **/
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setMockEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        /** 启动定位 **/
        mLocationClient.startLocation();
    }

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Only a non-null location with the success code updates locationCity; failures are
            // logged with their code and message.
            if (null != aMapLocation) {
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    locationCity = aMapLocation.getCity();
                    Log.i(TAG, "当前定位结果来源-----"+aMapLocation.getLocationType());//获取当前定位结果来源
                    Log.i(TAG, "纬度 ----------------" + aMapLocation.getLatitude());//获取纬度
                    Log.i(TAG, "经度-----------------" + aMapLocation.getLongitude());//获取经度
                    Log.i(TAG, "精度信息-------------" + aMapLocation.getAccuracy());//获取精度信息
                    Log.i(TAG, "地址-----------------" + aMapLocation.getAddress());//地址
                    Log.i(TAG, "国家信息-------------" + aMapLocation.getCountry());//国家信息
                    Log.i(TAG, "省信息---------------" + aMapLocation.getProvince());//省信息
                    Log.i(TAG, "城市信息-------------" + aMapLocation.getCity());//城市信息
                    Log.i(TAG, "城区信息-------------" + aMapLocation.getDistrict());//城区信息
                    Log.i(TAG, "街道信息-------------" + aMapLocation.getStreet());//街道信息
                    Log.i(TAG, "街道门牌号信息-------" + aMapLocation.getStreetNum());//街道门牌号信息
                    Log.i(TAG, "城市编码-------------" + aMapLocation.getCityCode());//城市编码
                    Log.i(TAG, "地区编码-------------" + aMapLocation.getAdCode());//地区编码
                    Log.i(TAG, "当前定位点的信息-----" + aMapLocation.getAoiName());//获取当前定位点的AOI信息
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarded after super so the MapView releases its resources along with the activity.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    public void skipToTipSearch(View v){
        Intent intent = new Intent(this,GalaxyLocationSearchActivity.class);
        // Request code 1000; the search screen's result comes back through onActivityResult.
        startActivityForResult(intent, 1000);
    }

    public void back(View v){
        finish();
    }

    public void confirm(View v){
        if (selectTip != null){
            // The Intent only carries the result back to the caller; setResult does not start
            // GalaxyBuildActivity.
            Intent intent = new Intent(this,GalaxyBuildActivity.class);
            intent.putExtra("selectTip",selectTip);
            setResult(1000,intent);
            finish();
        }else{
            ToastUtils.showText(this,"请选择追忆地位置");
        }
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg);
    }
}
