/*
 * Sends HTTP requests with java.net connections and turns every outcome into a String. Each
 * request method picks HttpsURLConnection when the URL text starts with "https" and
 * HttpURLConnection otherwise. It sets the method, headers and timeouts, writes the body if there
 * is one, reads the status code, then hands the connection to returnData or returnData_http. Those
 * two return the body on 200 and otherwise a fixed JSON text with "code" and "message", and
 * exceptions inside the request blocks become the code-400 text. The request methods differ in
 * verb, Content-Type, caching, timeouts and whether the output stream is closed.
 */
package com.telterio.ccd.helper;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpHelper {
    /**
     * On 200, copies the input stream into memory in 1024-byte chunks and decodes the whole array
     * once as UTF-8. A multi-byte character split across two chunks therefore still decodes, but
     * any charset named in the response headers is ignored. Codes 401, 403, 404, 405, 429, 500 and
     * 503 each return a fixed body carrying that same code.
     */
    public static String returnData(int code, HttpsURLConnection httpConn) {
        try {

            if (200 == code) {
                InputStream ins = httpConn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int len;
                // read returns -1 at end of stream and may fill fewer than 1024 bytes, so only len
                // bytes are copied each time.
                while ((len = ins.read(b)) != -1) {
                    baos.write(b, 0, len);
                }
                String data = new String(baos.toByteArray(), "UTF-8");
                httpConn.disconnect();
                return data;
            } else {
                if (code == 400) {
                    httpConn.disconnect();
                    return "{\"code\":400,\"message\":\"网络错误,请重试!\"}";
                } else if (code == 401) {
                    httpConn.disconnect();
                    return "{\"code\":401,\"message\":\"未登录!\"}";
                } else if (code == 403) {
                    httpConn.disconnect();
                    return "{\"code\":403,\"message\":\"禁止访问!\"}";
                } else if (code == 404) {
                    httpConn.disconnect();
                    return "{\"code\":404,\"message\":\"页面不存在!\"}";
                } else if (code == 405) {
                    httpConn.disconnect();
                    return "{\"code\":405,\"message\":\"请求方法不允许!\"}";
                } else if (code == 429) {
                    httpConn.disconnect();
                    return "{\"code\":429,\"message\":\"超出规定时间内所允许的访问次数!\"}";
                } else if (code == 500) {
                    httpConn.disconnect();
                    return "{\"code\":500,\"message\":\"服务器通用错误!\"}";
                } else if (code == 503) {
                    httpConn.disconnect();
                    return "{\"code\":503,\"message\":\"服务器维护!\"}";
                } else {
                    httpConn.disconnect();
                    return "{\"code\":400,\"message\":\"网络错误,请重试!\"}";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return "{\"code\":400,\"message\":\"网络错误,请重试!\"}";
        }
    }

    /**
     * Applies the same mapping as returnData to a plain HttpURLConnection. The http branches of
     * each request method call this one and the https branches call returnData, so a change to the
     * error texts has to be made in both.
     */
    public static String returnData_http(int code, HttpURLConnection httpConn) {
        try {

            if (200 == code) {
                InputStream ins = httpConn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int len;
                while ((len = ins.read(b)) != -1) {
                    baos.write(b, 0, len);
                }
                String data = new String(baos.toByteArray(), "UTF-8");
                httpConn.disconnect();
                return data;
            } else {
                if (code == 400) {
                    httpConn.disconnect();
                    return "{\"code\":400,\"message\":\"网络错误,请重试!\"}";
                } else if (code == 401) {
                    httpConn.disconnect();
                    return "{\"code\":401,\"message\":\"未登录!\"}";
                } else if (code == 403) {
                    httpConn.disconnect();
                    return "{\"code\":403,\"message\":\"禁止访问!\"}";
                } else if (code == 404) {
                    httpConn.disconnect();
                    return "{\"code\":404,\"message\":\"页面不存在!\"}";
                } else if (code == 405) {
                    httpConn.disconnect();
                    return "{\"code\":405,\"message\":\"请求方法不允许!\"}";
                } else if (code == 429) {
                    httpConn.disconnect();
                    return "{\"code\":429,\"message\":\"超出规定时间内所允许的访问次数!\"}";
                } else if (code == 500) {
                    httpConn.disconnect();
                    return "{\"code\":500,\"message\":\"服务器通用错误!\"}";
                } else if (code == 503) {
                    httpConn.disconnect();
                    return "{\"code\":503,\"message\":\"服务器维护!\"}";
                } else {
                    httpConn.disconnect();
                    return "{\"code\":400,\"message\":\"网络错误,请重试!\"}";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return "{\"code\":400,\"message\":\"网络错误,请重试!\"}";
        }
    }

    /**
     *Post表单请求
     * */
    @SuppressLint("DefaultLocale")
    public static String get_Https_Post(String urladdress,String write_data) {

        // POSTs write_data with no Content-Type header, e.g. form text such as "a=1&b=2". Only a
        // 20 s connect timeout is set, and the read timeout stays at the connection default.
        // Unlike the other request methods, the scheme test is inside the try, so a null
        // urladdress also yields the code-400 text.
        try {
            if (urladdress.startsWith("https")) {
                URL url = new URL(urladdress);
                HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();

                httpConn.setDoOutput(true);
                httpConn.setDoInput(true);
                httpConn.setUseCaches(true);

                httpConn.setRequestMethod("POST");
                httpConn.setConnectTimeout(20 * 1000);

                // getBytes uses the platform default charset, UTF-8 on Android, and Content-Length
                // counts bytes rather than characters: "a=中" has 3 characters but 5 bytes, so the
                // header is "5".
                byte[] data_bytes = write_data.getBytes();
                httpConn.setRequestProperty("Content-Length", "" + data_bytes.length);

                httpConn.setDoOutput(true);
                OutputStream os = httpConn.getOutputStream();
                os.write(data_bytes);
                // getResponseCode blocks until the status line arrives. Connection failures and
                // timeouts throw here and end in the catch.
                int code = httpConn.getResponseCode();

                return returnData(code, httpConn);
            }else {
                URL url = new URL(urladdress);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

                httpConn.setDoOutput(true);
                httpConn.setDoInput(true);
                httpConn.setUseCaches(true);

                httpConn.setRequestMethod("POST");
                httpConn.setConnectTimeout(20 * 1000);

                byte[] data_bytes = write_data.getBytes();
                httpConn.setRequestProperty("Content-Length", "" + data_bytes.length);

                httpConn.setDoOutput(true);
                OutputStream os = httpConn.getOutputStream();
                os.write(data_bytes);
                int code = httpConn.getResponseCode();

                return returnData_http(code, httpConn);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "{\"code\":400,\"message\":\"网络错误,请重试!\"}";
        }
    }

    
    /**
     * Post Json请求
     * */
    @SuppressLint("DefaultLocale")
    public static String get_Https_Post_JSON(String urladdress, String write_data) {
        // The scheme test is outside the try blocks, so a null urladdress throws
        // NullPointerException to the caller instead of returning the code-400 text. The PUT and
        // GET methods behave the same way.
        if (urladdress.startsWith("https")) {
            try {
                URL url = new URL(urladdress);
                HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();

                httpConn.setDoOutput(true);
                httpConn.setDoInput(true);
                httpConn.setUseCaches(true);
                // Marks the body as JSON, and the header value is sent exactly as written.
                httpConn.setRequestProperty("Content-Type", "Application/json");

                httpConn.setRequestMethod("POST");
                // Allows 10 s to connect and 20 s for each read of the response, where
                // get_Https_Post sets only a connect timeout.
                httpConn.setReadTimeout(20 * 1000);
                httpConn.setConnectTimeout(10 * 1000);

                byte[] data_bytes = write_data.getBytes();
                httpConn.setRequestProperty("Content-Length", "" + data_bytes.length);

                httpConn.setDoOutput(true);
                OutputStream os = httpConn.getOutputStream();
                os.write(data_bytes);

                int code = httpConn.getResponseCode();

                return returnData(code, httpConn);
            } catch (Exception ex) {
                ex.printStackTrace();
                return "{\"code\":400,\"message\":\"网络错误,请重试!\"}";
            }
        }else {
            try {
                URL url = new URL(urladdress);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

                httpConn.setDoOutput(true);
                httpConn.setDoInput(true);
                httpConn.setUseCaches(true);
                httpConn.setRequestProperty("Content-Type", "Application/json");

                httpConn.setRequestMethod("POST");
                httpConn.setReadTimeout(20 * 1000);
                httpConn.setConnectTimeout(10 * 1000);

                byte[] data_bytes = write_data.getBytes();
                httpConn.setRequestProperty("Content-Length", "" + data_bytes.length);

                httpConn.setDoOutput(true);
                OutputStream os = httpConn.getOutputStream();
                os.write(data_bytes);

                int code = httpConn.getResponseCode();

                return returnData_http(code, httpConn);
            } catch (Exception ex) {
                ex.printStackTrace();
                return "{\"code\":400,\"message\":\"网络错误,请重试!\"}";
            }
        }
    }

    /**
     * PUTs write_data as JSON with the same 10 s connect and 20 s read timeouts as
     * get_Https_Post_JSON, but leaves caching at the connection default.
     */
    @SuppressLint("DefaultLocale")
    public static String get_Https_Put_JSON(String urladdress, String write_data) {
        if (urladdress.startsWith("https")) {
            try {
                URL url = new URL(urladdress);
                HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();

                httpConn.setDoOutput(true);
                httpConn.setDoInput(true);
                httpConn.setRequestProperty("Content-Type", "Application/json");

                httpConn.setRequestMethod("PUT");
                httpConn.setReadTimeout(20 * 1000);
                httpConn.setConnectTimeout(10 * 1000);

                // data_bytes feeds only the header. The body is encoded again by getBytes with the
                // same default charset, so the two byte counts match.
                byte[] data_bytes = write_data.getBytes();
                httpConn.setRequestProperty("Content-Length", "" + data_bytes.length);

                OutputStream os = httpConn.getOutputStream();

                os.write(write_data.getBytes());
                os.flush();
                // The stream is flushed and closed before the status is read, whereas the POST
                // methods leave it open.
                os.close();
                int code = httpConn.getResponseCode();

                return returnData(code, httpConn);
            } catch (Exception ex) {
                ex.printStackTrace();
                return "{\"code\":400,\"message\":\"网络错误,请重试!\"}";
            }
        }else {
            try {
                URL url = new URL(urladdress);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

                httpConn.setDoOutput(true);
                httpConn.setDoInput(true);
                httpConn.setRequestProperty("Content-Type", "Application/json");

                httpConn.setRequestMethod("PUT");
                httpConn.setReadTimeout(20 * 1000);
                httpConn.setConnectTimeout(10 * 1000);

                byte[] data_bytes = write_data.getBytes();
                httpConn.setRequestProperty("Content-Length", "" + data_bytes.length);

                OutputStream os = httpConn.getOutputStream();

                os.write(write_data.getBytes());
                os.flush();
                os.close();
                int code = httpConn.getResponseCode();

                return returnData_http(code, httpConn);
            } catch (Exception ex) {
                ex.printStackTrace();
                return "{\"code\":400,\"message\":\"网络错误,请重试!\"}";
            }
        }
    }

    /**
     * PUTs write_data with no Content-Type header and 10 s for both connect and read.
     */
    @SuppressLint("DefaultLocale")
    public static String get_Https_Put(String urladdress, String write_data) {
        if (urladdress.startsWith("https")) {
            try {
                URL url = new URL(urladdress);
                HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();

                httpConn.setDoOutput(true);
                httpConn.setDoInput(true);

                // Content-Length and the method are set before getOutputStream, which opens the
                // connection; after that, request properties and the method can no longer be
                // changed.
                httpConn.setRequestProperty("Content-Length", "" + write_data.getBytes().length);

                httpConn.setRequestMethod("PUT");
                httpConn.setReadTimeout(10 * 1000);
                httpConn.setConnectTimeout(10 * 1000);

                OutputStream os = httpConn.getOutputStream();
                os.write(write_data.getBytes());
                os.flush();
                os.close();

                int code = httpConn.getResponseCode();

                return returnData(code, httpConn);
            } catch (Exception ex) {
                ex.printStackTrace();
                return "{\"code\":400,\"message\":\"网络错误,请重试!\"}";
            }
        }else {
            try {
                URL url = new URL(urladdress);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

                httpConn.setDoOutput(true);
                httpConn.setDoInput(true);

                httpConn.setRequestProperty("Content-Length", "" + write_data.getBytes().length);

                httpConn.setRequestMethod("PUT");
                httpConn.setReadTimeout(10 * 1000);
                httpConn.setConnectTimeout(10 * 1000);

                OutputStream os = httpConn.getOutputStream();
                os.write(write_data.getBytes());
                os.flush();
                os.close();

                int code = httpConn.getResponseCode();

                return returnData_http(code, httpConn);
            } catch (Exception ex) {
                ex.printStackTrace();
                return "{\"code\":400,\"message\":\"网络错误,请重试!\"}";
            }
        }
    }

    /**
     * Sends a GET with no body and only a 10 s connect timeout. As in the other methods, the
     * status code from getResponseCode then drives returnData or returnData_http.
     */
    @SuppressLint("DefaultLocale")
    public static String get_Https_Get(String urladdress) {
        if (urladdress.startsWith("https")) {
            try {
                URL url = new URL(urladdress);
                HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();

                httpConn.setRequestMethod("GET");
                httpConn.setConnectTimeout(10 * 1000);

                int code = httpConn.getResponseCode();

                return returnData(code, httpConn);
            } catch (Exception ex) {
                ex.printStackTrace();
                return "{\"code\":400,\"message\":\"网络错误,请重试!\"}";
            }
        }else {
            try {
                URL url = new URL(urladdress);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

                httpConn.setRequestMethod("GET");
                httpConn.setConnectTimeout(10 * 1000);

                int code = httpConn.getResponseCode();

                return returnData_http(code, httpConn);
            } catch (Exception ex) {
                ex.printStackTrace();
                return "{\"code\":400,\"message\":\"网络错误,请重试!\"}";
            }
        }
    }
}
