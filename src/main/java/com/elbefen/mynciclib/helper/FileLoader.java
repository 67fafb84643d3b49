/*
 * Downloads a URL into a local file, either on the calling thread or on a background thread that
 * reports back through an Android Handler. The Handler-based overloads turn message codes into
 * callback calls: 1 for success and 4 for failure, plus, when progress is asked for, 2 for the
 * reported name and length and 3 after each chunk. threadLoadFile makes up to two attempts through
 * the private download method, which holds the whole body in memory and writes the file only once
 * the stream ends. The canload field is shared by every transfer on one instance: each entry point
 * that starts a download sets it, stopLoad clears it, and the read loop checks it before each
 * read.
 */
package com.elbefen.mynciclib.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class FileLoader {

    //-------- fields
    private boolean canload = true;

    //-------- constructors
    public FileLoader() {
        super();
    }

    //-------- public methods
    public boolean loadNetFile(String fileUrl, String savePath) {
        // Blocks the calling thread until the body is read and written, and reports no progress;
        // the public two-argument overload it calls resets canload first.
        return downloadHttpFile(fileUrl, savePath);
    }

    public void loadNetFile(final String fileUrl, final String savePath, final FileCallBack fileCallback) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, and the callback runs there. Only codes 1 and 4 reach it,
        // because this path downloads without passing the handler on; an exception thrown by the
        // callback is swallowed.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1://OK
                            if (fileCallback != null)
                                fileCallback.fileLoaded(true, fileUrl, savePath);
                            break;
                        case 4://接收文件失败
                            if (fileCallback != null)
                                fileCallback.fileLoaded(false, fileUrl, savePath);
                            break;
                    }
                } catch (Exception exception) {
                }
            }
        };
        threadLoadFile(fileUrl, savePath, handler, false);
    }

    public void loadNetFile(final String fileUrl, final String savePath, final FileProgressCallBack fileCallback) {
        // Same Looper rule as above. Code 2 carries the reported file name and content length, and
        // code 3 carries that length and the bytes received so far. Code 2 is sent at the start of
        // each attempt, so after a failed first try the callback sees it again and progress starts
        // over from zero.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1://OK
                            if (fileCallback != null)
                                fileCallback.fileLoaded(true, fileUrl, savePath);
                            break;
                        case 2:
                            if (fileCallback != null)
                                fileCallback.fileLength(msg.getData().getString("filename"), msg.getData().getLong("length"));
                            break;
                        case 3://接收文件progress
                            if (fileCallback != null)
                                fileCallback.fileProgress(msg.getData().getLong("length"), msg.getData().getLong("progress"));
                            break;
                        case 4://接收文件失败
                            if (fileCallback != null)
                                fileCallback.fileLoaded(false, fileUrl, savePath);
                            break;

                    }
                } catch (Exception exception) {
                }
            }
        };
        threadLoadFile(fileUrl, savePath, handler, true);
    }

    /**
     * Tries the download at most twice, sleeping 3000 ms after each failed try, the last one
     * included, before sending 4. With getprogress false the handler still gets codes 1 and 4 but
     * is not passed to the download, so no 2 or 3 is sent.
     */
    protected void threadLoadFile(final String fileUrl, final String savePath, final Handler handler, final boolean getprogress) {
        // Set before the thread starts so a stopLoad left over from an earlier transfer does not
        // end this one at once.
        canload = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    boolean loadsuccess = false;
                    for (int i = 0; i < 2; i++) {
                        if (getprogress)
                            loadsuccess = downloadHttpFile(fileUrl, savePath, handler);
                        else
                            loadsuccess = downloadHttpFile(fileUrl, savePath, null);
                        if (loadsuccess) {
                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                            return;
                        }
                        Thread.sleep(3000);
                    }
                    handler.sendEmptyMessage(4);
                } catch (Exception exception) {
                    exception.printStackTrace();
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Same retry scheme as threadLoadFile but through downloadHttpSFile, whose cast makes a
     * non-https URL count as a failed try.
     */
    protected void threadLoadFile_https(final String fileUrl, final String savePath, final Handler handler, final boolean getprogress) {
        canload = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    boolean loadsuccess = false;
                    for (int i = 0; i < 2; i++) {
                        if (getprogress)
                            loadsuccess = downloadHttpSFile(fileUrl, savePath, handler);
                        else
                            loadsuccess = downloadHttpSFile(fileUrl, savePath, null);
                        if (loadsuccess) {
                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                            return;
                        }
                        Thread.sleep(3000);
                    }
                    handler.sendEmptyMessage(4);
                } catch (Exception exception) {
                    exception.printStackTrace();
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * A download that is running leaves its read loop at the next check and returns false without
     * writing; the retry loop then sleeps and tries again, which also stops at once, and sends
     * code 4. The next download started on this loader runs again.
     */
    public void stopLoad() {
        canload = false;
    }

    /**
     * Resets canload so an earlier stopLoad does not make this call return false at once.
     */
    public boolean downloadHttpFile(String urlStr, String path) {
        canload = true;
        return downloadHttpFile(urlStr, path, null);
    }

    //-------- private methods
    private boolean downloadHttpFile(String urlStr, String path, Handler handler) {
        // Returns true only when the stream reaches its end while canload is still true; a stop, a
        // null or empty URL, a null path or any exception gives false. The target file is created
        // empty before connecting, so it exists even after a failed try, but its contents change
        // only after the whole body has been read.
        try {
            if (urlStr == null || urlStr.isEmpty())
                return false;
            // Splitting goes by way of '@', so an '@' in the path also splits. Example:
            // "/sdcard/app/a.bin" gives ["", "sdcard", "app", "a.bin"]; the loop skips the first
            // and last elements and builds "/sdcard/app". The first element is always skipped, so
            // the path is expected to be absolute.
            String[] paths = path.replace("/", "@").split("@");
            String pathtemp = "";
            for (int i = 1; i < (paths.length - 1); i++) {
                pathtemp += "/" + paths[i];
            }
            // 如果目录不存在，则创建目录
            File facedir = new File(pathtemp);
            if (!facedir.exists()) {
                facedir.mkdirs();
            }
            File f = new File(path);
            if (!f.exists()) {
                f.createNewFile();
            }

            URL myURL = new URL(urlStr);
            URLConnection conn = myURL.openConnection();
            conn.connect();
            String filename = "";
            try {
                boolean isok = false;
                // Each header value is turned back into its ISO-8859-1 bytes and decoded as GBK,
                // so a GBK-encoded name comes out as the right characters. The text after
                // "filename" and its next '=' is kept: attachment; filename=report.pdf gives
                // report.pdf, and quotes around a name stay. With no '=' the whole rest is kept.
                Map<String, List<String>> hf = conn.getHeaderFields();
                if (hf != null) {
                    Set<String> key = hf.keySet();
                    if (key != null) {
                        for (Iterator i = key.iterator(); i.hasNext(); ) {
                            String skey = (String) i.next();
                            List<String> values = hf.get(skey);
                            for (Iterator it = values.iterator(); it.hasNext(); ) {
                                String value = (String) it.next();
                                try {
                                    byte[] bytes = value.getBytes("ISO-8859-1");
                                    String sitem = new String(bytes, "GBK");
                                    int location = sitem.indexOf("filename");
                                    if (location >= 0) {
                                        String stemp = sitem.substring(location + "filename".length());
                                        location = stemp.indexOf("=");
                                        stemp = stemp.substring(location + 1);
                                        filename = stemp;
                                        isok = true;
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Stops after the first header key with a match; within that key the
                            // last matching value wins.
                            if (isok) {
                                break;
                            }
                        }
                    }
                }
                if (filename == null || "".equals(filename)) {
                    filename = urlStr.substring(urlStr.lastIndexOf("/") + 1);
                }

            } catch (Exception ex) {
                // The name is only reported in code 2; the body is always saved at path, whatever
                // name is found.
                filename = "";
            }

            // getContentLength returns an int that is -1 when the server sends no length, and that
            // value is passed on as is.
            long filelength = conn.getContentLength();
            if (handler != null) {
                Message msg = new Message();
                msg.what = 2;
                Bundle data = new Bundle();
                data.putLong("length", filelength);
                data.putString("filename", filename);
                msg.setData(data);
                handler.sendMessage(msg);
            }

            InputStream inputStream = conn.getInputStream();

            // Holding the body in memory means a stop or a read error leaves the file on disk as
            // it was.
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[10240];
            // canload is checked before each read, so stopLoad takes effect only after the current
            // read returns.
            while(canload){
                int len = inputStream.read(buffer);
                if (len == -1) {
                    byte[] data = arrayOutputStream.toByteArray();
                    FileOutputStream fileOutputStream = new FileOutputStream(f);
                    fileOutputStream.write(data);
                    fileOutputStream.close();
                    arrayOutputStream.close();
                    inputStream.close();
                    return true;
                }
                arrayOutputStream.write(buffer, 0, len);
                // One code 3 per read, carrying the running total: a 25000-byte body read in full
                // 10240-byte chunks gives progress 10240, 20480, then 25000.
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 3;
                    Bundle data = new Bundle();
                    data.putLong("progress", arrayOutputStream.size());
                    data.putLong("length", filelength);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
            // Reached only after canload was cleared; nothing is written.
            return false;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }

    }

    /**
     * Same steps as the private downloadHttpFile but over HttpsURLConnection; for an http URL the
     * cast throws, which is caught and gives false.
     */
    private boolean downloadHttpSFile(String urlStr, String path, Handler handler) {
        try {
            if (urlStr == null || urlStr.isEmpty())
                return false;
            String[] paths = path.replace("/", "@").split("@");
            String pathtemp = "";
            for (int i = 1; i < (paths.length - 1); i++) {
                pathtemp += "/" + paths[i];
            }
            // 如果目录不存在，则创建目录
            File facedir = new File(pathtemp);
            if (!facedir.exists()) {
                facedir.mkdirs();
            }
            File f = new File(path);
            if (!f.exists()) {
                f.createNewFile();
            }

            URL myURL = new URL(urlStr);
            HttpsURLConnection conn = (HttpsURLConnection) myURL.openConnection();
            conn.connect();
            String filename = "";
            try {
                boolean isok = false;
                Map<String, List<String>> hf = conn.getHeaderFields();
                if (hf != null) {
                    Set<String> key = hf.keySet();
                    if (key != null) {
                        for (Iterator i = key.iterator(); i.hasNext(); ) {
                            String skey = (String) i.next();
                            List<String> values = hf.get(skey);
                            for (Iterator it = values.iterator(); it.hasNext(); ) {
                                String value = (String) it.next();
                                try {
                                    byte[] bytes = value.getBytes("ISO-8859-1");
                                    String sitem = new String(bytes, "GBK");
                                    int location = sitem.indexOf("filename");
                                    if (location >= 0) {
                                        String stemp = sitem.substring(location + "filename".length());
                                        location = stemp.indexOf("=");
                                        stemp = stemp.substring(location + 1);
                                        filename = stemp;
                                        isok = true;
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (isok) {
                                break;
                            }
                        }
                    }
                }
                if (filename == null || "".equals(filename)) {
                    filename = urlStr.substring(urlStr.lastIndexOf("/") + 1);
                }

            } catch (Exception ex) {
                filename = "";
            }

            long filelength = conn.getContentLength();
            if (handler != null) {
                Message msg = new Message();
                msg.what = 2;
                Bundle data = new Bundle();
                data.putLong("length", filelength);
                data.putString("filename", filename);
                msg.setData(data);
                handler.sendMessage(msg);
            }

            InputStream inputStream = conn.getInputStream();

            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[10240];
            while(canload){
                int len = inputStream.read(buffer);
                if (len == -1) {
                    byte[] data = arrayOutputStream.toByteArray();
                    FileOutputStream fileOutputStream = new FileOutputStream(f);
                    fileOutputStream.write(data);
                    fileOutputStream.close();
                    arrayOutputStream.close();
                    inputStream.close();
                    return true;
                }
                arrayOutputStream.write(buffer, 0, len);
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 3;
                    Bundle data = new Bundle();
                    data.putLong("progress", arrayOutputStream.size());
                    data.putLong("length", filelength);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
            return false;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }

    }

    //-------- callback interface
    public interface FileCallBack {
        /**
         * Called once per load; fileUrl and path are the values that were passed to loadNetFile.
         */
        public void fileLoaded(boolean isSuccess, String fileUrl, String path);
    }

    public interface FileProgressCallBack extends FileCallBack {
        /**
         * Called from code 2 at the start of each attempt; length is -1 when the server gives
         * none.
         */
        public void fileLength(String filename, long length);

        /**
         * Argument order is total length first, then the bytes received so far.
         */
        public void fileProgress(long length, long progress);
    }
}
