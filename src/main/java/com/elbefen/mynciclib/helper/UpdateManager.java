/*
 * Shows an update prompt as soon as an UpdateManager is constructed. Confirming the prompt opens a
 * progress dialog and starts a worker thread that streams the APK at apkUrl into update.apk in the
 * app cache directory, then hands that file to the system installer. The worker never touches
 * views: it writes progress and toastStr into fields and posts message codes to mHandler, which
 * updates the dialog, shows toasts or calls installApk on the handler's thread. The xuchuan flag
 * picks one of the two download runnables, and interceptFlag, set by the cancel button, ends
 * either read loop.
 */
package com.elbefen.mynciclib.helper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.elbefen.mynciclib.R;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 自动更新管理类
 */

public class UpdateManager {
    /**
     * Message codes from the worker: DOWN_UPDATE redraws the bar from progress, and DOWN_OVER
     * starts installation.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private final int HANDLER_SHOW_TOAST = 23;
    private String apkUrl = "";
    private String saveFileName="";
    private Thread downLoadThread;
    private int progress;
    private Context mContext;
    private BaseDialog downloadDialog;
    private BaseDialog dialog;
    private int dialogstyle = 0;
    /**
     * Set on the main thread by the cancel button and tested by the read loops only after each
     * chunk, so a cancel takes effect at the next check, not mid-read.
     */
    private boolean interceptFlag = false;
    /**
     * The worker writes this text just before posting HANDLER_SHOW_TOAST, and the handler reads it
     * when the message is handled.
     */
    String toastStr = "";
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread constructing
     * UpdateManager; the dialogs and toasts it drives need that to be the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // Reads progress when the message is handled, so it may show a later value
                    // than when the message was posted.
                    downloadDialog.setProgressValue(progress);
                    break;
                case DOWN_OVER:
                    installApk();
                    break;

