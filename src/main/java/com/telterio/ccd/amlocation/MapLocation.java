/*
 * Adds an AMap view to the location polling of BaseLocation. It registers as the map's location
 * source, so each successful fix goes to the map's own-position listener and is kept in
 * selfLocation for moveToSelf. The map center is remembered across runs in the "mapinf"
 * preferences: the constructor reads it, setAMap moves the camera there, and the first usable fix
 * of each instance overwrites it. initMapView must run before any method that uses aMap, and the
 * activity must forward its resume, pause, save and destroy calls. Most other methods are thin
 * setters over the map's UiSettings and display options.
 */
package com.telterio.ccd.amlocation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.elbefen.mynciclib.lib.DLog;

import java.util.List;

public class MapLocation extends BaseLocation implements LocationSource, AMap.OnMapScreenShotListener {


    public MapView mapView;
    public AMap aMap;
    public OnLocationChangedListener mListener;

    public AMapLocation selfLocation;

    public MapLocation(Context ctx) {
        super(ctx);
        // Field initializers, including centerlat = 0 below, run before this constructor body, so
        // the values read here are the ones kept; without a saved center the float defaults apply,
        // widened to double.
        SharedPreferences preferences = context.getSharedPreferences("mapinf", Context.MODE_PRIVATE);
        centerlat = preferences.getFloat("centerlat", 26.556458f);
        centerlng = preferences.getFloat("centerlng", 106.702225f);
    }

    private double centerlat = 0, centerlng = 0;

    /**
     * 初始化AMap对象
     */
    public void initMapView(Bundle savedInstanceState) {

        mapView = new MapView(context);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        setAMap();
    }

    /**
     * Same as the other overload, but uses a view that already exists in the layout instead of
     * creating one.
     */
    public void initMapView(MapView mapview, Bundle savedInstanceState) {

        mapView = mapview;
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        setAMap();
    }

    /**
     * Registering this object as location source makes the map call activate with the listener
     * that onLocationChanged later feeds; until then mListener stays null.
     */
    private void setAMap() {
        //设置定位监听
        aMap.setLocationSource(this);
        //显示定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        //显示蓝点
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

        // Skips centering when either stored coordinate is 0; otherwise the camera goes to the
        // saved or default center at zoom 17.
        if (centerlat != 0 && centerlng != 0)
            setMapCenter(centerlat, centerlng, 17);
    }

