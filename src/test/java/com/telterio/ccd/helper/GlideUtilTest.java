/*
 * Checks that GlideUtil's plain, round and round-corner loaders, given a null image source, show
 * the placeholder resource they are passed.
 */
package com.telterio.ccd.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ImageView;

import com.telterio.ccd.R;
import com.telterio.ccd.helper.Glide.GlideUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The plain Application replaces the app's own application class, so none of its startup runs for
 * this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GlideUtilTest {

    @Test
    public void anItemWithNoImageShowsTheDefaultImage() {
        Application app = RuntimeEnvironment.getApplication();
        ImageView plain = new ImageView(app), round = new ImageView(app), corner = new ImageView(app);
        GlideUtil.loadImg(app, null, plain, R.mipmap.default_avatar);
        GlideUtil.loadRoundImg(app, null, round, R.mipmap.default_avatar);
        GlideUtil.loadRoundCornerImg(app, null, corner, R.mipmap.logo_ccd_gray_circle);
        // The drawable's shadow records the resource id it was built from, which identifies the
        // placeholder without comparing pixels.
        assertEquals(R.mipmap.default_avatar, shadowOf(plain.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.default_avatar, shadowOf(round.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.logo_ccd_gray_circle, shadowOf(corner.getDrawable()).getCreatedFromResId());
    }
}
