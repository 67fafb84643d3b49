/*
 * Calls ElbefenShareSDK.zhifubao_pay_nosign from a bare Activity and expects a DialogExplain that
 * reports the failed top-up with a confirm button, with no broadcast sent.
 */
package com.telterio.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.telterio.ccd.R;
import com.telterio.ccd.view.DialogExplain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlipayPayTest {

    @Test
    public void unpaidAlipayShowsFailureDialog() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();

        new ElbefenShareSDK(act).zhifubao_pay_nosign(act, "com.telterio.ccd.paid", "app_id=1&biz_content={}");

        // The payment runs on its own thread and posts its result to the main looper.
        Dialog dialog = null;
        // Polls up to 100 times at 20 ms (about two seconds), idling the main looper each round so
        // the result posted from the payment thread can show its dialog.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull("no result dialog", dialog);
        assertTrue(dialog instanceof DialogExplain);
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.explain_text)).getText().toString();
        assertTrue(text, text.startsWith("充值失败"));
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.btn_sure)).getText().toString());
        // The failed payment must send no broadcast from the application.
        assertTrue(shadowOf(act.getApplication()).getBroadcastIntents().isEmpty());
    }
}
