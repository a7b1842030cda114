// Stand-in for AMap's Marker (com.amap.api.maps.model): a marker added to the map.
package com.amap.api.maps.model;

public class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
