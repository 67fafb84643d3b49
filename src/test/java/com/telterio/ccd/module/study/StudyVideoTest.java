/*
 * Drives the study tab and its video screens under Robolectric. The first test launches the app,
 * opens the study tab's video page, waits for both lists to load and follows a row into
 * Activity_Video_Detail_T, whose JZVideoPlayerStandard it checks up to the preparing state. Two
 * tests build Activity_Video_Detail directly and steer its VideoView, controls, orientation and
 * VideoViewZoomLayout drags with synthetic touches, and one detaches and reattaches StudyFragment
 * to check its pagers. The tests share static app state (HomeFragment.currentDS_JO,
 * ApplicationApp.sp, VideoViewZoomLayout.ratio, JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED), so the
 * first test resets the values it reads before launching.
 */
package com.telterio.ccd.module.study;

import static com.telterio.ccd.module.study.StudyPageTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.VideoView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telterio.ccd.AppStart;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Loading;
import com.telterio.ccd.helper.DataDisposeLayer;
import com.telterio.ccd.videoview.VideoViewZoomLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import backend.BackEnd;

/** The study tab's video lists and the video screen they open. */
@RunWith(RobolectricTestRunner.class)
public class StudyVideoTest {

    /**
     * Path under the image host that both player tests expect the player's URL to end with, after
     * ApplicationApp.imgIpAdd.
     */
    private static final String VIDEO = "/seed/video/s3-1.mp4";

    /**
     * Returns the index-th child of parent that is an instance of cls, counting only matching
     * fragments in the child manager's list order, or null when there are fewer. n++ runs only
     * when the type matches, so other fragment types don't shift the count: index 1 skips the
     * first match and returns the second.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> cls, int index) {
        int n = 0;
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f) && n++ == index) return cls.cast(f);
        }
        return null;
    }

    /**
     * ListView.getCount reports the adapter's row count, so waiting on it tracks loaded data even
     * when fewer rows are laid out.
     */
    private static ListView list(StudyFragment_Item2 f) {
        return f.getView().findViewById(R.id.list_view);
    }

