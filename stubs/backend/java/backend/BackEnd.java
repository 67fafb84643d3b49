/*
 * Stand-in for the app's back end (ApplicationApp.ipAdd and the file address imgIpAdd), which
 * cannot be had. A plain JDK HTTP server on 127.0.0.1 at the port of the app setting ip_add
 * (src/main/res/values/settings.xml); its state lives in memory, seeded from
 * stubs/backend/seed.json. SMS codes are printed on stdout instead of being sent. Test code only:
 * it is on the test class path, not in the app.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackEnd implements HttpHandler {

    static final String SETTINGS = "src/main/res/values/settings.xml";
    static final String SEED = "stubs/backend/seed.json";
    static final String DEFAULT_ADDRESS = "http://127.0.0.1:18731";
    static final String DEFAULT_DES_KEY = "ccdkey01";

    private static boolean started;

    /** http://127.0.0.1:port, as the app's ip_add names it. */
    final String base;
    final String desKey;
    final File fileRoot;
    final Store store;
    final Api api;

    BackEnd(String base, String desKey, File seed) throws Exception {
        this.base = base;
        this.desKey = desKey;
        this.fileRoot = Files.createTempDirectory("ccd-backend").toFile();
        this.fileRoot.deleteOnExit();
        this.store = new Store(new String(readAll(new FileInputStream(seed)), StandardCharsets.UTF_8)
                .replace("{base}", base));
        this.api = new Api(this);
        makeSeedFiles();
    }

    /**
     * Starts the server once per JVM. Robolectric loads this class again in each sandbox, so a
     * port already bound counts as a server already running.
     */
    public static synchronized void start() {
        if (started) return;
        try {
            String base = setting("ip_add", DEFAULT_ADDRESS);
            URI uri = URI.create(base);
            final BackEnd backEnd = new BackEnd(base, setting("des_key", DEFAULT_DES_KEY), projectFile(SEED));
            final HttpServer s = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), uri.getPort()), 50);
            s.createContext("/", backEnd);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
            System.out.println("[backend] listening on " + base + ", files at " + backEnd.fileRoot);
        } catch (BindException e) {
            started = true;
            System.out.println("[backend] port in use: taken as already running");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in back end failed to start", e);
        }
    }

    /** The last SMS code sent to the phone, as the log shows it (kept in a system property, which
     *  every Robolectric sandbox sees). */
    public static String smsCode(String phone) {
        return System.getProperty("backend.sms." + phone);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** The value of a string setting in settings.xml, or the default when it can't be read. */
    static String setting(String name, String fallback) {
        try {
            String xml = new String(readAll(new FileInputStream(projectFile(SETTINGS))), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("<string\\s+name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
            if (m.find()) return m.group(1).trim();
        } catch (Exception e) {
            System.out.println("[backend] " + SETTINGS + " not read, using " + fallback);
        }
        return fallback;
    }

    /** A project file, from the working directory or else from the class path's project. */
    static File projectFile(String path) {
        File f = new File(path);
        if (f.exists()) return f;
        try {
            File dir = new File(BackEnd.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (int i = 0; i < 4 && dir != null; i++, dir = dir.getParentFile()) {
                File g = new File(dir, path);
                if (g.exists()) return g;
            }
        } catch (Exception ignored) {
        }
        return f;
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/img/receiveFile")) {
                sendJson(ex, upload(ex, body));
            } else if (path.equals("/download/ccd.apk")) {
                sendFile(ex, store.seed.optJSONObject("appVersion").optString("path"));
            } else if (path.startsWith("/img/")) {
                sendFile(ex, path.substring(5));
            } else if (path.startsWith("/front/")) {
                String html;
                synchronized (store) {
                    html = api.page(path.substring(7), query(ex.getRequestURI().getRawQuery()));
                }
                if (html == null) sendStatus(ex, 404);
                else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                JSONObject in = params(new String(body, StandardCharsets.UTF_8));
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                for (Map.Entry<String, String> e : q.entrySet()) in.put(e.getKey(), e.getValue());
                JSONObject out;
                synchronized (store) {
                    out = path.startsWith("/api/app/v0/")
                            ? api.oldStyle(path.substring(12), ex.getRequestMethod(), in)
                            : api.call(path.substring(5), in);
                }
                if (out == null) sendStatus(ex, 404);
                else sendJson(ex, out);
            } else {
                sendStatus(ex, 404);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendStatus(ex, 500);
        } finally {
            ex.close();
        }
    }

    /** A JSON body, or a form body; its values are decoded, and kept as sent where they don't decode. */
    static JSONObject params(String body) throws Exception {
        String t = body.trim();
        if (t.startsWith("{")) return new JSONObject(t);
        JSONObject jo = new JSONObject();
        if (t.isEmpty()) return jo;
        for (String pair : t.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            String v = pair.substring(i + 1);
            try {
                v = java.net.URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException ignored) {
            }
            jo.put(pair.substring(0, i), v);
        }
        return jo;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                if (i > 0) map.put(pair.substring(0, i), java.net.URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    static void sendJson(HttpExchange ex, JSONObject jo) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", jo.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void sendStatus(HttpExchange ex, int code) throws IOException {
        ex.sendResponseHeaders(code, -1);
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }

    /** Serves a stored file, whole or from a "Range: bytes=N-[M]" start (resumed downloads). */
    void sendFile(HttpExchange ex, String rel) throws IOException {
        File f = new File(fileRoot, rel).getCanonicalFile();
        if (!f.getPath().startsWith(fileRoot.getCanonicalPath() + File.separator) || !f.isFile()) {
            sendStatus(ex, 404);
            return;
        }
        long len = f.length(), from = 0, to = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        boolean partial = m != null && m.matches();
        if (partial) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                sendStatus(ex, 416);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        byte[] data = new byte[(int) (to - from + 1)];
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            raf.seek(from);
            raf.readFully(data);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, partial ? 206 : 200, contentType(f.getName()), data);
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- uploads

    /**
     * Multipart upload to imgIpAdd/receiveFile: the file part ("filePath") is stored under
     * upload/yyyyMMdd/ and its relative path answered both as filePath and as data.path.
     */
    JSONObject upload(HttpExchange ex, byte[] body) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (bm == null || !bm.find()) return Api.fail("上传格式错误");
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (fn.find() && !fn.group(1).isEmpty()) {
                    int dataEnd = next - 2; // the CRLF before the delimiter
                    byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
                    System.arraycopy(body, headEnd + 4, data, 0, data.length);
                    String rel;
                    synchronized (store) {
                        rel = "upload/" + Store.day() + "/" + store.nextFileNo() + "-" + safeName(fn.group(1));
                    }
                    File f = new File(fileRoot, rel);
                    f.getParentFile().mkdirs();
                    Files.write(f.toPath(), data);
                    JSONObject out = Api.ok();
                    out.put("filePath", rel);
                    out.put("data", new JSONObject().put("path", rel));
                    return out;
                }
            }
            pos = next;
        }
        return Api.fail("未收到文件");
    }

    static String safeName(String name) {
        String n = name.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        return n.isEmpty() ? "file" : n;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- seed files

    /** Makes the seed's files: a colour gives a solid PNG, "apk" and "video" placeholders. */
    void makeSeedFiles() throws IOException {
        JSONObject files = store.seed.optJSONObject("files");
        if (files == null) return;
        for (java.util.Iterator<String> it = files.keys(); it.hasNext(); ) {
            String rel = it.next();
            String kind = files.optString(rel);
            File f = new File(fileRoot, rel);
            f.getParentFile().mkdirs();
            byte[] data;
            if (kind.startsWith("#")) {
                data = png(96, 96, Integer.parseInt(kind.substring(1), 16));
            } else if (kind.equals("apk")) {
                data = placeholderApk();
            } else {
                data = ("placeholder " + kind + " " + rel + "\n").getBytes(StandardCharsets.UTF_8);
            }
            Files.write(f.toPath(), data);
        }
    }

    static byte[] placeholderApk() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Placeholder update package served by the stand-in back end.\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bos.toByteArray();
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ---------------------------------------------------------------- DES (as DESOperator)

    String encrypt(String plain) throws Exception {
        byte[] enc = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : enc) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    String decrypt(String hex) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(desKey.getBytes(StandardCharsets.UTF_8), "DES"));
        return c;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }
}
