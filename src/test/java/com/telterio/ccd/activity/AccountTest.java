/*
 * Drives the account flows through the real screens, with BackEnd started before each test: SMS
 * and password login, WeChat login and binding, logout, password change and reset, and the SMS
 * code rules. The public static helpers serve as a small driving kit. click resets the app's tap
 * throttle and runs the main looper. waitUntil alternates looper time with real sleeps, so that
 * background threads and main-thread handlers both move on. Two tests change a seed student's
 * password and put the old one back in finally, so that later logins still work.
 */
package com.telterio.ccd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telterio.ccd.AppStart;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.module.self.Activity_UserDetailInf;
import com.telterio.ccd.wxapi.WXEntryActivity;
import com.telterio.share.ElbefenShareSDK;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;

/** The account jobs run from their screens against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        BackEnd.start();
    }

    // ------------------------------------------------------------------ driving helpers

    public static void click(View v) {
        ApplicationApp.clickTime = 0; // the screens drop taps within a second of the last one
        v.performClick();
        // Idling runs whatever the click posted to the main thread before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets the app's threads and handlers run until the condition holds (5 s at most). */
    public static void waitUntil(Callable<Boolean> c) throws Exception {
        // Up to 100 rounds of 50 ms looper time plus 20 ms real sleep: about 5 s of looper time
        // and at least 2 s of wall time. The last assert fails the test if the condition never
        // held.
        for (int i = 0; i < 100 && !c.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("waited in vain", c.call());
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly; returns null
     * if none matches.
     */
    public static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks to log in with the password, from the login screen, as the user would. */
    static Activity passwordLogin(String phone, String password) throws Exception {
        // Taps user_ysxy_ll, switches to password mode, fills both fields and submits. The screen
        // is returned so callers can wait for it to finish on success.
        Activity login = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_Login.class));
        click(login.findViewById(R.id.user_ysxy_ll));
        click(login.findViewById(R.id.login_switch_tv));
        type(login, R.id.user_phone_et, phone);
        type(login, R.id.user_password_et, password);
        click(login.findViewById(R.id.sure_btn));
        return login;
    }

    /** Puts a seed student's password back, for the tests that come after. */
    static void restorePassword(String sid, String phone, String password) {
        // Asks for a code so the back end holds one for the phone, then reads it back and sets the
        // password directly through NetDataLayer, with no screen.
        NetDataLayer.http_sendCode(phone);
        NetDataLayer.http_studentPwd(sid, phone, BackEnd.smsCode(phone), password);
    }

    /** The WeChat handle is static: made anew for this test's application, as in a new process. */
    static void newWechatHandle() {
        ElbefenShareSDK.wxapi = null;
        ApplicationApp.shareSDK = new ElbefenShareSDK(RuntimeEnvironment.getApplication());
    }

    static String askCode(Activity a, String phone) throws Exception {
        // Clearing the property makes smsCode give null until a new code is sent, so the wait
        // below sees only this request.
        System.clearProperty("backend.sms." + phone);
        click(a.findViewById(R.id.get_sms_tv));
        // A label ending in the countdown suffix shows the screen accepted the send and began
        // counting down.
        waitUntil(() -> BackEnd.smsCode(phone) != null && text(a, R.id.get_sms_tv).endsWith("秒后重新获取"));
        shadowOf(Looper.getMainLooper()).idle();
        return BackEnd.smsCode(phone);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void smsLoginFromSelfTab() throws Exception {
        Activity main = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_Main.class));
        click(main.findViewById(R.id.radio_button4));
        // The login entry is found by its text, and its parent row is what gets clicked.
        click((View) withText(main.getWindow().getDecorView(), "点击登录").getParent());
        Activity login = AppStart.open(nextStarted());
        assertEquals(Activity_Login.class, login.getClass());

        // The app's own check refuses a malformed number before any call.
        type(login, R.id.user_phone_et, "1380000000");
        click(login.findViewById(R.id.get_sms_tv));
        assertEquals("请输入11位正确的手机号码!", lastToast());
        // No code exists for the 10-digit number, which shows that no request reached the back
        // end.
        assertNull(BackEnd.smsCode("1380000000"));

        String phone = "13800000001";
        type(login, R.id.user_phone_et, phone);
        click(login.findViewById(R.id.user_ysxy_ll));
        String code = askCode(login, phone);

        // A wrong five-digit code must be refused, leaving the user id empty and the screen open.
        type(login, R.id.user_password_et, "12345");
        click(login.findViewById(R.id.sure_btn));
        waitUntil(() -> "验证码错误或已过期".equals(lastToast()));
        assertEquals("", ApplicationApp.userId);
        assertFalse(login.isFinishing());

        type(login, R.id.user_password_et, code);
        click(login.findViewById(R.id.sure_btn));
        // On success the screen finishes. The checks below cover the static user fields, saved
        // preferences, the per-user database ccd_1.db and the self tab's text.
        waitUntil(login::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", ApplicationApp.userId);
        assertEquals("刘洋", ApplicationApp.nickName);
        assertEquals(phone, ApplicationApp.phone);
        assertEquals("101", ApplicationApp.schooleId);
        assertFalse(ApplicationApp.schooleName.isEmpty());
        assertEquals("1", ApplicationApp.sp.getString("sid", ""));
        assertEquals("刘洋", ApplicationApp.sp.getString("name", ""));
        assertEquals("sms", ApplicationApp.sp.getString("logintype", ""));
        assertTrue(ApplicationApp.sqlHelp.getDatabaseName().endsWith("ccd_1.db"));
        assertTrue(AppStart.visibleTexts(main).containsAll(java.util.Arrays.asList("刘洋", phone)));
    }

    @Test
    public void passwordLoginRefusesWrongPasswordThenLogsIn() throws Exception {
        Activity login = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_Login.class));
        click(login.findViewById(R.id.user_ysxy_ll));
        click(login.findViewById(R.id.login_switch_tv));
        // In password mode the get-code button is gone.
        assertEquals(View.GONE, login.findViewById(R.id.get_sms_tv).getVisibility());
        type(login, R.id.user_phone_et, "13800000002");
        type(login, R.id.user_password_et, "000000");
        click(login.findViewById(R.id.sure_btn));
        waitUntil(() -> "用户名或密码错误".equals(lastToast()));
        assertEquals("", ApplicationApp.userId);

        type(login, R.id.user_password_et, "654321");
        click(login.findViewById(R.id.sure_btn));
        waitUntil(login::isFinishing);
        assertEquals("2", ApplicationApp.userId);
        assertEquals("赵敏", ApplicationApp.nickName);
        assertEquals("password", ApplicationApp.sp.getString("logintype", ""));
    }

    @Test
    public void wechatLoginCancelledKeepsLoginScreen() throws Exception {
        newWechatHandle();
        Activity login = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_Login.class));
        // With the fresh handle, the tap starts WXEntryActivity. Opening it here ends in a cancel,
        // which finishes it and leaves the login screen open with no user.
        click(login.findViewById(R.id.weixinlogin));
        Intent wx = nextStarted();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        Activity entry = AppStart.open(wx);
        assertTrue(entry.isFinishing());
        assertEquals("已取消微信登录", lastToast());
        assertFalse(login.isFinishing());
        assertEquals("", ApplicationApp.userId);
    }

    @Test
    public void logoutFromSettingsClearsUserAndOpensLogin() throws Exception {
        waitUntil(passwordLogin("13800000001", "123456")::isFinishing);
        Activity main = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_Main.class));
        click(main.findViewById(R.id.radio_button4));
        assertTrue(AppStart.visibleTexts(main).contains("刘洋"));
        // Drains the start already queued, so the next read sees only what logout starts.
        nextStarted();

        Activity setting = AppStart.open(new Intent(main, Activity_Setting.class));
        click(setting.findViewById(R.id.setting_loginout));
        Dialog ask = ShadowDialog.getLatestDialog();
        // Logout goes ahead on dialogcancel, as the asserts that follow show.
        click(ask.findViewById(R.id.dialogcancel));

        Intent next = nextStarted();
        assertEquals(Activity_Login.class.getName(), next.getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertEquals("", ApplicationApp.userId);
        assertEquals("", ApplicationApp.nickName);
        assertEquals("", ApplicationApp.sp.getString("sid", "x"));
        assertEquals("", ApplicationApp.sp.getString("phone", "x"));
        assertTrue(AppStart.visibleTexts(main).contains("点击登录"));
    }

    @Test
    public void changePasswordFromProfile() throws Exception {
        String phone = "13800000003";
        waitUntil(passwordLogin(phone, "111111")::isFinishing);
        try {
            Activity profile = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_UserDetailInf.class));
            click(profile.findViewById(R.id.modify_pwd_ll));
            Activity modify = AppStart.open(nextStarted());
            assertEquals(phone, text(modify, R.id.user_phone_tv));
            // The code is fetched through the screen's own button and typed into the form before
            // the password.
            type(modify, R.id.smscode_et, askCode(modify, phone));
            type(modify, R.id.password_et, "12345");
            click(modify.findViewById(R.id.sure_btn));
            // A five-character password is refused at once with a toast, with no wait needed.
            assertEquals("密码长度须大于6位!", lastToast());
            type(modify, R.id.password_et, "changed3");
            click(modify.findViewById(R.id.sure_btn));
            waitUntil(() -> modify.isFinishing() && "修改密码成功!".equals(lastToast()));

            // Afterwards the old password must fail and the new one must log in.
            Activity oldLogin = passwordLogin(phone, "111111");
            waitUntil(() -> "用户名或密码错误".equals(lastToast()));
            assertFalse(oldLogin.isFinishing());
            waitUntil(passwordLogin(phone, "changed3")::isFinishing);
        } finally {
            restorePassword("3", phone, "111111");
        }
    }

    @Test
    public void resetForgottenPasswordChecksCodeFirst() throws Exception {
        String phone = "13800000002";
        waitUntil(passwordLogin(phone, "654321")::isFinishing);
        try {
            Activity reset = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_ModifyPhone.class));
            View form = reset.findViewById(R.id.data_input_ll);
            // The form stays hidden until a correct code is entered.
            assertEquals(View.INVISIBLE, form.getVisibility());
            String code = askCode(reset, phone);
            // Changing only the first digit gives a wrong code of the same length: 1234 becomes
            // 2234 and 5678 becomes 1678. Typing alone triggers the check.
            type(reset, R.id.smscode_et, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
            waitUntil(() -> "验证码错误！".equals(lastToast()));
            assertEquals(View.INVISIBLE, form.getVisibility());

            type(reset, R.id.smscode_et, code);
            // The correct code reveals both the form and its button.
            waitUntil(() -> form.isShown() && reset.findViewById(R.id.sure_btn).isShown());
            type(reset, R.id.password_et, "reset222");
            click(reset.findViewById(R.id.sure_btn));
            waitUntil(() -> reset.isFinishing() && "修改密码成功!".equals(lastToast()));

            waitUntil(passwordLogin(phone, "reset222")::isFinishing);
        } finally {
            restorePassword("2", phone, "654321");
        }
    }

    @Test
    public void bindWechatFromSettingsCancelled() throws Exception {
        newWechatHandle();
        waitUntil(passwordLogin("13800000001", "123456")::isFinishing);
        Activity setting = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_Setting.class));
        click(setting.findViewById(R.id.setting_wechat));
        Activity entry = AppStart.open(nextStarted());
        assertTrue(entry.isFinishing());
        assertEquals("已取消微信登录", lastToast());
        assertFalse(setting.isFinishing());
        assertEquals("1", ApplicationApp.userId);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void refusedCodeCanBeAskedForAgain() throws Exception {
        String phone = ApplicationApp.phone;
        ApplicationApp.phone = "1380000000"; // a digit short: the back end sends nothing
        try {
            // Both screens ask for a code for ApplicationApp.phone. Each is tapped twice to show
            // that a refused request does not block the next one.
            for (Class<?> screen : new Class<?>[]{Activity_ModifyPassWord.class, Activity_ModifyPhone.class}) {
                Activity a = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), screen));
                for (int ask = 0; ask < 2; ask++) {
                    // Comparing toast counts makes the second round wait for a new toast, not the
                    // one left from the first.
                    int shown = ShadowToast.shownToastCount();
                    click(a.findViewById(R.id.get_sms_tv));
                    waitUntil(() -> ShadowToast.shownToastCount() > shown && "手机号码格式不正确".equals(lastToast()));
                }
            }
        } finally {
            ApplicationApp.phone = phone;
        }
    }

    @Test
    public void secondCodeWithinFiveMinutesWaitsForCountdownThenAsksForImageCode() throws Exception {
        String phone = "13800000002";
        Activity_Login login = (Activity_Login) AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_Login.class));
        type(login, R.id.user_phone_et, phone);
        askCode(login, phone);
        // Cleared so that any second send would show up in smsCode.
        System.clearProperty("backend.sms." + phone);
        click(login.findViewById(R.id.get_sms_tv));
        // During the countdown, tapping again sends nothing and opens no dialog.
        assertNull(login.smsAuthHelper.smsdialog);

        // 31 s of looper time runs out the countdown, and the label returns to its retry text.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        assertEquals("重新获取", text(login, R.id.get_sms_tv));
        click(login.findViewById(R.id.get_sms_tv));
        // Past the countdown but within five minutes of the first code, the tap opens the image
        // code dialog instead of sending.
        assertTrue(login.smsAuthHelper.smsdialog.isShowing());
        // A short real wait gives any background send time to land; a null code afterwards means
        // none was sent.
        Thread.sleep(300);
        assertNull(BackEnd.smsCode(phone));
    }
}
