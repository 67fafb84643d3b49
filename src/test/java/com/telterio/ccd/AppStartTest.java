package com.telterio.ccd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telterio.ccd.activity.Activity_Loading;
import com.telterio.ccd.activity.Activity_Main;
import com.telterio.ccd.helper.DataDisposeLayer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherLoadsSettingsThenMainShowsTabsAndUnreadCount() throws Exception {
        ApplicationApp.isloading = false; // a fresh process: other tests in this JVM may have set it
        // Seed student 1 (two unread messages) saved as logged in, as a previous login leaves it.
        ApplicationApp.sp.putString("sid", "1");
        DataDisposeLayer.initInf();

        List<Activity> screens = AppStart.launch();

        assertEquals(Activity_Loading.class, screens.get(0).getClass());
        Activity main = screens.get(1);
        assertEquals(Activity_Main.class, main.getClass());
        assertEquals(ApplicationApp.ipAdd + "/img", ApplicationApp.imgIpAdd);
        List<String> texts = AppStart.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("报名", "学习", "学员", "圈子", "我的", "报名须知")));
        int appColor = main.getResources().getColor(R.color.app_color);
        assertEquals(appColor, ((TextView) main.findViewById(R.id.radio_button0_text)).getCurrentTextColor());
        assertTrue(appColor != ((TextView) main.findViewById(R.id.radio_button4_text)).getCurrentTextColor());
        TextView unread = main.findViewById(R.id.myself_unreadtv);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("2", unread.getText().toString());
    }
}
