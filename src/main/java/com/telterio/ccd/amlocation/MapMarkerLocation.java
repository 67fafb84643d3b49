/*
 * Each feature builds on the aMap and context from MapLocation. Reverse geocoding takes two steps:
 * initGeocoderSearch creates one shared search object with a fixed listener, then each
 * getAddressFromLatLon swaps in the caller's callback and starts an asynchronous query. Text
 * search instead builds a new search object, with its own listener, on each call. Route search is
 * only created here and left public for callers.
 */
package com.telterio.ccd.amlocation;

import android.content.Context;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.RouteSearch;

import java.util.ArrayList;

/**
 * A MapLocation that also puts markers on the map, turns a point into an address (reverse
 * geocoding) and searches places by text within a city. Search results come back through the
 * two callback interfaces with the map services' result code (1000 is success).
 */
public class MapMarkerLocation extends MapLocation {

    public interface AddressGeocoderSearchI {
        void searchData(RegeocodeResult result, int rCode);
    }

    public interface PoiSearchI {
        void poisearchData(PoiResult result, int rcode);
    }

    /**
     * Null until initGeocoderSearch succeeds. While it is null, address lookups send nothing.
     */
    private GeocodeSearch geocoderSearch;
    /**
     * One slot serves all lookups. Each new call replaces it, so a reply to an earlier query goes
     * to the newest callback.
     */
    private AddressGeocoderSearchI geocoderSearchI;
    public RouteSearch routeSearch;

    public MapMarkerLocation(Context ctx) {
        super(ctx);
    }

    /**
     * 添加一组标记，返回添加后的标记
     */
    public ArrayList<Marker> setMarkList(ArrayList<MarkerOptions> list) {
        // The markers come back in the same order as the options, and an empty list gives an empty
        // result.
        ArrayList<Marker> markers = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            markers.add(aMap.addMarker(list.get(i)));
        }
        return markers;
    }

    /**
     * 初始化逆地理编码
     */
    public void initGeocoderSearch() {
        try {
            // If construction throws, the error is only logged and geocoderSearch stays null.
            geocoderSearch = new GeocodeSearch(context);
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    // The null check lets a reply arrive without failing when no callback has been
                    // set.
                    if (geocoderSearchI != null) {
                        geocoderSearchI.searchData(result, rCode);
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult result, int rCode) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据经纬度获取地址（initGeocoderSearch 之后调用）
     */
    public void getAddressFromLatLon(LatLonPoint latLonPoint, AddressGeocoderSearchI searchI) {
        // The callback is stored even when the search is not set up, but in that case no query
        // runs and the callback is never called.
        geocoderSearchI = searchI;
        if (geocoderSearch == null) return;
        // 200 is the search radius in meters around the point, and the point is read in the AMap
        // coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 在城市内按关键字搜索地点
     */
    public void startTextPosSearch(String keyWord, String city, final PoiSearchI poiSearchI) {
        try {
            PoiSearch.Query query = new PoiSearch.Query(keyWord, "", city);
            // A new PoiSearch is made on each call, so overlapping searches each report to their
            // own callback.
            PoiSearch poiSearch = new PoiSearch(context, query);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult result, int rcode) {
                    if (poiSearchI != null) {
                        poiSearchI.poisearchData(result, rcode);
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem item, int rcode) {
                }
            });
            // Results arrive later through onPoiSearched. If setup throws, the error is logged and
            // the callback is never called.
            poiSearch.searchPOIAsyn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化路线搜索
     */
    public void initRouteSearch() {
        try {
            // A failure leaves routeSearch null, which callers must check.
            routeSearch = new RouteSearch(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
