// Stand-in for the AMap map SDK (com.amap.api.maps.LocationSource): feeds the map the device's position (the blue dot).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
