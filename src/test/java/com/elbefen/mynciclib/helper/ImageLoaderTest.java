/*
 * Exercises ImageLoader.setImageView against a local HTTP server and the app's cache folder. The
 * first test loads a red 40×30 PNG over HTTP and waits for the callback. It then stops the server
 * and loads the same url again, expecting the bitmap from the disk cache and still only one
 * request. The second test places a PNG straight into the disk cache and calls the loader with no
 * ImageView. It does this once with a memory cache and a plain callback, and once with a progress
 * callback.
 */
package com.elbefen.mynciclib.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.elbefen.mynciclib.lib.SmartMemoryCache;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    /**
     * Stays null until a callback fires; it is reset to null before each load that is checked.
     */
    private Boolean loaded;
    private Bitmap got;

    @Test
    public void loadsOverHttpThenFromDiskCacheWithoutServer() throws Exception {
        Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Atomic because the handler runs on the server's thread; it shows whether the second load
        // was fetched.
        final AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", ex -> {
            hits.incrementAndGet();
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png";
        Application app = RuntimeEnvironment.getApplication();
        String cachedir = app.getCacheDir().getPath();
        // Creates the img/imgcache folder under the cache dir, where the loader's disk files go.
        new File(cachedir + "/img/imgcache/").mkdirs();
        ImageLoader.ImageCallBack callback = new ImageLoader.ImageCallBack() {
            @Override
            public void imageLoaded(boolean loadSuccess, String fileUrl, Bitmap bitmap) {
                loaded = loadSuccess;
                got = bitmap;
            }
        };
        try {
            ImageView first = new ImageView(app);
            // No memory cache is passed, so a repeat load can only come from disk or the network.
            ImageLoader.setImageView(url, first, cachedir, null, callback);
            long end = System.currentTimeMillis() + 10000;
            // Polls for up to 10 s, idling the main looper so the loader's posted result can run
            // the callback.
            while (loaded == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Boolean.TRUE, loaded);
            assertEquals(40, got.getWidth());
            assertNotNull(((BitmapDrawable) first.getDrawable()).getBitmap());
            // Exactly one HTTP request so far.
            assertEquals(1, hits.get());
        } finally {
            // The server is stopped before the second load, so that load has to come from disk.
            server.stop(0);
        }

        loaded = null;
        ImageView second = new ImageView(app);
        ImageLoader.setImageView(url, second, cachedir, null, callback);
        // Asserted with no waiting, so the disk hit must call back synchronously.
        assertEquals(Boolean.TRUE, loaded);
        // A red pixel shows the cached bytes decode to the same image.
        assertEquals(Color.RED, got.getPixel(5, 5));
        assertTrue(second.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, hits.get());
    }

    /** A prefetch with no view still reports and caches a bitmap from the disk cache. */
    @Test
    public void prefetchWithoutViewReportsCachedFile() throws Exception {
        String url = "http://127.0.0.1:9/cached.png";
        String cachedir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        // MD5 of the url plus "1" under img/imgcache is the disk cache file name that LoadersTest
        // also expects for a url.
        File file = new File(cachedir + "/img/imgcache/" + DataDispose.getStringMD5(url) + "1");
        file.getParentFile().mkdirs();
        Bitmap src = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SmartMemoryCache cache = new SmartMemoryCache();
        // No view is given; the cast gives the lambda its ImageCallBack type.
        ImageLoader.setImageView(url, null, cachedir, cache, (ImageLoader.ImageCallBack) (ok, u, b) -> loaded = ok);
        assertEquals(Boolean.TRUE, loaded);
        // The disk hit is also stored in the passed memory cache under the url.
        assertNotNull(cache.get(url));
        loaded = null;
        // The progress variant is checked only for the success flag, not for length or progress
        // calls.
        ImageLoader.setImageView(url, null, cachedir, null, new ImageLoader.ImageProgressCallBack() {
            public void imageLoaded(boolean ok, String u, Bitmap b) { loaded = ok; }
            public void imageLength(String u, long length) { }
            public void imageProgress(long length, long progress) { }
        });
        assertEquals(Boolean.TRUE, loaded);
    }
}
