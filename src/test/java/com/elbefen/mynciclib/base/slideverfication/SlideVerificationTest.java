/*
 * Tests SMSAuthHelper_ZPP under Robolectric with a plain activity, collecting each result its
 * callback reports into results. The first test shows that a first auth reports at once, but one
 * after sendSuccess shows a SlideVerificationDialog that stays open on a wrong slide and reports
 * true once slid to its target. The second seeds the "smsauth" preferences with an old sendTime
 * and checks that requests then pass without a dialog.
 */
package com.elbefen.mynciclib.base.slideverfication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SeekBar;

import com.elbefen.mynciclib.helper.SMSAuthHelper_ZPP;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlideVerificationTest {
    private Activity activity;
    private final List<Boolean> results = new ArrayList<>();
    private SMSAuthHelper_ZPP helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new SMSAuthHelper_ZPP(activity, results::add);
    }

    private static void slideTo(SlideVerificationDialog dialog, int progress) {
        dialog.seekBar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, so the release of the thumb is sent
        // to the dialog's listener by hand.
        shadowOf(dialog.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(dialog.seekBar);
    }

    @Test
    public void secondSendWithinFiveMinutesNeedsACompletedSlide() {
        helper.auth("login");
        assertEquals(1, results.size());
        assertNull(ShadowDialog.getLatestDialog());
        helper.sendSuccess();

        helper.auth("login");
        assertEquals(1, results.size());
        SlideVerificationDialog dialog = (SlideVerificationDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Lands 20 away from the target: a target of 70 slides to 50, one of 30 to 50.
        slideTo(dialog, dialog.target > 60 ? dialog.target - 20 : dialog.target + 20);
        assertEquals(1, results.size());
        assertEquals(1, dialog.falseNums);
        assertTrue(dialog.isShowing());
        slideTo(dialog, dialog.target);
        assertEquals(2, results.size());
        assertTrue(results.get(1));
        assertFalse(dialog.isShowing());
    }

    /** The limit counts from the last send: past the interval the request goes through at once. */
    @Test
    public void sendOlderThanTheIntervalPassesAtOnce() {
        activity.getSharedPreferences("smsauth", 0).edit()
                .putLong("sendTime", System.currentTimeMillis() - 5 * 60 * 1000 - 1000).commit();
        helper.auth("login");
        assertEquals(1, results.size());
        helper.sendSuccess();
        helper.setIntervalTime(0);
        helper.auth("login");
        assertEquals(2, results.size());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
