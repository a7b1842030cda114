/*
 * Shows one stored place on an embedded AMap map and hands off route planning to an external map
 * app. The place name and a "lat-lng" coordinate string come from the intent; with no coordinate,
 * no permission is asked and the map stays unset. Fine location permission must be granted before
 * initMap parses the coordinate, centres the camera and drops a marker. The MapView gets the
 * activity's create, resume, pause and destroy calls, and navi builds a route URI for the external
 * app from the same coordinate.
 */
package com.symevik.remes.ui.galaxy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.symevik.remes.R;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 查看星球/墓园地址
 */
public class CemeteryPositionActivity extends BaseActivity {

    /**
     * Needs every lifecycle call forwarded; the overrides below do that for resume, pause and
     * destroy.
     */
    private MapView mMapView;
    private String recallingPlace;
    /**
     * Expected as "lat-lng"; parsed separately by getLatLng and navi.
     */
    private String recallingCoordinate;
    /**
     * Null until initMap runs after permission is granted.
     */
    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cemetery_position);
        TopBarUtils.initStatusBar(this);
        mMapView = findViewById(R.id.mapView);
        // The MapView must receive onCreate with the saved state before its map is used.
        mMapView.onCreate(savedInstanceState);
        initView();
    }

    public void initView() {
        recallingCoordinate = getIntent().getStringExtra("recallingCoordinate");
        recallingPlace = getIntent().getStringExtra("recallingPlace");
        // An empty or absent coordinate skips the permission request, so the map is never set up.
        if (!TextUtils.isEmpty(recallingCoordinate)) {
            initMapPermission();
        }
    }

    private void initMapPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one Permission for the single requested permission; on denial nothing
        // happens and the map stays blank.
        rxPermissions
                .requestEach(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            initMap();
                        }
                    }
                });
    }

    private void initMap() {
        LatLng latLng = getLatLng();
        // The map is fetched even when parsing returns null, but setUpMap runs only for a valid
        // LatLng.
        aMap = mMapView.getMap();
        if (latLng != null) {
            setUpMap(latLng);
        }
    }

    private void setUpMap(LatLng latlng) {
        aMap.setMapType(AMap.MAP_TYPE_NORMAL); // 矢量地图模式
        // The camera jumps straight to the point at zoom level 16, with no animation.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
        aMap.addMarker(new MarkerOptions()
                .position(latlng)
                .title(recallingPlace)
                .anchor((float) 0.5, (float) 0.5)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_center_icon)));
        aMap.getUiSettings().setZoomControlsEnabled(false);//地图右下角的缩放按钮
        aMap.getUiSettings().setZoomGesturesEnabled(true);//地图缩放手势是否可用
        aMap.getUiSettings().setRotateGesturesEnabled(false);// 旋转
        aMap.getUiSettings().setTiltGesturesEnabled(false);// 倾斜
    }

    /**
     * Example: "30.5-114.3" gives LatLng(30.5, 114.3); a string with no "-" gives null, and parts
     * after the second are ignored.
     */
    private LatLng getLatLng() {
        if (!TextUtils.isEmpty(recallingCoordinate)) {
            String[] split = recallingCoordinate.split("-");
            if (split != null && split.length > 1) {
                double lat = Double.parseDouble(split[0]);
                double lng = Double.parseDouble(split[1]);
                return new LatLng(lat, lng);
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    /**
     * @param view 返回
     */
    public void back(View view) {
        finish();
    }

    /**
     * Parses the coordinate the same way as getLatLng, then builds a route URI with the parsed
     * destination, the app name as source and the URI-encoded place name; the other query values
     * are fixed.
     */
    public void navi(View view) {
        if (!TextUtils.isEmpty(recallingCoordinate)) {
            String[] split = recallingCoordinate.split("-");
            if (split!=null && split.length > 1) {
                double lat = Double.parseDouble(split[0]);
                double lng = Double.parseDouble(split[1]);
                // Without the package installed, the user gets a toast asking them to install it.
                if (checkMapAppsIsExist(this, "com.autonavi.minimap")) {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setPackage("com.autonavi.minimap");
                    intent1.addCategory(Intent.CATEGORY_DEFAULT);
                    intent1.setData(Uri.parse("androidamap://route?" +
                            "sourceApplication=" + getString(R.string.app_name) +
                            "&sname=我的位置" +
                            "&dlat=" + lat +
                            "&dlon=" + lng +
                            "&dname=" + Uri.encode(recallingPlace) +
                            "&dev=0" +
                            "&m=0" +
                            "&t=1"));
                    startActivity(intent1);
                } else {
                    ToastUtils.showText(this, "请先安装高德地图");
                }
            }
        }
    }

    /**
     * 判断是否安装高德地图
     */
    public boolean checkMapAppsIsExist(Context context, String packagename) {
        // Scans every installed package for an exact name match; a null list gives false.
        List<PackageInfo> packageInfo = context.getPackageManager().getInstalledPackages(0);
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                if (packageInfo.get(i).packageName.equals(packagename)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mHelper = MarioResourceHelper.getInstance(getContext());
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }
}
