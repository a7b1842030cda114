// Stand-in for AMap's AMap controller (com.amap.api.maps): keeps the markers, camera and settings
// the app gives it; there is no renderer to draw them.
package com.amap.api.maps;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private int mapType = MAP_TYPE_NORMAL;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        for (MarkerOptions option : options) {
            added.add(addMarker(option));
        }
        if (moveToCenter && !options.isEmpty() && options.get(0).getPosition() != null) {
            camera = CameraUpdateFactory.newLatLngZoom(options.get(0).getPosition(), 16);
        }
        return added;
    }

    public void clear() {
        markers.clear();
    }

    /**
     * The update is only stored here; AMap moves the visible map.
     */
    public void moveCamera(CameraUpdate update) {
        this.camera = update;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    /**
     * Only kept here; AMap turns on its own-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
