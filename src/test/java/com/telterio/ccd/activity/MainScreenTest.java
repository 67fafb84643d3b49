/*
 * Robolectric tests drive the main screen after a shared setup. The setup starts the local
 * backend, stores a logged-in account in the app preferences, rebuilds the share SDK and grants
 * every requested permission, then opens and settles the activity. Each test clicks views and
 * idles the main looper so posted work runs. It then checks fragment visibility, visible texts,
 * toasts, dialogs or the next started activity. The helpers chooseShare, texts and find walk view
 * trees to reach dialog contents, and other test classes reuse texts.
 */
package com.telterio.ccd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.telterio.ccd.AppStart;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.fragment.MainTitleHelper;
import com.telterio.ccd.helper.DataDisposeLayer;
import com.telterio.ccd.view.GridViewWithHeaderAndFooter;
import com.telterio.ccd.wxapi.WXEntryActivity;
import com.telterio.share.ElbefenShareSDK;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    Activity_Main main;

    @Before
    public void openMain() throws Exception {
        BackEnd.start();
        ApplicationApp.sp.putString("sid", "1");
        ApplicationApp.sp.putString("name", "刘洋");
        ApplicationApp.sp.putString("phone", "13800000001");
        DataDisposeLayer.initInf();
        Application app = RuntimeEnvironment.getApplication();
        ElbefenShareSDK.wxapi = null; // made once per process, and each test has a new application
        ApplicationApp.shareSDK = new ElbefenShareSDK(app);
        // The permission list is read back from the package's own requested permissions, so every
        // permission the manifest asks for is granted at once.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        main = (Activity_Main) AppStart.open(new Intent(app, Activity_Main.class));
        AppStart.settle();
        // Drops the activities started while opening, so later getNextStartedActivity calls return
        // only what the test's own clicks start.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void tabsSwitchAndSelfTabShowsUnreadCount() throws Exception {
        // Each tab click is followed by idling the main looper, so work the click posts, such as
        // the fragment switch, has run before visibility is checked.
        main.findViewById(R.id.radio_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.studyFragment.isVisible());
        assertFalse(main.homeFragment.isVisible());
        main.findViewById(R.id.radio_button4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.studyFragment.isVisible());
        List<String> texts = AppStart.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("我的消息") && texts.contains("刘洋"));
        // The count is taken from the static on Activity_Main after the tab is shown. It must be
        // positive, so that finding it among the texts is not a match on a stray zero.
        String count = String.valueOf(Activity_Main.msgCount);
        assertTrue(texts.toString(), Activity_Main.msgCount > 0 && texts.contains(count));
        assertEquals(count, ((TextView) main.findViewById(R.id.myself_unreadtv)).getText().toString());
    }

    @Test
    public void noNetworkBarFollowsConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a disconnected Wi-Fi network and broadcasts the connectivity action the system
        // would send, so the home fragment's bar must appear. The second half restores a connected
        // network and expects the bar gone.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.homeFragment.netlayout.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.homeFragment.netlayout.getVisibility());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        // The private keybackTime is set through reflection to 2.5 seconds ago, outside the
        // two-second window. The next press therefore counts as a first press and must not finish;
        // only the press right after it does.
        Field last = Activity_Main.class.getDeclaredField("keybackTime");
        last.setAccessible(true);
        last.setLong(main, System.currentTimeMillis() - 2500);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void leftDrawerShowsUserSharesCallsAndOpensSettings() throws Exception {
        main.findViewById(R.id.main_title_img).performClick();
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        // Twenty steps of 50 ms give the drawer one second of looper time in all, with
        // computeScroll called on each step.
        for (int i = 0; i < 20; i++) { // the slide-in runs as the drawer redraws
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.main_left_drawer_layout)));
        List<String> texts = AppStart.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("姓名：刘洋") && texts.contains("手机号：13800000001"));

        // call support: asks, then dials
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.left_call_ll).performClick();
        // The confirm dialog is the most recent one shown. Clicking its dialogcancel button is
        // what leads to the ACTION_DIAL intent checked below.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("呼叫车车灯客服?"));
        ask.findViewById(R.id.dialogcancel).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.service_phone), dial.getDataString());

        // share: WeChat and QQ go through their stand-ins (the user cancels), SMS opens smsto:, QR shows the link's code
        chooseShare("微信");
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // A bare package entry is installed so the package manager reports the QQ package as
        // present before that share is chosen. The cancelled-share toast is expected afterwards.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(main.getPackageManager()).installPackage(qq);
        chooseShare("QQ");
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
        chooseShare("短信");
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(ApplicationApp.downApkUrl));
        // Also checks that the download link placed in the SMS body is reachable and answers HTTP
        // 200.
        assertEquals(200, ((HttpURLConnection) new URL(ApplicationApp.downApkUrl).openConnection()).getResponseCode());
        chooseShare("二维码");
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.qrimg);
        // The cast requires the QR dialog's image to hold a BitmapDrawable; anything else fails
        // the test here.
        Bitmap bmp = ((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap();
        assertNotNull(bmp);

        // Each drawer entry is clicked after idling, and the started activity is read at once, so
        // each assertion sees only the activity that click started.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.left_setting_ll).performClick();
        assertEquals(Activity_Setting.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.left_about_ll).performClick();
        assertEquals(Activity_AboutUs.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void titleOverAnEmptyGridLeavesPullToRefreshOn() {
        // A one-element array lets the anonymous subclass record the last value passed to
        // setEnableRefresh, because captured locals must be effectively final.
        final boolean[] refresh = {false};
        SmartRefreshLayout layout = new SmartRefreshLayout(main) {
            @Override
            public RefreshLayout setEnableRefresh(boolean enabled) {
                refresh[0] = enabled;
                return this;
            }
        };
        // Four plain image views with a solid background fill the icon parameters of setView.
        ImageView[] icons = new ImageView[4];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = new ImageView(main);
            icons[i].setBackgroundColor(Color.GREEN);
        }
        // An empty grid is handed to the helper. After setShowColor, the refresh layout must have
        // been told to keep pull-to-refresh enabled.
        MainTitleHelper title = new MainTitleHelper(main);
        title.setView(new GridViewWithHeaderAndFooter(main), layout, new LinearLayout(main),
                icons[0], icons[1], icons[2], icons[3], new LinearLayout(main));
        title.setShowColor();
        assertTrue(refresh[0]);
    }

    /**
     * Opens the share dialog from the drawer and finds the first AdapterView with an adapter in
     * its window. It clicks the first row whose texts contain the label and fails with an
     * AssertionError if no row does.
     */
    private void chooseShare(String item) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.left_share_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Labels are read from rows built fresh with a null convertView, but the click passes
            // the laid-out child at the same index. Every row must therefore be on screen so that
            // child i matches position i.
            if (texts(grid.getAdapter().getView(i, null, grid)).contains(item)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no share item " + item);
    }

    /**
     * Joins the text of every TextView under v depth-first, one per line; a plain View gives an
     * empty string. Example: a group holding a TextView "A" and a subgroup with "B" yields
     * "A\nB\n".
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Depth-first search for the first AdapterView that already has an adapter. An AdapterView
     * without one is searched like any other group, and null comes back when none matches.
     */
    private static AdapterView<?> find(View v) {
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) return (AdapterView<?>) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> a = find(((ViewGroup) v).getChildAt(i));
                if (a != null) return a;
            }
        }
        return null;
    }
}
