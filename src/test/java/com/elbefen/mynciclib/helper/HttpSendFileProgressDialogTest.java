/*
 * Uploads a small file through HttpSendFileProgressDialog to a local JDK HttpServer and checks
 * both the request and the callback. The /upload handler stores the whole request body in received
 * and replies with the JSON answer set beforehand. upload() starts the task and checks the
 * progress dialog's title. It then pumps the main looper until the callback has run and the dialog
 * is gone, and checks the multipart field and the file bytes the server saw. The two tests differ
 * only in the answer's state field.
 */
package com.elbefen.mynciclib.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elbefen.mynciclib.lib.BaseDialog;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpSendFileProgressDialogTest {
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String received = "";
    private String answer;
    private Activity activity;
    private File file;
    /**
     * Boxed so that null means the callback has not run yet; upload() waits on it.
     */
    private Boolean tag;
    private String result, filename, filepath;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[4096];
                // Copies chunks until read returns 0 or -1, collecting the full multipart body.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            received = body.toString("UTF-8");
            // The handler reads answer for each request, so a test must set it before calling
            // upload().
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        file = new File(activity.getCacheDir(), "face.jpg");
        Files.write(file.toPath(), "JPEG-DATA-0123456789".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void upload() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
        // The callback's four values land in fields: the success flag, the server's reply, the
        // file name and the local path.
        new HttpSendFileProgressDialog(activity, file.getPath(), 0, url, (t, r, n, p) -> {
            tag = t;
            result = r;
            filename = n;
            filepath = p;
        }).execute();
        // Runs the main-looper work so the dialog shown at start is visible to ShadowDialog.
        shadowOf(Looper.getMainLooper()).idle();
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在上传", dialog.dialogtitle.getText().toString());
        // Waits up to 10 s. The HTTP exchange runs on other threads, so sleeping and idling in
        // turn lets their posted results reach the main thread.
        long end = System.nanoTime() + 10_000_000_000L;
        while ((tag == null || dialog.isShowing()) && System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        // The file goes up as form field "upfile" under its own name.
        assertTrue(received.contains("name=\"upfile\"; filename=\"face.jpg\""));
        assertTrue(received.contains("JPEG-DATA-0123456789"));
        assertEquals(file.getPath(), filepath);
    }

    @Test
    public void successfulUploadReportsTheAnswer() throws Exception {
        answer = "{\"state\":\"SUCCESS\",\"url\":\"/files/1.jpg\"}";
        upload();
        assertEquals(Boolean.TRUE, tag);
        assertEquals("face.jpg", filename);
        // On success the raw JSON reply comes back as result.
        assertEquals("/files/1.jpg", new org.json.JSONObject(result).getString("url"));
    }

    /** Any state but SUCCESS fails, and the caller still gets the server's answer. */
    @Test
    public void failedUploadReportsTheAnswerAsResult() throws Exception {
        answer = "{\"state\":\"ERROR\",\"msg\":\"too large\"}";
        upload();
        assertEquals(Boolean.FALSE, tag);
        assertEquals("too large", new org.json.JSONObject(result).getString("msg"));
        // A failed upload also shows a toast.
        assertEquals("上传失败!", ShadowToast.getTextOfLatestToast());
    }
}
