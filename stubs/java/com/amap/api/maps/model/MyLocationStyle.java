// Stand-in for AMap's MyLocationStyle (com.amap.api.maps.model): how the user's own location is
// shown.
package com.amap.api.maps.model;

public class MyLocationStyle {

    private int myLocationType;

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }
}
