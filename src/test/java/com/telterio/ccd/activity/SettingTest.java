/*
 * Tests the settings screen against the local backend. It covers cache size and clearing, feedback
 * that needs a login and text, the agreement page, and the update check with a newer and with the
 * same version. Clicks go through a helper that waits past the screen's click gap and idles the
 * main looper. Results are read from toasts, dialogs, started activities and files.
 */
package com.telterio.ccd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.telterio.ccd.AppStart;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.DataDisposeLayer;
import com.telterio.ccd.helper.NetDataLayer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    Application app;

    @Before
    public void start() {
        BackEnd.start();
        app = RuntimeEnvironment.getApplication();
        ApplicationApp.imgIpAdd = ApplicationApp.ipAdd + "/img"; // as the start screen leaves it (getFilePath)
    }

    private Activity_Setting openSetting() throws Exception {
        return (Activity_Setting) AppStart.open(new Intent(app, Activity_Setting.class));
    }

    private void click(Activity_Setting s, int id) throws Exception {
        // 320 ms is just over the 300 ms gap, so back-to-back clicks in one test are each
        // accepted.
        Thread.sleep(320); // the screen takes one click per 300 ms
        s.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cacheSizeShownAndClearedToZero() throws Exception {
        // Writes 2048 bytes under the image folder and 10 in the app cache directory. After
        // clearing, the label must read 0MB and both files must be gone.
        File img = new File(ApplicationApp.savePath + "/img/a.png");
        img.getParentFile().mkdirs();
        Files.write(img.toPath(), new byte[2048]);
        File web = new File(app.getCacheDir(), "page.html");
        Files.write(web.toPath(), new byte[10]);
        Activity_Setting s = openSetting();
        // 2048 bytes, or 2058 with the cache file, both show as 2.0KB at one decimal (2058 / 1024
        // is about 2.01).
        assertEquals("2.0KB", ((TextView) s.findViewById(R.id.clear_data_size)).getText().toString());
        click(s, R.id.setting_clean_cache);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogcancel).performClick(); // 确定
        AppStart.settle();
        assertEquals("0MB", ((TextView) s.findViewById(R.id.clear_data_size)).getText().toString());
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertFalse(img.exists());
        assertFalse(web.exists());
    }

    @Test
    public void feedbackNeedsLoginAndTextThenIsSent() throws Exception {
        Activity_Setting s = openSetting();
        // With no sid stored, feedback sends the user to login with a toast. After sid "2" is
        // stored and initInf runs again, the same click opens the feedback screen.
        click(s, R.id.setting_advice);
        assertEquals(Activity_Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        ApplicationApp.sp.putString("sid", "2");
        DataDisposeLayer.initInf();
        click(s, R.id.setting_advice);
        Activity_Advice advice = (Activity_Advice) AppStart.open(shadowOf(app).getNextStartedActivity());
        advice.rightView.performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) advice.adviceEt).setText("练车预约希望能提前一周");
        advice.rightView.performClick();
        AppStart.settle();
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        assertTrue(advice.isFinishing());
        // Posts a text holding & and = straight to the network layer and expects the server to
        // return it unchanged in data.content.
        String text = "希望增加夜间练习 & 周末班名额=更多";
        assertEquals(text, new JSONObject(NetDataLayer.http_advice(text)).getJSONObject("data").getString("content"));
    }

    @Test
    public void agreementOpensInWebPage() throws Exception {
        Activity_Setting s = openSetting();
        click(s, R.id.setting_agreement);
        Activity_Web web = (Activity_Web) AppStart.open(shadowOf(app).getNextStartedActivity());
        assertTrue(AppStart.visibleTexts(web).contains("车车灯用户隐私协议"));
        assertEquals(ApplicationApp.ipAdd + "/front/userAgreement",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void newerVersionDownloadsAndUnsignedPackageIsRefused() throws Exception {
        Activity_Setting s = openSetting();
        click(s, R.id.setting_update);
        AppStart.settle();
        // The update dialog must name version 1.1; confirming starts the download.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(MainScreenTest.texts(ask.getWindow().getDecorView()).contains("1.1"));
        ask.findViewById(R.id.dialogsure).performClick();
        AppStart.settle();
        File apk = new File(Environment.getExternalStorageDirectory().getPath() + "/CCD/.ccd/files/update.apk");
        assertEquals("更新异常，请您重新下载！", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists()); // downloaded, then refused and deleted: not signed as this app
        // The download dialog must have been created even though the package was refused.
        assertTrue(s.update.downloadDialog != null);
    }

    @Test
    public void sameVersionSaysLatest() throws Exception {
        // Setting the installed versionCode to 2 makes the app match the version the backend
        // offers, so the check must report it is already up to date.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        Activity_Setting s = openSetting();
        click(s, R.id.setting_update);
        AppStart.settle();
        assertEquals("当前版本已是最新", ShadowToast.getTextOfLatestToast());
    }
}
