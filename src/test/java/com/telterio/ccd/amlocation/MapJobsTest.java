/*
 * Robolectric tests drive the app's map screens: the school list's navigation icon opens a
 * navigation screen, the bus screen follows a moving device, and the position chooser hands its
 * camera centre back as a result. Each test feeds a simulated phone position through the system
 * property "amap.test.location", written as latitude, longitude and city separated by commas;
 * tests that want no position write a value of another shape, such as "no fix". Two small helpers
 * read the AMap behind R.id.mapView and its camera target. The last two tests work on
 * MapMarkerLocation directly and check that a position is saved in the "mapinf" preferences and
 * reused as the next map's starting centre.
 */
package com.telterio.ccd.amlocation;

import static com.telterio.ccd.activity.AccountTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.telterio.ccd.AppStart;
import com.telterio.ccd.R;
import com.telterio.ccd.module.home.Activity_School_Select;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;

/** Map jobs: navigate to a school, follow the school bus, choose a position. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * System properties live for the whole JVM that Robolectric runs every test in, so clearing
     * the location here keeps one test's simulated position from reaching the next.
     */
    @After
    public void phoneBackHome() {
        System.clearProperty("amap.test.location");
    }

    /**
     * Throws a NullPointerException if the activity's layout has no R.id.mapView, so every screen
     * passed in must host its map under that id.
     */
    private static AMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.mapView)).getMap();
    }

    /**
     * The camera target is where the map is centred, which is how the tests tell which position a
     * button or a location update moved the map to.
     */
    private static LatLng target(Activity a) {
        return map(a).getCameraPosition().target;
    }

    @Test
    public void navigateFromSchoolRowShowsSchoolAndOwnPositionAndOffersMapApps() throws Exception {
        // The back end serves the school list, and the simulated position must be set before the
        // screens open.
        BackEnd.start();
        System.setProperty("amap.test.location", "30.60,104.00,成都市");
        Activity select = AppStart.open(new Intent(app, Activity_School_Select.class));
        AppStart.settle();
        ListView list = select.findViewById(R.id.list_view);
        assertEquals("城东驾校", ((TextView) list.getChildAt(0).findViewById(R.id.item_tv1)).getText().toString());
        // The icon only asks for the next activity; Robolectric records that intent without
        // launching it, so the test takes it from the application shadow and opens it itself.
        list.getChildAt(0).findViewById(R.id.navigation_img).performClick();
        Activity nav = AppStart.open(shadowOf(app).getNextStartedActivity());
        AppStart.settle();

        assertTrue(AppStart.visibleTexts(nav).contains("城东区学府路18号"));
        // The phone's own fix centres the map and is kept for the next map.
        assertEquals(30.60, target(nav).latitude, 1e-6);
        // Preferences store a float, so 30.60 comes back as the nearest float and is compared with
        // a looser tolerance than the double camera target.
        assertEquals(30.60f, nav.getSharedPreferences("mapinf", Context.MODE_PRIVATE).getFloat("centerlat", 0), 1e-5);
        // The school-location button moves the camera from the phone's position to the school's
        // coordinates, 30.5728 and 104.0668.
        nav.findViewById(R.id.ds_loc_img).performClick();
        assertEquals(30.5728, target(nav).latitude, 1e-6);
        assertEquals(104.0668, target(nav).longitude, 1e-6);
        List<Marker> markers = map(nav).getMapScreenMarkers();
        assertFalse(markers.isEmpty());
        // Every on-screen marker must carry the school's address and latitude, so the phone's own
        // position is not drawn as a screen marker here.
        for (Marker m : markers) {
            assertEquals("城东区学府路18号", m.getTitle());
            assertEquals(30.5728, m.getPosition().latitude, 1e-9);
        }

        // The other-apps button opens a chooser dialog; picking the AMap option with no such
        // package installed must show the not-installed toast and start no activity.
        nav.findViewById(R.id.other_navigation_img).performClick();
        BaseDialog choose = (BaseDialog) ShadowDialog.getLatestDialog();
        withText(choose.getWindow().getDecorView(), "使用高德地图导航").performClick();
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedFixStillShowsTheSchoolMarkerAndSaysLocatingFailed() throws Exception {
        // No back end is started here: the intent carries the school's name, address, an empty
        // image URL and its coordinates, and the property yields no position.
        System.setProperty("amap.test.location", "no fix");
        Intent in = new Intent(app, Activity_Position_Navigation.class).putExtra("name", "南湖驾校")
                .putExtra("address", "南湖新区湖畔大道99号").putExtra("imgUrl", "")
                .putExtra("lat", 30.5102).putExtra("lng", 104.0905);
        Activity nav = AppStart.open(in);
        // Running the main looper delivers the failed location result, which must show the
        // locating-failed dialog.
        shadowOf(Looper.getMainLooper()).idle();
        BaseDialog tip = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertTrue(withText(tip.getWindow().getDecorView(), "定位失败，请确认是否打开定位，或是否允许定位权限?") != null);
        // With no own position the map holds exactly one marker, the school's, and the button
        // centres on it.
        nav.findViewById(R.id.ds_loc_img).performClick();
        List<Marker> markers = map(nav).getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals("南湖新区湖畔大道99号", markers.get(0).getTitle());
        assertEquals(104.0905, markers.get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void mapAppGetsDestinationUriOnlyWhenInstalled() {
        // startMapNavigation is called directly, with a bare Activity as its host.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering a PackageInfo with the shadow package manager makes the first map app count
        // as installed; the second app's package is never registered.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baidu);

        Map_Navigation.startMapNavigation(a, "百度地图", "西山区环山路6号", 30.6612, 103.9821);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", started.getPackage());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        String uri = started.getData().toString();
        // The expected URI gives latitude before longitude after "latlng:" and carries the address
        // Uri-encoded in the name part, since non-ASCII text has to be percent-encoded in a URI.
        assertTrue(uri, uri.startsWith("baidumap://map/direction?destination=latlng:30.6612,103.9821|name:"));
        assertTrue(uri, uri.contains(android.net.Uri.encode("西山区环山路6号")));

        Map_Navigation.startMapNavigation(a, "高德地图", "西山区环山路6号", 30.6612, 103.9821);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void busMarkerFollowsTheBusAndBothPositionsStayInView() throws Exception {
        BackEnd.start();
        // The phone sits at 30.56, 104.05; the bus's positions come from the back end for the
        // device id in the intent.
        System.setProperty("amap.test.location", "30.5600,104.0500,成都市");
        Intent in = new Intent(app, Activity_Bus_Position.class)
                .putExtra("title", "城东驾校1号班车").putExtra("deviceID", "BUS-101");
        Activity bus = AppStart.open(in);
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(bus).contains("城东驾校1号班车"));
        LatLng first = onlyMarker(bus, "城东驾校1号班车");
        // The first bus position must fall between latitude 30.57 and 30.59, north of the phone.
        assertTrue(first.latitude > 30.57 && first.latitude < 30.59);
        // A second settle lets the next bus update arrive, and the marker must have moved.
        AppStart.settle();
        LatLng later = onlyMarker(bus, "城东驾校1号班车");
        assertFalse(first.latitude == later.latitude && first.longitude == later.longitude);
        // The camera is fitted round the bus and the phone.
        LatLng c = target(bus);
        // The camera is fitted round both points, so its centre lies strictly between the phone's
        // 30.56, 104.05 and the bus's later position on each axis, which here puts the bus to the
        // north-east; a zoom above 10 rules out a far-out view.
        assertTrue(c.latitude > 30.56 && c.latitude < later.latitude);
        assertTrue(c.longitude > 104.05 && c.longitude < later.longitude);
        assertTrue(map(bus).getCameraPosition().zoom > 10);

        // The bus button recentres on the bus's latest position and the self button on the
        // phone's.
        bus.findViewById(R.id.bus_img).performClick();
        assertEquals(later.latitude, target(bus).latitude, 1e-9);
        bus.findViewById(R.id.self_img).performClick();
        assertEquals(30.56, target(bus).latitude, 1e-9);
    }

    private static LatLng onlyMarker(Activity a, String title) {
        List<Marker> markers = map(a).getMapScreenMarkers();
        // Fails unless exactly one marker is on screen and it has this title, then returns where
        // that marker is.
        assertEquals(1, markers.size());
        assertEquals(title, markers.get(0).getTitle());
        return markers.get(0).getPosition();
    }

    @Test
    public void choosePositionReturnsTheMapCentreAfterDragAndEmptySearch() throws Exception {
        Activity choose = Robolectric.buildActivity(Activity_Position_Choose.class,
                new Intent(app, Activity_Position_Choose.class)).setup().get();
        AppStart.settle();
        View mapView = choose.findViewById(R.id.mapView);
        // A drag of 40 px left and 60 px up, sent as down, move and up events 50 ms apart, pans
        // the map; the centre is read only after the looper has handled the gesture.
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 40, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStart.visibleTexts(choose).contains("确定"));
        LatLng centre = target(choose);

        ((EditText) choose.findViewById(R.id.search_edittext)).setText("学府路");
        // Typing starts a search; moving the looper clock on by one second lets it run, and the
        // empty result leaves the suggestion list hidden.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The fix gave the current city, so the search ran there (no "未获取到当前城市") and found nothing.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, choose.findViewById(R.id.search_listview).getVisibility());

        // The confirm button must finish with RESULT_OK and the dragged centre as "lat" and "lng",
        // plus "address", "city" and "adCode" extras.
        choose.findViewById(R.id.rightView).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals(centre.latitude, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(centre.longitude, result.getDoubleExtra("lng", 0), 1e-9);
        assertTrue(result.hasExtra("address") && result.hasExtra("city") && result.hasExtra("adCode"));
    }

    @Test
    public void noLocationAtAllIsPassedOver() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MapMarkerLocation loc = new MapMarkerLocation(a);
        loc.initMapView(new MapView(a), null);
        // The one-element array lets the lambda write a result, as a lambda can only capture
        // effectively final locals.
        final double[] lat = {0};
        loc.setLocationInterface(l -> lat[0] = l.getLatitude()); // as the screens read a fix
        // A null location must neither set selfLocation nor reach the listener, whose lambda would
        // throw on l.getLatitude().
        loc.onLocationChanged(null);
        assertNull(loc.selfLocation);
    }

    @Test
    public void lastFixIsKeptAsTheNextMapsCentre() {
        System.setProperty("amap.test.location", "31.2000,121.4000,上海市");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MapMarkerLocation first = new MapMarkerLocation(a);
        first.initMapView(new MapView(a), null);
        // startLocation is given 5000 as its argument; idling delivers the 31.2, 121.4 position,
        // which gets saved before the instance is destroyed.
        first.startLocation(5000);
        shadowOf(Looper.getMainLooper()).idle();
        first.onDestroy();
        // "x" carries no coordinates, so the next map's centre can only come from what the first
        // instance saved, checked both on the camera and in the preferences.
        System.setProperty("amap.test.location", "x");

        MapMarkerLocation next = new MapMarkerLocation(a);
        next.initMapView(new MapView(a), null);
        assertEquals(31.2, next.aMap.getCameraPosition().target.latitude, 1e-5);
        assertEquals(121.4, next.aMap.getCameraPosition().target.longitude, 1e-5);
        SharedPreferences p = a.getSharedPreferences("mapinf", Context.MODE_PRIVATE);
        assertEquals(31.2f, p.getFloat("centerlat", 0), 1e-5);
    }
}
