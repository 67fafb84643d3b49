/*
 * Checks BitmapAsyncImageLoader and FileLoader against one local server, which counts its hits.
 * Its root handler returns a red 40×30 PNG for paths ending in .png and a 25000-byte patterned
 * document for everything else. The bitmap test loads one url three ways, from the network, the
 * memory cache and the disk cache, and expects a single request in total. The file test records
 * FileLoader's callbacks as text and checks their order and the saved bytes. await is the shared
 * wait for work done on background threads.
 */
package com.elbefen.mynciclib.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.helper.FileLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadersTest {
    private HttpServer server;
    private String base;
    private byte[] png;
    /**
     * Filled in setUp with i*7 cut to a byte.
     */
    private final byte[] doc = new byte[25000];
    /**
     * Atomic because the handler increments it on the server's thread.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        for (int i = 0; i < doc.length; i++) doc[i] = (byte) (i * 7);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            // The path suffix picks the body: .png gets the image and anything else gets the
            // document.
            byte[] body = ex.getRequestURI().getPath().endsWith(".png") ? png : doc;
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Lets the main looper and other threads run until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> cond) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!cond.call() && System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks again after the loop, so a timeout fails as an assertion instead of passing
        // silently.
        assertTrue(cond.call());
    }

    @Test
    public void bitmapLoaderFillsMemoryAndDiskThenServesFromThem() throws Exception {
        String url = base + "/face.png";
        String dir = app.getCacheDir().getPath();
        SmartMemoryCache memory = new SmartMemoryCache();
        final ImageView first = new ImageView(app);
        // The first load goes to the network in the background, so the ImageView is awaited.
        BitmapAsyncImageLoader.setImageView(url, first, dir, memory);
        await(() -> first.getDrawable() instanceof BitmapDrawable);
        Bitmap loaded = memory.get(url);
        assertEquals(40, loaded.getWidth());
        // The disk copy holds exactly the PNG bytes, under MD5 of the url plus "1" in
        // img/imgcache.
        assertArrayEquals(png, Files.readAllBytes(new File(dir + "/img/imgcache/" + DataDispose.getStringMD5(url) + "1").toPath()));

        ImageView fromMemory = new ImageView(app);
        BitmapAsyncImageLoader.setImageView(url, fromMemory, dir, memory);
        // The same Bitmap instance, set at once, shows that it came from the memory cache.
        assertSame(loaded, ((BitmapDrawable) fromMemory.getDrawable()).getBitmap());

        SmartMemoryCache fresh = new SmartMemoryCache();
        ImageView fromDisk = new ImageView(app);
        // A new empty memory cache forces the disk path; the bitmap is set at once and copied into
        // that cache.
        BitmapAsyncImageLoader.setImageView(url, fromDisk, dir, fresh);
        assertEquals(Color.RED, ((BitmapDrawable) fromDisk.getDrawable()).getBitmap().getPixel(3, 3));
        assertNotNull(fresh.get(url));
        // Only the first load reached the server.
        assertEquals(1, hits.get());
    }

    @Test
    public void fileLoaderSavesWithLengthAndProgress() throws Exception {
        final String path = app.getCacheDir().getPath() + "/down/notes.pdf";
        final List<String> events = new ArrayList<>();
        // The "down" folder is not created beforehand.
        new FileLoader().loadNetFile(base + "/files/notes.pdf", path, new FileLoader.FileProgressCallBack() {
            @Override
            public void fileLength(String filename, long length) {
                events.add("length " + filename + " " + length);
            }

            @Override
            public void fileProgress(long length, long progress) {
                events.add("progress " + progress);
            }

            @Override
            public void fileLoaded(boolean isSuccess, String fileUrl, String p) {
                events.add("loaded " + isSuccess + " " + p.equals(path));
            }
        });
        // Waits until the last recorded event is the loaded one.
        await(() -> events.size() > 0 && events.get(events.size() - 1).startsWith("loaded"));
        // The first event gives the url's file name and the full 25000-byte length.
        assertEquals("length notes.pdf 25000", events.get(0));
        // The last progress before loaded equals the full length.
        assertEquals("progress 25000", events.get(events.size() - 2));
        assertEquals("loaded true true", events.get(events.size() - 1));
        assertArrayEquals(doc, Files.readAllBytes(new File(path).toPath()));
    }
}
