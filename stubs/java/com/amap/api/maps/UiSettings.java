// Stand-in for the AMap map SDK (com.amap.api.maps.UiSettings): the map's controls and gestures; the map view honours the scroll gesture.
package com.amap.api.maps;

public final class UiSettings {
    /**
     * Nothing reads this field: the stub view draws no location button, unlike the real map, which
     * shows the button when it is enabled.
     */
    boolean myLocationButtonEnabled;
    boolean zoomControlsEnabled = true;
    int zoomPosition;
    int logoPosition;
    boolean zoomGesturesEnabled = true;
    boolean scrollGesturesEnabled = true;
    boolean rotateGesturesEnabled = true;
    boolean tiltGesturesEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomPosition(int position) {
        zoomPosition = position;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }
}
