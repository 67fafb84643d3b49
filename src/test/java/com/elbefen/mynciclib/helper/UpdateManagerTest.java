/*
 * Runs UpdateManager's update flow against a local server that serves a 5000-byte file at /app.apk
 * and records each request's Range header. acceptAndAwaitInstall confirms the update dialog and
 * waits for the install intent. It also checks that the progress dialog reached at least 99 and
 * then closed. The resuming form is expected to send "bytes=0-" and the plain form no Range. The
 * resuming test also reads the installed file back through its content URI and compares the bytes.
 */
package com.elbefen.mynciclib.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.elbefen.mynciclib.lib.BaseDialog;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateManagerTest {
    private HttpServer server;
    /**
     * Filled with i mod 256 in setUp, so a wrong offset or a cut-off file changes the content.
     */
    private final byte[] apk = new byte[5000];
    /**
     * One entry per request. Additions are synchronized because the server handles requests on its
     * own thread.
     */
    private final List<String> ranges = new ArrayList<>();
    private String url;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", ex -> {
            synchronized (ranges) {
                // String.valueOf turns a missing header into "null", which the plain test expects.
                ranges.add(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
            }
            // Always answers 200 with the full body, whatever Range asked for.
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(apk); }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // FileProvider keeps its roots in a static map; each test has its own cache folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Intent acceptAndAwaitInstall() throws Exception {
        BaseDialog ask = (BaseDialog) ShadowDialog.getLatestDialog();
        assertEquals("软件更新", ask.dialogtitle.getText().toString());
        assertEquals("新版本: 练车预约", ask.content.getText().toString());
        // Pressing sure starts the download, and the newest dialog should be a separate progress
        // dialog.
        ask.dialogsure.performClick();
        BaseDialog progress = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress != ask && progress.isShowing());
        Intent started = null;
        long end = System.nanoTime() + 10_000_000_000L;
        // Polls for up to 10 s, idling the main looper until the activity has started something.
        while (started == null && System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertTrue(progress.progressBar.getProgress() >= 99);
        assertTrue(!progress.isShowing());
        return started;
    }

    @Test
    public void resumingUpdateDownloadsWithRangeThenInstalls() throws Exception {
        // This constructor form is the one expected to send a Range header starting at 0.
        new UpdateManager(activity, url, "新版本: 练车预约", 0, true);
        Intent install = acceptAndAwaitInstall();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // a content URI from the app's FileProvider, readable by the installer
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
            // The file reached through the FileProvider URI matches the served bytes exactly.
            assertArrayEquals(apk, in.readAllBytes());
        }
        assertEquals("[bytes=0-]", ranges.toString());
    }

    @Test
    public void plainUpdateSendsNoRange() throws Exception {
        new UpdateManager(activity, url, "新版本: 练车预约");
        acceptAndAwaitInstall();
        assertEquals("[null]", ranges.toString());
    }
}