    public void moveToSelf() {
        // Does nothing until a successful fix has arrived, or after clearAMarker has reset
        // selfLocation.
        if (selfLocation != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selfLocation.getLatitude(), selfLocation.getLongitude()), 17));
        }
    }

    public void moveToLocation(double lat,double lng) {
        // Only strictly positive coordinates move the camera: (26.5, 106.7) moves it, while
        // (-33.9, 151.2), or a 0 from a missing extra, is ignored.
        if (lat>0 && lng>0) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17));
        }
    }


    /**
     * 设置值是否可以旋转
     *
     * @param isRotate
     */
    public void setRotate(boolean isRotate) {
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setRotateGesturesEnabled(isRotate);
    }

    /**
     * 设置地图中心点
     */
    public void setMapCenter(double lat, double lng, int zoom) {
        if (lat != 0 && lng != 0)
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }

    /**
     * 清除地图上的所有内容
     */
    public void clearAMarker() {
        // Resetting selfLocation makes moveToSelf do nothing until the next good fix.
        selfLocation = null;
        aMap.clear();
    }


    /**
     * 移除屏幕内标题为"remove"的Marker
     */
    public void clearMarkers() {
        // Only markers currently on screen are checked, so off-screen markers titled "remove" stay
        // on the map.
        List<Marker> list = aMap.getMapScreenMarkers();
        for (int i = 0; i < list.size(); i++) {
            Marker marker = list.get(i);
            if (marker.getTitle() != null && marker.getTitle().equals("remove")) {
                marker.remove();
            }
        }
    }


    public void setMapType(int mapType) {
        aMap.setMapType(mapType);
    }

    public void setTrafficEnabled(boolean isShowT) {
        aMap.setTrafficEnabled(isShowT);
    }

    public void showBuildings(boolean isShowBuild) {
        aMap.showBuildings(isShowBuild);
    }

    public void showMapText(boolean isShowText) {
        aMap.showMapText(isShowText);
    }

    public void showZoomControl(boolean enable, int pos) {
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(enable);
        mUiSettings.setZoomPosition(pos);
    }

    public void showLocationButton(boolean enable) {
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setMyLocationButtonEnabled(enable);
    }

    public void setMapLogoPosition(int pos) {
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setLogoPosition(pos);
    }

    public void setZoomGesturesEnabled(boolean enable) {
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomGesturesEnabled(enable);
    }

    public void setTiltGesturesEnabled(boolean enable) {
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setTiltGesturesEnabled(enable);
    }

    public void setRotateGesturesEnabled(boolean enable) {
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setRotateGesturesEnabled(enable);
    }

    public void setScrollGesturesEnabled(boolean enable) {
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setScrollGesturesEnabled(enable);
    }

    public void onResume() {
        if (mapView!=null) {
            mapView.onResume();
        }
    }

    public void onPause() {
        if (mapView!=null) {
            mapView.onPause();
        }
        // deactivate stops, destroys and drops the location client, so fixes stop until
        // startLocation is called again; onResume does not restart it.
        deactivate();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mapView!=null) {
            mapView.onSaveInstanceState(outState);
        }

    }

    @Override
    public void onDestroy() {
        // super destroys the client only if it is still set; after onPause, deactivate has already
        // cleared it.
        super.onDestroy();
        mListener = null;
        if (mapView!=null) {
            mapView.onDestroy();
        }

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // super forwards every non-null fix, failed ones included, to the location interface
        // before the success check here runs.
        super.onLocationChanged(amapLocation);
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            // mListener is the listener the map passed to activate, so this step needs the map to
            // have activated the source first.
            if (isShowSelf)
                mListener.onLocationChanged(amapLocation);

            // Only the first fix with nonzero latitude per instance is saved; the float cast keeps
            // about seven significant digits, e.g. 26.5564581 is stored as about 26.556458.
            if (isFirstLocation && amapLocation != null && amapLocation.getLatitude() != 0) {
                isFirstLocation = false;
                SharedPreferences preferences = context.getSharedPreferences("mapinf", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = preferences.edit();
                e.putFloat("centerlat", (float) amapLocation.getLatitude());
                e.putFloat("centerlng", (float) amapLocation.getLongitude());
                // commit writes synchronously, so a MapLocation built right after reads the new
                // center.
                e.commit();
                centerlat = amapLocation.getLatitude();
                centerlng = amapLocation.getLongitude();
            }
            // Updated whether or not isShowSelf is set, so moveToSelf works even while the own
            // position is hidden.
            selfLocation = amapLocation;
        } else if (amapLocation != null) {
            String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
            DLog.e("AmapErr", errText);
        }
    }

    boolean isFirstLocation = true;

    /**
     * 激活定位源
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // Called by the map after setLocationSource; fixes reach the map only through the listener
        // stored here.
        mListener = listener;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    public interface ScreenShotInterface {
        public void onScreenBitmap(Bitmap bm, int type);
    }

    ScreenShotInterface screenShot;

    /**
     * 截图监听回调
     *
     * @param screenShot
     */
    public void getMapScreenShot(ScreenShotInterface screenShot) {
        // The callback is stored before the request because the map answers through
        // onMapScreenShot, which reads it; a second call before that answer replaces the first
        // callback.
        this.screenShot = screenShot;
        aMap.getMapScreenShot(MapLocation.this);
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {

    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int type) {
        if (screenShot != null)
            this.screenShot.onScreenBitmap(bitmap, type);
    }

    public boolean moveSelfLoaction = true;//是否移动至当前位置
    /**
     * Gates forwarding of successful fixes to the map's listener in onLocationChanged.
     */
    public boolean isShowSelf = true;//是否显示小蓝点
}
