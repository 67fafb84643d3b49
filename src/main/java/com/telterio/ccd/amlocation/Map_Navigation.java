/*
 * Builds a navigation URI for the chosen app, checks that the app's package is installed, then
 * starts a view intent limited to that package. "百度地图" gets a driving-direction URI with GCJ-02
 * coordinates. Any other name falls through to the 高德 navigation URI.
 */
package com.telterio.ccd.amlocation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * Hands a destination to an installed map app ("高德地图" or "百度地图") through its URI; tells
 * the user when that app is not installed.
 */
public class Map_Navigation {

    public static void startMapNavigation(Activity activity, String mapName, String address, double lat, double lng) {
        String pkg;
        String uri;
        if ("百度地图".equals(mapName)) {
            pkg = "com.baidu.BaiduMap";
            // Only the address is URI-encoded; lat and lng are appended as plain decimal text.
            uri = "baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:" + Uri.encode(address)
                    + "&coord_type=gcj02&mode=driving";
        } else {
            pkg = "com.autonavi.minimap";
            uri = "androidamap://navi?sourceApplication=" + activity.getPackageName() + "&poiname=" + Uri.encode(address)
                    + "&lat=" + lat + "&lon=" + lng + "&dev=0&style=2";
        }
        // Checking first avoids starting an intent that no installed app can handle. The toast
        // names the map the caller asked for.
        if (!isInstalled(activity, pkg)) {
            Toast.makeText(activity, "您尚未安装" + mapName, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Pinning the package stops any other app that claims the same scheme from opening the
        // URI.
        intent.setPackage(pkg);
        activity.startActivity(intent);
    }

    private static boolean isInstalled(Activity activity, String pkg) {
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