    @Test
    public void videoListsOfTheSchoolOpenAVideoThatThePlayerSetsUp() throws Exception {
        com.telterio.ccd.module.home.HomeFragment.currentDS_JO = null; // another test may have chosen a school
        // sid is stored before initInf and the launch, so both run with it already in place.
        ApplicationApp.sp.putString("sid", "1");
        DataDisposeLayer.initInf();
        // The second activity returned by the launch is used as the main screen.
        FragmentActivity main = (FragmentActivity) AppStart.launch().get(1);
        // The loading screen asks for the file address once per process; an earlier test's
        // launch in this JVM makes later launches skip it, so ask as it does.
        Activity_Loading.getFileSysUrl();
        // imgIpAdd ends in "/img" once the file-address answer has arrived (getFilePath answers
        // base + "/img"), and every URL assertion below is built on it.
        waitFor(() -> ApplicationApp.imgIpAdd.endsWith("/img"));
        // Switch to the study tab, wait for its tab strip to inflate, then pick its second tab.
        main.findViewById(R.id.radio_button1).performClick();
        waitFor(() -> main.findViewById(R.id.item2_tv) != null);
        main.findViewById(R.id.item2_tv).performClick();
        // Keeps the last StudyFragment found; if none is attached, study.getView() below throws
        // NullPointerException.
        StudyFragment study = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof StudyFragment) study = (StudyFragment) f;
        }
        assertEquals(1, ((ViewPager) study.getView().findViewById(R.id.viewpager)).getCurrentItem());
        TextView chosen = study.getView().findViewById(R.id.item2_tv);
        // The chosen tab's text colour must differ from its parent's background colour, and the
        // cast requires that background to be a ColorDrawable.
        assertNotEquals(((ColorDrawable) ((View) chosen.getParent()).getBackground()).getColor(), chosen.getCurrentTextColor());
        // The video page's StudyFragment_Item2 children are taken in child order, the first named
        // two and the second three after the lists they show.
        StudyFragment_Video videos = child(study, StudyFragment_Video.class, 0);
        final StudyFragment_Item2 two = child(videos, StudyFragment_Item2.class, 0);
        final StudyFragment_Item2 three = child(videos, StudyFragment_Item2.class, 1);
        // The chosen school (101) adds its own videos to those of every school.
        waitFor(() -> list(two).getCount() == 3 && list(three).getCount() == 2);
        // The row at index 2 is read from the adapter's data, not from laid-out views, so it does
        // not depend on how many rows fit on screen.
        assertEquals("城东考场坡道起步", ((org.json.JSONObject) two.adapter.listData.opt(2)).optString("title"));

        // The video page's own item2_tv switches its pager to the second list, and the selected
        // tab takes app_color.
        TextView tab3 = videos.getView().findViewById(R.id.item2_tv);
        tab3.performClick();
        assertEquals(main.getResources().getColor(R.color.app_color), tab3.getCurrentTextColor());
        ListView l3 = list(three);
        // The row text must be visible before clicking, because getChildAt only returns rows that
        // have been laid out.
        assertTrue(AppStart.visibleTexts(main).contains("城东考场路线"));
        l3.performItemClick(l3.getChildAt(1), 1, 1);
        // settle returns the Intent the click started, which must target Activity_Video_Detail_T
        // and carry type 2 and videoId 2.
        Intent open = AppStart.settle();
        assertEquals(Activity_Video_Detail_T.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("type"));
        assertEquals("2", open.getStringExtra("videoId"));

        // The player's data source is set only once the video record has loaded, hence the wait
        // before the visibility checks.
        Activity detail = AppStart.open(open);
        final JZVideoPlayerStandard player = detail.findViewById(R.id.jiecao_Player);
        waitFor(() -> player.dataSourceObjects != null);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.empty_view).getVisibility());
        // The back end stores the path with backslashes; the player gets a URL it serves.
        assertEquals(ApplicationApp.imgIpAdd + VIDEO, player.getCurrentUrl());
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
        // Start (the mobile-data prompt already answered) prepares the served file.
        JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
        // WIFI_TIP_DIALOG_SHOWED is static, so it stays set for any later test in this JVM.
        player.startButton.performClick();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        // Fetches the same URL to check that the file given to the player is actually served and
        // that its first line starts with the expected text.
        try (InputStream in = new URL(ApplicationApp.imgIpAdd + VIDEO).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").nextLine().startsWith("placeholder video"));
        }
    }

    /**
     * Sends one MotionEvent with downTime 0 and the current uptime, then recycles it.
     * dispatchTouchEvent runs the view's own intercept and touch handling, so callers must send
     * DOWN, then MOVEs, then UP, in that order, for drag tracking to see a gesture.
     */
    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void ownPlayerPlaysPausesSeeksHidesItsControlsRotatesAndDocks() throws Exception {
        // The activity is built directly rather than launched, so the back end is started here.
        BackEnd.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Video_Detail.class)
                .putExtra("type", "2").putExtra("videoId", "2");
        ActivityController<Activity_Video_Detail> c = Robolectric.buildActivity(Activity_Video_Detail.class, intent).setup();
        Activity_Video_Detail a = c.get();
        final VideoView video = a.findViewById(R.id.videoview);
        ShadowVideoView sv = shadowOf(video);
        // 65000 ms is 1 min 5 s, which the screen must format as 01:05 once prepared.
        sv.setDuration(65000);
        // The screen starts playing as soon as the record arrives.
        waitFor(() -> sv.getVideoURIString() != null);
        assertEquals(ApplicationApp.imgIpAdd + VIDEO, sv.getVideoURIString());
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, a.findViewById(R.id.playbigbtn).getVisibility());
        // The shadow never prepares a real file, so the test fires the prepared listener itself,
        // and that is when the duration label is filled.
        sv.getOnPreparedListener().onPrepared(null);
        assertEquals("01:05", ((TextView) a.findViewById(R.id.play_duration)).getText().toString());

        SeekBar seek = a.findViewById(R.id.seekbar);
        // setProgress alone does not seek. The seek happens in onStopTrackingTouch, which the test
        // calls, and 30000 ms must then show as 00:30.
        seek.setProgress(30000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(30000, video.getCurrentPosition());
        assertEquals("00:30", ((TextView) a.findViewById(R.id.play_time)).getText().toString());

        View controls = a.findViewById(R.id.myvideocontrol);
        // Idling the main looper advances Robolectric's clock; after four seconds without touches,
        // the controls must be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(View.GONE, controls.getVisibility());
        // Per the checks below, a tap on the video area shows the controls and the big play button
        // and pauses playback, and playbtn resumes it.
        a.findViewById(R.id.videolayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.playbigbtn).getVisibility());
        assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());
        a.findViewById(R.id.playbtn).performClick();
        assertTrue(video.isPlaying());

        // Full screen turns the screen; the turned screen gives the whole layout to the video.
        View zoom = a.findViewById(R.id.videozoomlayout), layout = a.findViewById(R.id.videolayout);
        // Full screen only requests landscape. Robolectric does not rotate by itself, so the test
        // switches qualifiers and delivers the configuration change.
        a.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(a.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        // In landscape, the layout matches the zoom layout's height; back in portrait, the layout
        // must be the taller.
        assertEquals(zoom.getHeight(), layout.getHeight());
        a.findViewById(R.id.fullscreen).performClick();
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange(a.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertTrue(layout.getHeight() > zoom.getHeight());

        // Dragged down it docks at half size; the docked player swiped sideways closes.
        a.onWindowFocusChanged(true);
        // A 300 px downward drag in two 150 px steps, released at the end point.
        touch(zoom, MotionEvent.ACTION_DOWN, 100, 100);
        touch(zoom, MotionEvent.ACTION_MOVE, 100, 250);
        touch(zoom, MotionEvent.ACTION_MOVE, 100, 400);
        touch(zoom, MotionEvent.ACTION_UP, 100, 400);
        // The docking animation ends by telling the screen the touch is over.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "android.intent.action.contentactivity".equals(i.getAction())));
        // The docked size is held in the static VideoViewZoomLayout.ratio, which must be exactly
        // 0.5 here; being static, it carries into later tests in the same JVM.
        assertEquals(0.5f, VideoViewZoomLayout.ratio, 0f);
        // A 200 px sideways swipe at the docked height must hide the whole video layout and stop
        // playback.
        touch(zoom, MotionEvent.ACTION_DOWN, 100, 400);
        touch(zoom, MotionEvent.ACTION_MOVE, 200, 400);
        touch(zoom, MotionEvent.ACTION_MOVE, 300, 400);
        touch(zoom, MotionEvent.ACTION_UP, 300, 400);
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(ShadowVideoView.STOP, sv.getCurrentVideoState());
    }

    /**
     * Detaching and reattaching rebuilds StudyFragment's view while the fragment instance stays.
     * Both pagers must still report two pages and itemTab must hold two entries, so a rebuild that
     * added its tabs again fails here.
     */
    @Test
    public void studyTabRebuiltFromTheBackStackKeepsTwoPagesEach() throws Exception {
        BackEnd.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StudyFragment study = StudyFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, study).commitNow();
        // Runs posted work, such as pager setup, before the detach.
        shadowOf(Looper.getMainLooper()).idle();
        host.getSupportFragmentManager().beginTransaction().detach(study).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(study).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) study.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(2, study.itemTab.size());
        StudyFragment_Video videos = child(study, StudyFragment_Video.class, 0);
        assertEquals(2, ((ViewPager) videos.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void ownPlayerTakesTouchesAgainAfterALandscapeDragAndStopsItsTimerWhenClosed() throws Exception {
        BackEnd.start();
        // The screen is built already in landscape, so the drag below happens in the turned
        // layout.
        RuntimeEnvironment.setQualifiers("+land");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Video_Detail.class)
                .putExtra("type", "2").putExtra("videoId", "2");
        ActivityController<Activity_Video_Detail> c = Robolectric.buildActivity(Activity_Video_Detail.class, intent).setup();
        VideoViewZoomLayout zoom = c.get().findViewById(R.id.videozoomlayout);
        touch(zoom, MotionEvent.ACTION_DOWN, 100, 100);
        touch(zoom, MotionEvent.ACTION_MOVE, 100, 250);
        touch(zoom, MotionEvent.ACTION_UP, 100, 250);
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100, 0);
        // Called directly rather than through dispatch to read the interception decision. A fresh
        // DOWN after the drag must not be intercepted, so the layout's children receive touches
        // again.
        assertFalse(zoom.onInterceptTouchEvent(down));

        // Message 999 on handler_timer is pending while the screen is open; the pause, stop and
        // destroy sequence must remove it.
        assertTrue(zoom.videoController.handler_timer.hasMessages(999));
        c.pause().stop().destroy();
        assertFalse(zoom.videoController.handler_timer.hasMessages(999));
    }
}
