/*
 * Uploads one file as a multipart POST on an AsyncTask while a progress dialog shows the
 * percentage sent. All UI work goes through the handler field: onPreExecute posts UP_PROGRESS to
 * build and show the dialog, the background upload posts UP_STATUS, plus UP_ERROR on failure, to
 * hand the outcome to the HttpSendFIleInterface, and onPostExecute posts UP_CLOSE_DIALOG. An
 * upload counts as a success only when the server answers with JSON whose "state" is "SUCCESS";
 * the dialog's cancel button aborts the POST, which ends in the failure path.
 */
package com.elbefen.mynciclib.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elbefen.mynciclib.R;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpSendFileProgressDialog extends
        AsyncTask<String, Integer, String> {
    private Context context;
    private String filePath = "";
    BaseDialog downloadDialog;
    private Dialog uploadDialog;
    /**
     * Length of the whole multipart body, set before the POST runs so the progress listener can
     * turn bytes sent into a percentage.
     */
    private long totalSize;
    int dialogStyle = -1;
    HttpSendFIleInterface sendFileInterface = null;

    // 消息处理常量
    private final int UP_UPDATE = 1;
    private final int UP_OVER = 2;
    private final int UP_ABORT = 3;
    private final int UP_ERROR = 4;
    private final int UP_PROGRESS = 5;
    private final int UP_CLOSE_DIALOG = 6;
    private final int UP_STATUS = 7;
    private String upfileurl = "";
    /**
     * Kept in a field so the cancel button, on the UI thread, can abort the request that
     * doInBackground is running.
     */
    private HttpPost httpPost = null;
    /**
     * After the task this holds the re-serialized JSON reply, the raw reply text if it was not
     * JSON, or the empty string if no reply was read.
     */
    public String serverResponse = "";

    public HttpSendFileProgressDialog(Context context, String filePath, int dialogStyle, String upfileurl, HttpSendFIleInterface sendFileInterface) {
        this.context = context;
        this.filePath = filePath;
        this.dialogStyle = dialogStyle;
        this.upfileurl = upfileurl;
        this.sendFileInterface = sendFileInterface;
    }

    /**
     * Controls only whether the dialog is shown; it is still built and still receives progress
     * values.
     */
    public boolean isShowProgress = true;

    public void setIsShowProgress(boolean isShow) {
        this.isShowProgress = isShow;
    }

    // 显示进度对话框
    @Override
    protected void onPreExecute() {
        // The dialog is built when this message is handled, after onPreExecute returns, so the
        // first progress updates may find downloadDialog still null.
        handler.sendEmptyMessageDelayed(UP_PROGRESS, 0);
    }

    // 开始异步, 文件上传
    @Override
    protected String doInBackground(String... arg0) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpContext httpContext = new BasicHttpContext();

        httpPost = new HttpPost(upfileurl);

        try {
            HttpSendFile multipartContent = new HttpSendFile(
                    HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), new HttpSendFile.ProgressListener() {

                @Override
                public void transferred(long num) {
                    // num is the bytes written so far; 512 of a 2048-byte body gives (512 / 2048)
                    // * 100 = 25.
                    publishProgress((int) ((num / (float) totalSize) * 100));
                }
            });

            // We use FileBody to transfer the file
            File file = new File(filePath);
            Log.e("filename", "filename="+file.getName());
            FileBody fileb = new FileBody(file);
            multipartContent.addPart("upfile", fileb);
            // The local file name goes as a separate field, URL-encoded in UTF-8, next to the file
            // part "upfile".
            multipartContent.addPart("mobile_file_post_name", new StringBody(URLEncoder.encode(file.getName(), "UTF-8")));
            totalSize = multipartContent.getContentLength();

            httpPost.setEntity(multipartContent);
            // We execute the POST operation
            Thread.sleep(300);
            HttpResponse response = httpClient.execute(httpPost, httpContext);
            // Get the response from the server
            serverResponse = EntityUtils.toString(response.getEntity());
            // A reply that is not JSON, or that lacks "state", throws here and reaches the failure
            // block with serverResponse still holding the raw text; a parsed reply is replaced by
            // its re-serialized form.
            JSONObject jObject = new JSONObject(serverResponse);
            serverResponse = jObject.toString();
            Log.e("mams", "serverResponse="+serverResponse);

            if (jObject.getString("state").equals("SUCCESS")) {
                Message msg = new Message();
                msg.what = UP_STATUS;
                Bundle b = new Bundle();
                b.putBoolean("issuccess", true);
                b.putString("result", serverResponse);
                b.putString("filename", file.getName());
                b.putString("filepath", filePath);
                msg.setData(b);
                handler.sendMessage(msg);
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        {
            // Failure path for every case that did not return above, an aborted POST included:
            // reports false with an empty filename, then posts UP_ERROR for the failure toast.
            Message msg = new Message();
            msg.what = UP_STATUS;
            Bundle b = new Bundle();
            b.putBoolean("issuccess", false);
            b.putString("result", serverResponse);
            b.putString("filename", "");
            b.putString("filepath", filePath);
            msg.setData(b);
            handler.sendMessage(msg);
            handler.sendEmptyMessageDelayed(UP_ERROR, 0);
            return serverResponse;
        }
    }

    // 更新UI
    @Override
    protected void onProgressUpdate(final Integer... values) {
        // Null until the posted UP_PROGRESS message has built the dialog.
        if (downloadDialog != null) {
            downloadDialog.setProgressValue(values[0]);
        }
    }

    // 完成上传进度
    @Override
    protected void onPostExecute(String result) {
        try {
            System.out.println("result: " + result);
            // Closes the dialog after both success and failure.
            handler.sendEmptyMessageDelayed(UP_CLOSE_DIALOG, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 任务取消
    @Override
    protected void onCancelled() {
        System.out.println("cancle");
    }

    /**
     * a private Handler object for updating the UI
     */
    private Handler handler = new Handler() {
        // The handler is created along with the object on the constructing thread's Looper, so the
        // task must be built on a thread that has one; every case here runs on that thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UP_UPDATE:
                    break; // End case UP_UPDATE
                case UP_OVER:
                    // 关闭对话框，然后提示上传完成
                    try {
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        Toast.makeText(context, "上传完成!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UP_ABORT:
                    // 关闭对话框
                    try {
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UP_ERROR:
                    Toast.makeText(context, "上传失败!", Toast.LENGTH_SHORT).show();
                    break;
                case UP_PROGRESS:
                    try {
                        downloadDialog = new BaseDialog(context, "progressbar", dialogStyle,
                                new BaseDialogListener() {
                                    @Override
                                    public void OnClick(Dialog d, View view, String text) {
                                        // Any button closes the dialog; only the cancel button
                                        // also aborts the POST, which makes execute throw in
                                        // doInBackground and so also reports a failure.
                                        d.dismiss();
                                        int id = view.getId();
                                        if (id == R.id.dialogcancel) {
                                            //abort upload
                                            try {
                                                if (httpPost != null) {
                                                    httpPost.abort();
                                                }
                                                handler.sendEmptyMessageDelayed(UP_ABORT, 0);
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }
                                        }
                                    }
                                }
                        );
                        downloadDialog.setCancelable(false);
                        File file = new File(filePath);
                        downloadDialog.setTitleText("正在上传");
                        downloadDialog.setContentText(file.getName());
                        downloadDialog.setButtonText("", "取消");
                        if (isShowProgress)
                            downloadDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UP_CLOSE_DIALOG:
                    try {
                        // Throws, and the exception is caught, when UP_PROGRESS could not build
                        // the dialog.
                        downloadDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UP_STATUS:
                    Bundle b = msg.getData();
                    if (sendFileInterface != null) {
                        // On success result is the re-serialized JSON and filename is the local
                        // file's name; on failure filename is empty.
                        sendFileInterface.sendFile(b.getBoolean("issuccess"), b.getString("result"), b.getString("filename"), b.getString("filepath"));
                    }
                    break;
            }
        } // End handleMessage(Message msg)
    };

    public interface HttpSendFIleInterface {
        public void sendFile(boolean isSuccess, String result, String filename, String filepath);
    }
}
