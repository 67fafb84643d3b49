/*
 * Robolectric tests of the study tab's web page and its pay bridge, plus the DES coding of the
 * user id in the page address. openStudyTab logs a student in through preferences and returns the
 * tab's WebView. pay() calls the page's CCD.startPay by reflection and waits for the loading
 * dialog to close, then returns whatever dialog followed. The tests check the page URL and
 * content, reloading on logout, the confirm-then-WeChat-pay path, and refusals that show no
 * confirmation.
 */
package com.telterio.ccd.module.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.telterio.ccd.AppStart;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.DESOperator;
import com.telterio.ccd.helper.DataDisposeLayer;
import com.telterio.ccd.libs.AppObserverManager;
import com.telterio.ccd.view.CCDProgressDialog;
import com.telterio.ccd.wxapi.WXPayEntryActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The study tab's first page: the study web page for the logged-in student, and a stage's fee. */
@RunWith(RobolectricTestRunner.class)
public class StudyPageTest {

    /**
     * The page URL is ipAdd, then this prefix, then the DES-coded user id.
     */
    private static final String PREFIX = "/front/subject?userId=";

    /** Student 1 logged in, the main screen open on the study tab; returns its web view. */
    private WebView openStudyTab(String sid) throws Exception {
        ApplicationApp.sp.putString("sid", sid);
        DataDisposeLayer.initInf();
        // Element 1 of the activities AppStart.launch() returns is used as the main screen.
        Activity main = AppStart.launch().get(1);
        main.findViewById(R.id.radio_button1).performClick();
        // The web view is only looked up after the study tab has been chosen, so the wait covers
        // its late creation.
        waitFor(() -> main.findViewById(R.id.webview) != null);
        return main.findViewById(R.id.webview);
    }

    /** Runs the main looper until the condition holds (the app's threads answer meanwhile). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop allows up to 100 rounds of 100 ms looper time and a 20 ms sleep. Unlike
        // CoachTabTest's helper, it fails the test if the condition still does not hold at the
        // end.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Calls CCD.startPay as the page would and waits until the app has the back end's answer. */
    private static Dialog pay(WebView webview, String cardId) throws Exception {
        pageStartsPay(webview, cardId);
        // Idling once lets the loading dialog show before the shown dialogs are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog loading = null;
        // The last progress dialog shown is the one for this request. When it closes, the back
        // end's answer has arrived.
        for (Dialog d : shown) if (d instanceof CCDProgressDialog) loading = d;
        final Dialog last = loading;
        waitFor(() -> !last.isShowing());
        // If no dialog opened after the loading one, the result is that closed loading dialog
        // itself, which is why the refusal checks expect no tip_tv and a hidden dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The delimiter "\A" matches only at the start of input, so next() returns the whole
            // body as one token.
            return s.useDelimiter("\\A").next();
        }
    }

    /** Calls the page's CCD.startPay(cardId) as the page's script would. */
    private static void pageStartsPay(WebView webview, String cardId) throws Exception {
        // The object registered under "CCD" is the one the page's script reaches. Reflection with
        // setAccessible calls startPay even when that object's class is not public.
        Object ccd = shadowOf(webview).getJavascriptInterface("CCD");
        Method m = ccd.getClass().getMethod("startPay", String.class);
        m.setAccessible(true);
        m.invoke(ccd, cardId);
    }

    @Test
    public void studyPageShowsTheStudentsStagesAndReloadsOnLogout() throws Exception {
        WebView webview = openStudyTab("1");
        String url = shadowOf(webview).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ApplicationApp.ipAdd + PREFIX));
        // The part after the prefix must decrypt back to the student's sid.
        String id = url.substring((ApplicationApp.ipAdd + PREFIX).length());
        assertEquals("1", new DESOperator().decrypt(id));
        String page = fetch(url);
        assertTrue(page, page.contains("刘洋") && page.contains("科目二 场地训练 ￥300") && page.contains("pay('2')"));

        // The user id is cleared before the logout notice, so the reload gets a page for no one,
        // which asks the user to log in.
        ApplicationApp.userId = "";
        AppObserverManager.notifyUserLogout(webview.getContext(), "退出登录成功");
        String after = shadowOf(webview).getLastLoadedUrl();
        assertFalse(after.equals(url));
        assertTrue(fetch(after).contains("请先登录"));
    }

    @Test
    public void payingAStageAsksFirstThenSendsWeChatPayAndShowsTheUnpaidAnswer() throws Exception {
        WebView webview = openStudyTab("1");
        // payId is cleared first, so the "wx" check proves this payment set it.
        StudyFragment_Item.payId = "";
        Dialog dialog = pay(webview, "2");
        assertEquals("此阶段学习需缴费,是否进入微信支付？", ((TextView) dialog.findViewById(R.id.tip_tv)).getText().toString());
        dialog.findViewById(R.id.sure_btn).performClick();
        Intent pay = AppStart.settle();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(StudyFragment_Item.payId, StudyFragment_Item.payId.startsWith("wx"));
        // The pay activity must be handed the same order id the study item kept.
        assertEquals(StudyFragment_Item.payId, WXPayEntryActivity.payid);
        AppStart.open(pay);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the pay screen with no result yet gives the waiting toast.
        assertEquals("系统原因还在等待支付结果确认,请稍候", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheConfirmOrAFreeStageSendsNoPayment() throws Exception {
        // Student 2's stage 3 needs payment, so a confirmation appears.
        WebView webview = openStudyTab("2");
        StudyFragment_Item.payId = "";
        Dialog dialog = pay(webview, "3");
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.close_img).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Closing the confirmation starts no activity and leaves payId empty.
        assertEquals("", StudyFragment_Item.payId);

        // Stage 2 is already paid by student 2, stage 1 is free: the back end refuses, no confirm.
        for (String stage : new String[]{"2", "1"}) {
            Dialog last = pay(webview, stage);
            assertNull(last.findViewById(R.id.tip_tv));
            assertFalse(last.isShowing());
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theUserIdIsSentAsUpperCaseHexOfItsDesBlocksAndComesBack() throws Exception {
        DESOperator des = new DESOperator();
        // One 8-byte DES block prints as 16 upper-case hex characters. An 8-byte input takes two
        // blocks, 32 characters, so padding always adds at least one byte.
        assertTrue(des.encrypt("1").matches("[0-9A-F]{16}"));
        assertTrue(des.encrypt("12345678").matches("[0-9A-F]{32}"));
        // Chinese text and spaces come back unchanged, and different ids give different
        // ciphertexts.
        assertEquals("刘洋 13800000001", des.decrypt(des.encrypt("刘洋 13800000001")));
        assertFalse(des.encrypt("1").equals(des.encrypt("2")));
    }
}
