/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.AMap). The real map is a native renderer
 * that can't run here; this one keeps the map's state: the camera (moveCamera and animateCamera
 * both set it at once and report the change to the camera listener), the markers, the device
 * position its LocationSource gives, and the settings. The map view draws that state plainly.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map's state for the map view in this package to draw; the camera jumps at once, so
 * animateCamera callers hear onCameraChange and onCameraChangeFinish before the call returns,
 * where the SDK reports them over the course of the animation.
 */
public final class AMap {
    /** Locate once and move the camera to the first position. */
    public static final int LOCATION_TYPE_LOCATE = 1;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<Marker>();
    CameraPosition camera = new CameraPosition(new LatLng(39.924211, 116.397863), 10, 0, 0);
    Location myLocation;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private boolean located;
    private OnCameraChangeListener cameraChangeListener;
    OnMapTouchListener mapTouchListener;
    int mapType = 1;
    boolean trafficEnabled;
    boolean buildingsShown = true;
    boolean mapTextShown = true;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera, mapView.getWidth(), mapView.getHeight()), true);
    }

    /** Ends at the same camera as moveCamera, without the in-between frames. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    void setCamera(CameraPosition position, boolean finished) {
        camera = position;
        mapView.invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
            if (finished) {
                cameraChangeListener.onCameraChangeFinish(position);
            }
        }
    }

    void cameraChangeFinished() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] made = new Marker[1];
        made[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                markers.remove(made[0]);
                mapView.invalidate();
            }
        });
        markers.add(made[0]);
        mapView.invalidate();
        return made[0];
    }

    /** Takes every marker and the device position off the map. */
    public void clear() {
        markers.clear();
        myLocation = null;
        mapView.invalidate();
    }

    /** The markers inside the map's visible area; all of them before the map has a size. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> onScreen = new ArrayList<Marker>();
        for (Marker marker : markers) {
            float[] p = mapView.toScreen(marker.getPosition());
            if (mapView.getWidth() == 0 || mapView.getHeight() == 0
                    || (p[0] >= 0 && p[0] <= mapView.getWidth() && p[1] >= 0 && p[1] <= mapView.getHeight())) {
                onScreen.add(marker);
            }
        }
        return onScreen;
    }

    public void setLocationSource(LocationSource source) {
        if (locationSource != null && myLocationEnabled) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (source != null && myLocationEnabled) {
            source.activate(locationListener);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                located = false;
                locationSource.activate(locationListener);
            } else {
                locationSource.deactivate();
            }
        }
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!myLocationEnabled || location == null) {
                return;
            }
            myLocation = location;
            // Any type other than LOCATE only redraws the position here, unlike the SDK's follow
            // and rotate types, which keep moving the camera with each fix.
            if (myLocationType == LOCATION_TYPE_LOCATE && !located) {
                located = true;
                setCamera(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
                        camera.zoom, camera.tilt, camera.bearing), true);
            } else {
                mapView.invalidate();
            }
        }
    };

    public void setMapType(int type) {
        mapType = type;
        mapView.invalidate();
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void showBuildings(boolean shown) {
        buildingsShown = shown;
    }

    public void showMapText(boolean shown) {
        mapTextShown = shown;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    /** Draws the map view into a bitmap and hands it to the listener (status 1: drawn). */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        Bitmap shot = null;
        if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            shot = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
            mapView.draw(new Canvas(shot));
        }
        listener.onMapScreenShot(shot);
        listener.onMapScreenShot(shot, shot == null ? 0 : 1);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }
}
