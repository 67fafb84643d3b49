package com.telterio.ccd.module.study;

import static com.telterio.ccd.module.study.StudyPageTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telterio.ccd.AppStart;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.DataDisposeLayer;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The study tab's video lists and the video screen they open. */
@RunWith(RobolectricTestRunner.class)
public class StudyVideoTest {

    private static final String VIDEO = "/seed/video/s3-1.mp4";

    private static <T extends Fragment> T child(Fragment parent, Class<T> cls, int index) {
        int n = 0;
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f) && n++ == index) return cls.cast(f);
        }
        return null;
    }

    private static ListView list(StudyFragment_Item2 f) {
        return f.getView().findViewById(R.id.list_view);
    }

    @Test
    public void videoListsOfTheSchoolOpenAVideoThatThePlayerSetsUp() throws Exception {
        ApplicationApp.sp.putString("sid", "1");
        DataDisposeLayer.initInf();
        FragmentActivity main = (FragmentActivity) AppStart.launch().get(1);
        main.findViewById(R.id.radio_button1).performClick();
        waitFor(() -> main.findViewById(R.id.item2_tv) != null);
        main.findViewById(R.id.item2_tv).performClick();
        StudyFragment study = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof StudyFragment) study = (StudyFragment) f;
        }
        assertEquals(1, ((ViewPager) study.getView().findViewById(R.id.viewpager)).getCurrentItem());
        StudyFragment_Video videos = child(study, StudyFragment_Video.class, 0);
        final StudyFragment_Item2 two = child(videos, StudyFragment_Item2.class, 0);
        final StudyFragment_Item2 three = child(videos, StudyFragment_Item2.class, 1);
        // The chosen school (101) adds its own videos to those of every school.
        waitFor(() -> list(two).getCount() == 3 && list(three).getCount() == 2);
        assertEquals("城东考场坡道起步", ((org.json.JSONObject) two.adapter.listData.opt(2)).optString("title"));

        TextView tab3 = videos.getView().findViewById(R.id.item2_tv);
        tab3.performClick();
        assertEquals(main.getResources().getColor(R.color.app_color), tab3.getCurrentTextColor());
        ListView l3 = list(three);
        assertTrue(AppStart.visibleTexts(main).contains("城东考场路线"));
        l3.performItemClick(l3.getChildAt(1), 1, 1);
        Intent open = AppStart.settle();
        assertEquals(Activity_Video_Detail_T.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("type"));
        assertEquals("2", open.getStringExtra("videoId"));

        Activity detail = AppStart.open(open);
        final JZVideoPlayerStandard player = detail.findViewById(R.id.jiecao_Player);
        waitFor(() -> player.dataSourceObjects != null);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.empty_view).getVisibility());
        // The back end stores the path with backslashes; the player gets a URL it serves.
        assertEquals(ApplicationApp.imgIpAdd + VIDEO, player.getCurrentUrl());
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
        try (InputStream in = new URL(ApplicationApp.imgIpAdd + VIDEO).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").nextLine().startsWith("placeholder video"));
        }
    }
}
