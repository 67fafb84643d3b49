// Stand-in for the AMap map SDK (com.amap.api.maps.CameraUpdate): a change of the camera, applied by the map.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this change, from the current one and the map's size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
