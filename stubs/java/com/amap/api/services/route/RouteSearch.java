// Stand-in for the AMap search SDK (com.amap.api.services.route.RouteSearch): route planning needs
// the map service, so this only exists for MapMarkerLocation to create; it plans nothing.
package com.amap.api.services.route;

import android.content.Context;

public class RouteSearch {
    public RouteSearch(Context context) {
    }
}
