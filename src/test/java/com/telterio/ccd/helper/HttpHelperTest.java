/*
 * Starts a JDK HttpServer on a free loopback port before each test and stops it afterwards, then
 * checks HttpHelper.get_Https_Post_JSON against two routes: /echo returns the request's
 * Content-Type and body wrapped in JSON, and /down answers 503 with no body. The test expects the
 * body itself on status 200 and, for the 503, a JSON object whose "code" field is 503.
 */
package com.telterio.ccd.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpHelperTest {
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, read back below to build base; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) != -1) body.write(b, 0, n);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // The body is inserted raw, so it must itself be JSON for the reply to parse; a
            // missing Content-Type header would show up as null.
            byte[] out = ("{\"type\":\"" + type + "\",\"got\":" + body.toString("UTF-8") + "}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        server.createContext("/down", ex -> {
            // A length of -1 sends no body, so the client sees only the 503 status.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once and frees its port.
        server.stop(0);
    }

    @Test
    public void jsonPostReturnsBodyOn200AndCodeJsonOtherwise() throws Exception {
        String ok = HttpHelper.get_Https_Post_JSON(base + "/echo", "{\"token\":\"t1\"}");
        // The header is expected exactly as "Application/json", with a capital A, as HttpHelper
        // sends it.
        assertEquals("{\"type\":\"Application/json\",\"got\":{\"token\":\"t1\"}}", ok);

        String down = HttpHelper.get_Https_Post_JSON(base + "/down", "{}");
        assertTrue(down, new org.json.JSONObject(down).getInt("code") == 503);
    }
}
