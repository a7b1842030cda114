// Stand-in for AMap's AMapLocationClient (com.amap.api.location): this build has no location
// source (AMap's location service is a device and network service), so each startLocation()
// answers the listener once, on the main thread, with a failed result and its error info.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final int ERROR_CODE_FAILURE_LOCATION = 4;

    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        final AMapLocationListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onLocationChanged(new AMapLocation(ERROR_CODE_FAILURE_LOCATION,
                        "no location source in this build"));
            }
        });
    }
}