                case HANDLER_SHOW_TOAST:
                    try {
                        Toast.makeText(mContext, toastStr, Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        //这里只要更新时活动销毁了，就会报错。反正已经销毁了，我们也不需要toast了。
                    }
                    break;

            }
        }

        ;
    };
    private boolean isStop = false;

    /**
     * Setting isStop first makes disposeUpdate and showDownloadDialog return without building
     * dialogs; dismiss failures on an already-gone window are ignored. interceptFlag is not
     * touched, so a download already running continues.
     */
    public void stopDialog(){
        isStop = true;
        try {
            if (dialog != null){
                dialog.dismiss();
            }
        }catch (Exception e){}
        try {
            if (downloadDialog != null){
                downloadDialog.dismiss();
            }
        }catch (Exception e){}

    }

    /**
     * Shows the prompt at once, with dialog style 0 and the plain download runnable.
     */
    public UpdateManager(Context context, String apkUrl, String notificationContent) {
        this.apkUrl = apkUrl;
        this.mContext = context;
        // Every download writes to this same cache path, which installApk later opens.
        saveFileName = mContext.getCacheDir().getPath() + "/update.apk";
        disposeUpdate(notificationContent);
    }

    private boolean xuchuan = false;
    /**
     * Same as the three-argument constructor, but lets the caller pick the BaseDialog style and,
     * with xuchuan true, the runnable that sends a Range header and retries.
     */
    public UpdateManager(Context context, String apkUrl, String notificationContent, int dialogstyle, boolean xuchuan) {
        this.apkUrl = apkUrl;
        this.mContext = context;
        this.xuchuan = xuchuan;
        this.dialogstyle = dialogstyle;
        saveFileName = mContext.getCacheDir().getPath() + "/update.apk";
        disposeUpdate(notificationContent);
    }

    private void disposeUpdate(String notificationContent){
        try{
            if (isStop) return;

            dialog = new BaseDialog(mContext, "base", dialogstyle, new BaseDialogListener() {
                @Override
                public void OnClick(Dialog Dialog, View view, String editTextStr) {
                    // The prompt is cancelled before the id check, so any button closes it; only
                    // dialogsure goes on to the download.
                    dialog.cancel();
                    if (view.getId() == R.id.dialogsure) {
                        try {
                            showDownloadDialog();
                        }catch (Exception e){ e.printStackTrace(); }
                    } else if (view.getId() == R.id.dialogcancel) { }
                }
            });
            dialog.setTitleText("软件更新");
            dialog.setContentText(notificationContent);
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 显示下载对话框
     */
    private void showDownloadDialog() {
        try{
        if (isStop) {
            return;
        }

        downloadDialog = new BaseDialog(mContext, "progressbar", dialogstyle, new BaseDialogListener() {
            @Override
            public void OnClick(Dialog Dialog, View view, String editTextStr) {
                // Either button closes the progress dialog, but only the cancel button sets
                // interceptFlag; the background-download button leaves the thread running, so
                // DOWN_OVER still installs.
                downloadDialog.cancel();
                if (view.getId() == R.id.dialogsure) {

                } else if (view.getId() == R.id.dialogcancel) {
                    interceptFlag = true;
                }
            }
        });
        downloadDialog.setTitleText("软件更新");
        downloadDialog.setButtonText("后台下载", "取消");
        // With outside touches ignored, the two buttons are the only way to close the dialog.
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
        // 下载文件
        downloadApk();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        // A new Thread is made per call, but each runnable is a single field instance, so the
        // xuchuan runnable's count persists between runs.
        if (!xuchuan)
            downLoadThread = new Thread(mdownApkRunnable);
        else
            downLoadThread = new Thread(xuchuandownApkRunnable);
        downLoadThread.start();
    }

    /**
     * 安装apk
     */
    private void installApk() {
        try {
            // The user may already have closed the dialog, so cancelling it is guarded.
            downloadDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
        File apkfile = new File(saveFileName);
        // Returns without any message if the file is absent, as when the download never created
        // it.
        if (!apkfile.exists()){ return; }
        // Runs chmod 644 so the file in the app's private cache can be read by other processes;
        // the process is started but not waited on.
        String[] command = { "chmod", "644", saveFileName };
        ProcessBuilder builder = new ProcessBuilder(command);
        try {
            builder.start();
        } catch (IOException e) {e.printStackTrace();}

        Intent i = new Intent(Intent.ACTION_VIEW);
        // From Android 7 a file URI may not leave the app: the installer gets a content URI from
        // the app's FileProvider, with read permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        } else {
            // getUriForFile throws unless a FileProvider with this authority (package name plus
            // ".fileProvider") is declared; the catch below would then swallow it and nothing is
            // installed.
            i.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", apkfile), "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        mContext.startActivity(i);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receives the Content-Length of the latest response and serves as the denominator for
     * progress.
     */
    private int startPosition = 0;
    // 带 Range 请求头的下载，出错时重试
    private Runnable xuchuandownApkRunnable = new Runnable() {
        // Byte offset for the Range header, advanced by each read; as a runnable field it outlives
        // one attempt, and the retry path resets it to 0.
        int count = 0;
        @Override
        public void run() {
            int errorCount = 0;
            FileOutputStream fos = null;
            File apkFile = new File(saveFileName);
            boolean download = true;
            try {
                // This first open only tests that the file can be created; on failure no request
                // is made and the loop is skipped.
                fos = new FileOutputStream(apkFile);
            } catch (Exception e) {
                e.printStackTrace();
                download = false;
                toastStr = "更新异常，请您重新下载！";
                mHandler.sendEmptyMessage(HANDLER_SHOW_TOAST);
            }

            while (download) {
                try {
                    // Each attempt reopens the stream, truncating the file, so every attempt
                    // rewrites it from the start.
                    fos = new FileOutputStream(apkFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    toastStr = "更新异常，请您重新下载！";
                    mHandler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                    break;
                }
                try {
                    URL url = new URL(apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // With count 0 this asks for the whole file, as "bytes=0-".
                    conn.setRequestProperty("Range", "bytes="+count+"-");
                    conn.connect();
                    int length = conn.getContentLength();
                    startPosition = length;
                    InputStream is = conn.getInputStream();
                    byte[] buf = new byte[1024];
                    int numread;
                    do {
                        // Example: count 512000 of startPosition 1024000 gives 50. It is computed
                        // before the read, so the bar trails by one chunk.
                        progress = (int) (((float) count/ (float) startPosition) * 100);
                        mHandler.sendEmptyMessage(DOWN_UPDATE);

                        numread = is.read(buf);
                        // At end of stream read returns -1, so count drops by one just before the
                        // break.
                        count += numread;
                        if (numread <= 0) {
                            mHandler.sendEmptyMessage(DOWN_OVER);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!interceptFlag);

                    fos.close();
                    is.close();
                    // Clearing download together with the break after the try ends the loop after
                    // one pass that did not throw, finished or cancelled.
                    download = false;

                } catch (Exception e) {
                    //发生异常时，自动重新下载，最多15次，每次等待2秒。
                    if(fos !=null){
                        try {
                            fos.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    if(errorCount<15){
                        errorCount++;
                        // Resetting count makes the next attempt send "bytes=0-", matching the
                        // truncated file.
                        count = 0;
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                        continue;
                    }
                    // Reached only after the 15th retry has also failed; control then falls to the
                    // break and the thread ends.
                    toastStr = "更新异常，请您重新下载！";
                    mHandler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                }
                // Only the continue in the retry path skips this and starts another attempt.
                break;
            }
        }
    };

    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(apkUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // Example for the progress below: 300 KB read of a 1200 KB length gives 25.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                File ApkFile = new File(saveFileName);
                FileOutputStream fos = new FileOutputStream(ApkFile);

                int count = 0;
                byte[] buf = new byte[1024];

                do {
                    int numread = is.read(buf);
                    count += numread;
                    // Computed from count after it was updated, so the last update before
                    // DOWN_OVER includes the -1 from the final read.
                    progress = (int) (((float) count / length) * 100);

                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    if (numread <= 0) {

                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);

                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                // Failures are only printed: no toast is posted and DOWN_OVER is never sent, so
                // the progress dialog stays open.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
}
