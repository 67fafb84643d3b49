/*
 * Tests how the app treats answers tied to a login: a second login on another device makes this
 * device's next request log the user out, CheckData.checkData maps answers to 0, -1 or 401, and
 * AppHelper.isMobilePhone is checked against sample numbers. newStudent is public and static so
 * other tests can log in a fresh student the same way the app does, through NetDataLayer and
 * DataDisposeLayer.
 */
package com.telterio.ccd.helper;

import static com.telterio.ccd.activity.AccountTest.click;
import static com.telterio.ccd.activity.AccountTest.type;
import static com.telterio.ccd.activity.AccountTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.telterio.ccd.AppStart;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Main;
import com.telterio.ccd.libs.AppObserverInterface;
import com.telterio.ccd.libs.AppObserverManager;
import com.telterio.ccd.module.self.Activity_UserDetailInf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackEnd;

/** Answers checked against the login: signed out elsewhere (401), and the phone-number rule. */
@RunWith(RobolectricTestRunner.class)
public class CheckDataTest {

    /** Logs a new student in by SMS code through the app's own calls; returns his phone. */
    public static String newStudent() throws Exception {
        BackEnd.start();
        // Appends the last eight digits of System.nanoTime, zero-padded, so the number has 11
        // digits and differs between calls; a nanoTime ending in 00012345 gives 13900012345.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        NetDataLayer.http_sendCode(phone);
        // The SMS code is read back from the local back end instead of a phone.
        JSONObject answer = new JSONObject(NetDataLayer.http_studentLogin_Code(phone, BackEnd.smsCode(phone)));
        // Stores the returned studentRegister object as the logged-in user, as the app's own login
        // does.
        DataDisposeLayer.updataInf(true, "sms", answer.getJSONObject("studentRegister"));
        return phone;
    }

    @Test
    public void signedInElsewhereLogsTheUserOutOnHisNextRequest() throws Exception {
        String phone = newStudent();
        Activity main = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_Main.class));
        click(main.findViewById(R.id.radio_button4));
        // The fourth tab shows the profile, which must list the new phone number.
        assertTrue(AppStart.visibleTexts(main).contains(phone));

        // The same account logs in on another device, which carries its own token.
        NetDataLayer.http_sendCode(phone);
        // The back end now holds another device's token for this phone, so the app's next request
        // is expected to come back as 401.
        HttpHelper.get_Https_Post_JSON(ApplicationApp.ipAdd + "/api/studentLogin_Code", new JSONObject()
                .put("token", "another-device").put("phone", phone).put("code", BackEnd.smsCode(phone)).toString());

        Activity profile = AppStart.open(new Intent(main, Activity_UserDetailInf.class));
        // Renaming sends a request with the old session; the app logs out asynchronously, so
        // waitUntil polls until userId is empty and the main screen offers login again.
        click(profile.findViewById(R.id.self_name_ll));
        type(profile, R.id.update_info_et, "王小明");
        click(profile.findViewById(R.id.update_info_sure));

        waitUntil(() -> ApplicationApp.userId.isEmpty() && AppStart.visibleTexts(main).contains("点击登录"));
        // Logging out must also empty the saved "sid" and the cached nickname, not only userId.
        assertEquals("", ApplicationApp.sp.getString("sid", "x"));
        assertEquals("", ApplicationApp.nickName);
    }

    @Test
    public void checkDataPassesTrueRefusesFalseAndLogsOutOn401() throws Exception {
        // initInf loads the stored sid "1" as the current user, so the checks below can see
        // whether checkData clears it.
        ApplicationApp.sp.putString("sid", "1");
        DataDisposeLayer.initInf();
        final List<String> loggedOut = new ArrayList<>();
        AppObserverInterface observer = new AppObserverInterface() {
            @Override
            public void onUserLogin() {
            }

            @Override
            public void onUserLogout(String show) {
                loggedOut.add(show);
            }
        };
        AppObserverManager.register(observer);
        Activity a = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_Main.class));

        // Only flag "true" yields 0; a false flag, a missing flag and a null object all yield -1
        // and leave the user logged in.
        assertEquals(0, CheckData.checkData(a, new JSONObject("{flag:'true'}")));
        assertEquals(-1, CheckData.checkData(a, new JSONObject("{flag:'false',message:'x'}")));
        assertEquals(-1, CheckData.checkData(a, new JSONObject("{code:200}")));
        assertEquals(-1, CheckData.checkData(a, null));
        assertEquals("1", ApplicationApp.userId);
        assertTrue(loggedOut.isEmpty());

        // A 401 answer returns 401 and clears userId at once, while the observer is told through
        // the main looper and sees nothing until it idles.
        assertEquals(401, CheckData.checkData(a, new JSONObject("{flag:'401',code:'401'}")));
        assertEquals("", ApplicationApp.userId);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // observers are told on the main thread
        assertEquals(1, loggedOut.size());
        // Registration is static, so the observer is removed again before the test ends.
        AppObserverManager.unregister(observer);
    }

    @Test
    public void mobilePhoneRule() {
        // Eleven digits starting 13 or 18 pass; a 12 prefix, ten or twelve digits, a letter or the
        // empty string fail.
        assertTrue(AppHelper.isMobilePhone("13800000001"));
        assertTrue(AppHelper.isMobilePhone("18912345678"));
        assertFalse(AppHelper.isMobilePhone("12800000001"));
        assertFalse(AppHelper.isMobilePhone("1380000000"));
        assertFalse(AppHelper.isMobilePhone("138000000012"));
        assertFalse(AppHelper.isMobilePhone("1380000000a"));
        assertFalse(AppHelper.isMobilePhone(""));
    }
}
