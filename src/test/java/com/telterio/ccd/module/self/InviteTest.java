/*
 * One Robolectric test of the invite screen for student 1. It checks the invite count, the wait
 * for share data, sharing to WeChat, and that the QR dialog's image decodes with ZXing to the
 * share link.
 */
package com.telterio.ccd.module.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.telterio.ccd.AppStart;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.DataDisposeLayer;
import com.telterio.ccd.wxapi.WXEntryActivity;
import com.telterio.share.ElbefenShareSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Test
    public void showsCountSharesToWeChatAndShowsQrOfTheLink() throws Exception {
        BackEnd.start();
        Application app = RuntimeEnvironment.getApplication();
        ElbefenShareSDK.wxapi = null; // made once per process, and each test has a new application
        // The share SDK is rebuilt on this test's application after its static handle is cleared.
        ApplicationApp.shareSDK = new ElbefenShareSDK(app);
        ApplicationApp.imgIpAdd = ApplicationApp.ipAdd + "/img";
        ApplicationApp.sp.putString("sid", "1");
        // The saved sid is written first, so initInf loads student 1 as logged in.
        DataDisposeLayer.initInf();

        Activity_Invite invite = (Activity_Invite) AppStart.open(new Intent(app, Activity_Invite.class));
        AppStart.settle();
        assertEquals(View.VISIBLE, invite.inviteNumLl.getVisibility());
        // The count text must be digits only, such as "0" or "12".
        assertTrue(invite.inviteNumTv.getText().toString().matches("\\d+"));

        // a tap before the share text has come shows a loading dialog, closed when it comes
        invite.shareData = null;
        invite.item1Ll.performClick();
        assertTrue(invite.loadDialog.isShowing());
        AppStart.settle();
        assertFalse(invite.loadDialog.isShowing());
        assertEquals("学车更轻松", invite.shareData.optString("title"));

        // With shareData present, the same tap goes straight to WeChatXEntryActivity.
        invite.item1Ll.performClick();
        Intent wx = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());

        invite.item3Ll.performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        // The QR image is read back as ARGB pixels and binarized for ZXing, and the decoded text
        // must equal the share data's link exactly.
        Bitmap bmp = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrimg)).getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
        assertEquals(invite.shareData.optString("link"), text);
    }
}
