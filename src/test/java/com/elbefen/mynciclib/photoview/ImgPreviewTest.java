/*
 * Exercises the image preview screen and the image dialog under Robolectric with native graphics.
 * Both are fed from a local HTTP server that answers every path with the same 40×30 blue PNG.
 * setUp builds the image bytes and the server, records its base URL and builds a plain Activity to
 * launch from; tearDown stops the server. Image loading is asynchronous, so each test polls with
 * the shared await helper until the decoded bitmap reaches the view, then checks what a user
 * action does with it.
 */
package com.elbefen.mynciclib.photoview;

import static com.elbefen.mynciclib.lib.LoadersTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbefen.mynciclib.R;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgPreviewTest {
    private HttpServer server;
    private String base;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        // The 40×30 size is what both tests later check on the loaded and saved bitmaps, so it
        // must stay in step with those asserts.
        Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port; the real port is read back after start to build
        // base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so a.png, b.png and face.png all get the same body,
        // whose length is sent in the headers before it is written.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void previewLoadsUrlsAndLongPressSavesJpeg() throws Exception {
        // The index 1 into a two-URL JSON array should give the title 2/2. startPreview only
        // starts an intent, which is then read back and used to build the activity.
        Activity_ImgPreview.startPreview(caller, 1, "[\"" + base + "/a.png\",\"" + base + "/b.png\"]", R.drawable.loading);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity_ImgPreview preview = Robolectric.buildActivity(Activity_ImgPreview.class, intent).setup().get();
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.title_tv)).getText().toString());
        // Runs pending main-looper work so the pager has a primary item before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        final PhotoView photo = (PhotoView) preview.adapter.getPrimaryItem().findViewById(R.id.iv_photo);
        // A width of 40 tells the downloaded picture apart from the loading placeholder drawable.
        await(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 40);

        // A long press opens a confirm dialog. After its sure button, the folder is listed without
        // waiting and must hold exactly one JPEG.
        photo.performLongClick();
        BaseDialog ask = (BaseDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要保存图片吗？", ask.content.getText().toString());
        ask.dialogsure.performClick();
        File[] saved = new File(Activity_ImgPreview.save_path).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        // Decoding the saved file and checking a width of 40 shows the picture was written at the
        // size it was loaded.
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(40, jpeg.getWidth());
        // the picture saved is a copy: the screen still draws its own
        View decor = preview.getWindow().getDecorView();
        // Drawing the whole window after the save makes the test fail if the bitmap on screen was
        // made unusable by saving it.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void imageDialogShowsPictureAndClosesOnTap() throws Exception {
        // The dialog shows at once with the placeholder; the URL loads in the background.
        ImageDialogShow.startShow(caller, base + "/face.png", R.drawable.loading);
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final ImageView face = (ImageView) dialog.findViewById(R.id.show_user_face_img);
        // The placeholder is kept so that it can be compared by identity, since the loaded image
        // must be a different drawable.
        final Drawable placeholder = face.getDrawable();
        assertNotNull(placeholder);
        await(() -> face.getDrawable() != placeholder && face.getDrawable() instanceof BitmapDrawable);
        // A tap on the dialog's root view is expected to dismiss it.
        dialog.mDialogView.performClick();
        assertFalse(dialog.isShowing());
    }
}
