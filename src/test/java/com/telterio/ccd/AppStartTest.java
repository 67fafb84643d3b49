/*
 * Starts the app as a launch would, through AppStart helpers, with student 1 stored as logged in,
 * and checks what the loading and main screens show. Each path first clears the static isloading
 * flag and seeds sid before DataDisposeLayer.initInf loads the user from storage. The splash
 * helper also caches an ad JSON under loadingData and grants every permission the manifest
 * requests before opening Activity_Loading. The video test starts BackEnd because its ad URLs
 * point at ipAdd.
 */
package com.telterio.ccd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telterio.ccd.activity.Activity_Loading;
import com.telterio.ccd.activity.Activity_Main;
import com.telterio.ccd.helper.DataDisposeLayer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherLoadsSettingsThenMainShowsTabsAndUnreadCount() throws Exception {
        ApplicationApp.isloading = false; // a fresh process: other tests in this JVM may have set it
        // Seed student 1 (two unread messages) saved as logged in, as a previous login leaves it.
        ApplicationApp.sp.putString("sid", "1");
        DataDisposeLayer.initInf();

        // launch returns the screens in the order they opened: the loading screen first, then
        // main.
        List<Activity> screens = AppStart.launch();

        assertEquals(Activity_Loading.class, screens.get(0).getClass());
        Activity main = screens.get(1);
        assertEquals(Activity_Main.class, main.getClass());
        // The image address is expected to be the server address with /img appended once settings
        // have loaded.
        assertEquals(ApplicationApp.ipAdd + "/img", ApplicationApp.imgIpAdd);
        List<String> texts = AppStart.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("报名", "学习", "学员", "圈子", "我的", "报名须知")));
        // Tab 0 should carry the app colour as the selected tab, and tab 4 should not.
        int appColor = main.getResources().getColor(R.color.app_color);
        assertEquals(appColor, ((TextView) main.findViewById(R.id.radio_button0_text)).getCurrentTextColor());
        assertTrue(appColor != ((TextView) main.findViewById(R.id.radio_button4_text)).getCurrentTextColor());
        TextView unread = main.findViewById(R.id.myself_unreadtv);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("2", unread.getText().toString());
    }

    /** Opens the splash for a logged-in student with this ad (JSON) cached by an earlier start. */
    private static Activity splash(String ad) throws Exception {
        // The same reset as the launch test, done on every call because the video test opens the
        // splash twice.
        ApplicationApp.isloading = false;
        ApplicationApp.sp.putString("sid", "1");
        DataDisposeLayer.initInf();
        // Wrapped as a cached server answer: flag "true" and data with mode 1 plus the given ad.
        ApplicationApp.sp.putString("loadingData", "{\"flag\":\"true\",\"data\":{\"mode\":1,\"ad\":" + ad + "}}");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Cleared so that the next started activity a test reads comes from this splash.
        shadowOf(app).clearNextStartedActivities();
        return AppStart.open(new Intent(app, Activity_Loading.class));
    }

    @Test
    public void cachedImageAdWithoutGifListCountsDownOnTheSplash() throws Exception {
        // Type 1 with an empty src list is an image ad with nothing to show.
        Activity splash = splash("{\"type\":1,\"image\":{\"src\":[],\"title\":\"报名季\"}}");
        assertEquals(View.VISIBLE, splash.findViewById(R.id.time_layout).getVisibility());
        // After 1 s of looper time, the countdown label must read 3s.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("3s", ((TextView) splash.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void videoAdWithoutDurationOrMp4NameStillOpensMain() throws Exception {
        BackEnd.start();
        splash("{\"type\":2,\"video\":{\"src\":[\"" + ApplicationApp.ipAdd + "/ads/intro.mp4\"],\"gif_src\":[]}}");
        // First case: the URL ends in .mp4 but gives no duration. After 1.5 s of looper time, main
        // must have been started.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());

        // Second case: a duration of 5 but a URL with no .mp4 ending; settle must still yield an
        // intent for Activity_Main.
        splash("{\"type\":2,\"video\":{\"src\":[\"" + ApplicationApp.ipAdd + "/ads/intro\"],\"gif_src\":[],\"duration\":5}}");
        assertEquals(Activity_Main.class.getName(), AppStart.settle().getComponent().getClassName());
    }
}
