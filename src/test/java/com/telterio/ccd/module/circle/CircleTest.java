package com.telterio.ccd.module.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.telterio.ccd.AppStart;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Main;
import com.telterio.ccd.helper.DataDisposeLayer;
import com.telterio.ccd.helper.NetDataLayer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class CircleTest {

    @Before
    public void setUp() {
        BackEnd.start();
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through the back end as the login job does, leaving the app's state logged in. */
    static void login(String phone, String pw) throws Exception {
        JSONObject jo = new JSONObject(NetDataLayer.http_studentLogin(phone, pw));
        DataDisposeLayer.updataInf(true, "1", jo.getJSONObject("studentRegister"));
        ApplicationApp.imgIpAdd = new JSONObject(NetDataLayer.http_getFileSysUrl()).getString("path");
    }

    /** Lets the main looper and the app's threads run until the condition holds (10 s at most). */
    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.call());
    }

    static CircleFragment openCircleTab() throws Exception {
        Activity main = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_Main.class));
        main.findViewById(R.id.radio_button3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleFragment) return (CircleFragment) f;
        }
        throw new AssertionError("no circle tab");
    }

    static JSONArray pictures(String... paths) throws Exception {
        JSONArray a = new JSONArray();
        for (String p : paths) a.put(new JSONObject().put("path", p).put("title", p));
        return a;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void feedPagesOnScrollReloadsOnPullAndSaysWhenOffline() throws Exception {
        login("13800000002", "654321");
        for (int i = 0; i < 11; i++) {
            NetDataLayer.http_saveCircleMessage("1", ApplicationApp.userId, "", "分页帖子" + i, pictures("seed/post1.png"));
        }
        final CircleFragment tab = openCircleTab();
        until(() -> tab.adapter.getCount() == 10);
        assertEquals(1, tab.circlelistview.getFooterViewsCount());
        assertTrue(AppStart.visibleTexts(tab.getActivity()).toString(),
                AppStart.visibleTexts(tab.getActivity()).containsAll(java.util.Arrays.asList("赵敏", "分页帖子10")));

        tab.circlelistview.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(tab.circlelistview).getOnScrollListener()
                .onScrollStateChanged(tab.circlelistview, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> tab.adapter.getCount() > 10);

        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(tab.getView().findViewById(R.id.circlelist_swiperefresh))).onRefresh();
        assertEquals(0, tab.adapter.getCount());
        until(() -> tab.adapter.getCount() == 10);

        ApplicationApp.ipAdd = "http://127.0.0.1:1";
        tab.getCircleData(1);
        until(() -> "网络连接异常!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
