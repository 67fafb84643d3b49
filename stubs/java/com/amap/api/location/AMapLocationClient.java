/*
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient). Locating is a
 * device that isn't here: the client reports a fixed test position, given by the system
 * property "amap.test.location" as "latitude,longitude,city" (default
 * "26.556458,106.702225,贵阳市", the map's own default centre). startLocation delivers the first
 * fix at once on the main thread, then one every interval until stopLocation or onDestroy. A
 * property that can't be read gives a failed fix (error code 10).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    public static final String TEST_LOCATION_PROPERTY = "amap.test.location";
    private static final String DEFAULT_TEST_LOCATION = "26.556458,106.702225,贵阳市";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (listener != null) {
                listener.onLocationChanged(fix());
            }
            if (started) {
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        started = true;
        handler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation fix() {
        AMapLocation location = new AMapLocation("lbs");
        location.setTime(System.currentTimeMillis());
        String[] parts = System.getProperty(TEST_LOCATION_PROPERTY, DEFAULT_TEST_LOCATION).split(",", 3);
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            location.setErrorCode(10);
            location.setErrorInfo("test location unreadable: " + TEST_LOCATION_PROPERTY);
            return location;
        }
        location.setAccuracy(10);
        location.setCity(option.isNeedAddress() && parts.length > 2 ? parts[2].trim() : "");
        return location;
    }
}
