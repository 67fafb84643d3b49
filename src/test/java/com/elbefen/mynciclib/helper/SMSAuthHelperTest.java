/*
 * Walks SMSAuthHelper through its two paths. A first auth call passes straight to the callback
 * with no dialog. After sendSuccess, a second call opens a dialog with a 4-character code that
 * must be typed to pass. Typing into smsauth_et alone triggers the check, with no button press.
 */
package com.elbefen.mynciclib.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SMSAuthHelperTest {

    @Test
    public void firstSendPassesAtOnceAndSecondWithinFiveMinutesNeedsTheCaptcha() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> passed = new ArrayList<Integer>();
        SMSAuthHelper helper = new SMSAuthHelper(activity, 0, new SMSAuthHelper.AuthSMSInterface() {
            @Override
            public void authResult(int type, boolean isSuccess) {
                // Records only successful types, so the list size counts the passes.
                if (isSuccess) passed.add(type);
            }
        });

        helper.auth(1);
        assertEquals(1, passed.size());
        assertNull(helper.smsdialog);

        // Marks a send as done, so the next auth call must wait for the typed code.
        helper.sendSuccess();
        helper.auth(2);
        assertEquals(1, passed.size());
        assertTrue(helper.smsdialog.isShowing());
        assertEquals(4, helper.yzCodeStr.length());

        // A repeated digit that differs from the code's first character, so it cannot match.
        String wrong = helper.yzCodeStr.startsWith("2") ? "3333" : "2222";
        helper.smsauth_et.setText(wrong);
        assertEquals(1, passed.size());
        assertTrue(helper.smsdialog.isShowing());

        // The code typed in upper case passes, reports type 2 and closes the dialog.
        helper.smsauth_et.setText(helper.yzCodeStr.toUpperCase());
        assertEquals(2, passed.size());
        assertEquals(Integer.valueOf(2), passed.get(1));
        assertFalse(helper.smsdialog.isShowing());
    }
}
