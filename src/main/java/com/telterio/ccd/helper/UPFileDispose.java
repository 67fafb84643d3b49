/*
 * Manages one image upload slot on screen, built from an image view, a mask overlay, a delete
 * button and a progress label. Clicking the image either launches a picker (a gallery selector or
 * one of the OCR capture screens, chosen by openType), previews the current image, or retries a
 * failed upload, depending on upLoadType. Callers pass the chosen file to setImagePath, which
 * shows a dimmed preview and starts UPLoadRunnable on a new thread. That thread posts progress,
 * success and failure messages to the handler, which updates the views and upLoadType on the
 * handler's thread. upLoadType, imgPath, upImgUrl and upLoadProgress are shared between the UI
 * code and the upload thread.
 */
package com.telterio.ccd.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.ui.BaiDuOCR;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.elbefen.mynciclib.filechoose.ImgPreview;
import com.elbefen.mynciclib.helper.BitmapDispose;
import com.elbefen.mynciclib.helper.FileDispose;
import com.elbefen.mynciclib.helper.ImageLoader;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class UPFileDispose {
    /**
     * Open modes read by the image click: OPEN_DEFAULT starts the gallery selector, and each of
     * the others starts one OCR capture screen.
     */
    public final static int OPEN_DEFAULT=0;
    public final static int OPEN_IDCARD_ON=1;
    public final static int OPEN_IDCARD_BACK=2;
    public final static int OPEN_BANK_ON=3;
    public final static int OPEN_BUSINESS=4;


    public  ImageView user_auth_img;
    public  ImageView user_auth_img_mb;
    public  ImageView user_auth_delete_img;
    public  TextView uploadimg_progress_tv;
    public Activity activity;
    /**
     * Message codes for the handler; the worker thread sends these instead of touching views
     * itself.
     */
    private final int HANDLER_SHOW_TOAST = 1;
    private final int HANDLER_UPLOAD_PROGRESS = 2;
    private final int HANDLER_UPLOAD_FAIL = 3;
    private final int HANDLER_UPLOAD_SUCCESS=4;
    /**
     * Set just before HANDLER_SHOW_TOAST is sent; the handler reads it when that message is
     * processed.
     */
    public   String toastStr = "";
    /**
     * Milliseconds timestamp taken each time the image click launches a picker.
     */
    public long operTime=0;
    /**
     * Local file path or http URL of the current image; the upload thread may replace it with a
     * downscaled cache copy.
     */
    String imgPath = "";
    /**
     * Server path returned by a successful upload; cleared at the start of every upload run and on
     * delete.
     */
    public String upImgUrl = "";
    /**
     * Set to 1 by the upload thread, to 2 or 3 by the handler, to 0 by delete or stop(), and to 2
     * by initData for an existing remote image.
     */
    public int upLoadType = 0;//  0-默认图、1-正在上传中、2-上传成功,  3-上传失败，可以点图片重新上传，
    public int openType= OPEN_DEFAULT;
    /**
     * Written by the upload thread's progress callback and read by the handler when it formats the
     * percent text.
     */
    int upLoadProgress = 0;
    Handler handler;


    TextView prompt_tv;
    String promptStr;
    /**
     * Starts with the delete button hidden, a transparent mask and no progress text. It registers
     * the click listeners and then creates the handler, which uses the looper of the constructing
     * thread.
     */
    public UPFileDispose(Activity activity, ImageView user_auth_img, ImageView user_auth_img_mb,
                         ImageView user_auth_delete_img,TextView uploadimg_progress_tv) {
        this.activity = activity;
        this.user_auth_img=user_auth_img;
        this.user_auth_img_mb=user_auth_img_mb;
        this.user_auth_delete_img=user_auth_delete_img;
        this.uploadimg_progress_tv=uploadimg_progress_tv;

        user_auth_delete_img.setVisibility(View.INVISIBLE);
        // Fully transparent ARGB color; setImagePath switches the mask to "#99000000", a
        // translucent black, while an upload is shown.
        user_auth_img_mb.setBackgroundColor(Color.parseColor("#00000000"));
        uploadimg_progress_tv.setVisibility(View.GONE);
        addListener();
        handler = new Handler() {
            @Override
            @SuppressLint("InflateParams")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_SHOW_TOAST:
                        Toast.makeText(UPFileDispose.this.activity,toastStr, Toast.LENGTH_SHORT).show();
                        break;
                    case HANDLER_UPLOAD_PROGRESS:
                        uploadimg_progress_tv.setText(upLoadProgress + "%");
                        break;

                    // The progress label is hidden and the mask cleared only on success; on
                    // failure both stay so the label can show the retry hint.
                    case HANDLER_UPLOAD_SUCCESS:
                        user_auth_img_mb.setBackgroundColor(Color.parseColor("#00000000"));
                        uploadimg_progress_tv.setVisibility(View.GONE);
                        upLoadType=2;
                        break;

                    // The failure toast goes through a second message instead of calling Toast
                    // directly. upLoadType 3 makes the next image click call startUPLoad.
                    case HANDLER_UPLOAD_FAIL:
                        toastStr="上传失败，点击重试!";
                        handler.sendEmptyMessage(HANDLER_SHOW_TOAST);
                        uploadimg_progress_tv.setText("上传失败，点击重试!");
                        upLoadType=3;
                        break;
                    default:
                        break;

                }
            }
        };
    }

    public void addListener(){
        user_auth_delete_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the button with id dialogcancel resets the slot; every button press
                // dismisses the dialog.
                BaseDialog dialog=new BaseDialog(UPFileDispose.this.activity, "base",
                        ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
                    @Override
                    public void OnClick(Dialog dialog, View view, String editTextStr) {
                        if(view.getId()==R.id.dialogcancel) {
                            // stop() only sets a flag, so the upload call keeps running, but its
                            // progress and its result are ignored afterwards.
                            if(upLoadRunnable!=null) {
                                upLoadRunnable.stop();
                            }
                            if(prompt_tv!=null) {
                                prompt_tv.setVisibility(View.GONE);
                            }
                            upLoadType=0;
                            imgPath="";
                            upImgUrl="";
                            user_auth_img.setImageBitmap(null);
                            user_auth_delete_img.setVisibility(View.INVISIBLE);
                            user_auth_img_mb.setBackgroundColor(Color.parseColor("#00000000"));
                            uploadimg_progress_tv.setVisibility(View.GONE);
                            // The listener is told about the removal with an empty string.
                            if(delteImageInterface!=null){
                                delteImageInterface.delteItem("");
                            }
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setTitleText("提示");
                dialog.dialogtitle.setTextColor(activity.getResources().getColor(R.color.app_color));
                dialog.setContentText("确定要删除该图片吗?");
                dialog.setButtonText("取消","确定");
                dialog.show();
            }
        });

        user_auth_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 0 opens a picker, states 1 and 2 preview the image, and state 3 retries
                // the upload. For example, after a failed upload, a click calls startUPLoad again
                // with the same imgPath.
                if(upLoadType==0){
                    operTime=System.currentTimeMillis();
                    if(openType==OPEN_DEFAULT) {
                        ImageSelectorActivity.start(activity, 1);
                    }else if(openType==OPEN_IDCARD_ON){
                        BaiDuOCR.startIDCardOnRec(activity);
                    }else if(openType==OPEN_IDCARD_BACK){
                        BaiDuOCR.startIDCardBackRec(activity);
                    }
                    else if(openType==OPEN_BANK_ON){
                        BaiDuOCR.startBankCardRec(activity);
                    }
                    else if(openType==OPEN_BUSINESS){
                        BaiDuOCR.startBuissnessCardRec(activity);
                    }
                }else if(upLoadType==1||upLoadType==2){
                    // Remote images go through viewImage, which strips a "_256" suffix so the
                    // preview shows the full-size file. Local files go to ImgPreview unchanged.
                    if(imgPath.startsWith("http")){
                        viewImage(imgPath);
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(activity, ImgPreview.class);
                        intent.putExtra("pos",0);
                        ArrayList<String> imgPathArray = new ArrayList<>();
                        imgPathArray.add(imgPath);
                        intent.putExtra("imgPath", imgPathArray);
                        intent.putExtra("savePath", ApplicationApp.savePath);
                        intent.putExtra("dialogStyle", ApplicationApp.DIALOG_STYLE);
                        activity.startActivity(intent);
                    }
                }else if(upLoadType==3){
                    startUPLoad();
                }
            }
        });

    }

    /**
     * Stores the label so that setImagePath, initData and delete can show or hide it with the
     * image.
     */
    public void setPrompt(TextView prompt_tv,String promptStr){
        this.prompt_tv=prompt_tv;
        this.promptStr=promptStr;
        prompt_tv.setText(promptStr);
    }


    public void setOpenType(int openT){
        openType=openT;
    }

    /**
     * Splits at the last dot. For example, "a/b_256.jpg" becomes prefix "a/b" and suffix ".jpg",
     * and the URL becomes "a/b.jpg". If there is no dot after index 0, both parts stay empty and
     * no preview opens.
     */
    public void viewImage(String imgUrl){
        try {
            String prefix = "";
            String suffix = "";
            if (imgUrl.lastIndexOf(".") > 0) {
                suffix = imgUrl.substring(imgUrl.lastIndexOf("."), imgUrl.length());
                prefix = imgUrl.substring(0, imgUrl.lastIndexOf("."));
            }

            if (prefix.endsWith("_256")) {
                prefix = prefix.substring(0, prefix.length() - 4);
                imgUrl = prefix+suffix;
            }
            if (prefix.length() > 0 && suffix.length() > 0) {
                Intent intent = new Intent();
                intent.setClass(activity, ImgPreview.class);
                intent.putExtra("pos",0);
                ArrayList<String> imgPathArray = new ArrayList<>();
                imgPathArray.add(imgUrl);
                intent.putExtra("imgPath", imgPathArray);
                intent.putExtra("savePath",  ApplicationApp.savePath);
                intent.putExtra("dialogStyle", ApplicationApp.DIALOG_STYLE);
                activity.startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restores an already uploaded image. Only strings starting with "http" are handled; anything
     * else leaves the slot untouched. The view loads the given URL, while upImgUrl and imgPath
     * keep the version without "_256".
     */
    public void initData(String url){
        if(url.startsWith("http")) {
            user_auth_delete_img.setVisibility(View.VISIBLE);
            user_auth_img_mb.setBackgroundColor(Color.parseColor("#00000000"));
            uploadimg_progress_tv.setVisibility(View.GONE);
            upLoadType = 2;
            upImgUrl = delete_256img(url);
            imgPath=delete_256img(url);
            ImageLoader.setImageView(url, user_auth_img, ApplicationApp.savePath);
            if(prompt_tv!=null) {
                prompt_tv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same suffix stripping as viewImage, but it returns the string. An input without "_256"
     * before its extension, or without a dot, comes back unchanged.
     */
    public static String delete_256img(String imgUrl){
        try {
            String prefix = "";
            String suffix = "";
            if (imgUrl.lastIndexOf(".") > 0) {
                suffix = imgUrl.substring(imgUrl.lastIndexOf("."), imgUrl.length());
                prefix = imgUrl.substring(0, imgUrl.lastIndexOf("."));
            }

            if (prefix.endsWith("_256")) {
                prefix = prefix.substring(0, prefix.length() - 4);
                imgUrl = prefix+suffix;
            }
            return imgUrl;
        }catch (Exception e){
            e.printStackTrace();
        }
        return imgUrl;
    }


   public void setImagePath(String path) {

        // In the OCR modes the file is copied to a new timestamped cache file and imgPath points
        // to the copy. In the default mode the given path is used directly.
        if(openType!=OPEN_DEFAULT){
            File fromFile=new File(path);
            imgPath=ApplicationApp.savePath + "/img/imgcache/" + System.currentTimeMillis() + ".jpg";
            File toFile=new File(imgPath);
            FileDispose.copyFile(fromFile,toFile,true);

        }else {
            this.imgPath = path;
        }
        // The preview is decoded from the passed path at width 1024, independent of the copy, and
        // the dimmed mask marks the upload as in progress.
        user_auth_img.setImageBitmap(BitmapDispose.getBitmapWithWidth_qdd(path, 1024));
        user_auth_img_mb.setBackgroundColor(Color.parseColor("#99000000"));
        uploadimg_progress_tv.setVisibility(View.VISIBLE);
        user_auth_delete_img.setVisibility(View.VISIBLE);
        if(prompt_tv!=null) {
            prompt_tv.setVisibility(View.VISIBLE);
        }
       startUPLoad();
    }

    /**
     * Stops any previous runnable so its late callbacks are dropped, then creates a fresh runnable
     * and thread for each call.
     */
    public void startUPLoad(){
        uploadimg_progress_tv.setText("正在上传中");
        if(upLoadRunnable!=null){
            upLoadRunnable.stop();
        }
        upLoadRunnable = new UPLoadRunnable();
        new Thread(upLoadRunnable).start();

    }
    UPLoadRunnable upLoadRunnable;
    public class UPLoadRunnable implements Runnable {
        /**
         * Plain field written by stop() on the UI side and read on the worker thread.
         */
        boolean isStop = false;

        public void stop() {
            isStop = true;
            upLoadType=0;
        }

        @Override
        public void run() {
            try {
                upLoadType=1;
                upImgUrl = "";
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the image dimensions. For example, a 4000-pixel-wide file is rescaled
                // to width 2048, saved as JPEG quality 85 in a new cache file, and imgPath is
                // repointed to it, so a retry uploads the smaller file.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgPath, options);
                if (options.outWidth > 2048) {
                    Bitmap b=BitmapDispose.getBitmapWithWidth_qdd(imgPath,2048);
                    imgPath=ApplicationApp.savePath + "/img/imgcache/" + System.currentTimeMillis() + ".jpg";
                    BitmapDispose.saveBitmap_JPEG(imgPath, b, 85);
                    b.recycle();
                }

                // Blocks until the upload returns its response text, reporting percent progress
                // through the callback.
                String result = NetDataLayer.upload_file_img(activity, imgPath, new NetDataLayer.Upload_Progress() {
                    @Override
                    public void Progress(int progress) {
                        if (isStop) {
                            return;
                        }
                        upLoadProgress = progress;
                        handler.sendEmptyMessage(HANDLER_UPLOAD_PROGRESS);

                    }
                });
                // A stopped run returns here without sending any message, so a deleted slot shows
                // no failure.
                if (isStop) {
                    return;
                }
              JSONObject resultJO= new JSONObject(result);
              // A check result of 0 is treated as success and data.path is taken as the server
              // URL. A non-zero result, a JSON parse error or any other exception falls through to
              // the failure message.
              if(CheckData.checkData(activity,resultJO)==0){
                  upImgUrl=resultJO.optJSONObject("data").optString("path");
                  Log.e("tag", "upImgUrl=" + upImgUrl);
                  handler.sendEmptyMessage(HANDLER_UPLOAD_SUCCESS);
                  return;
              }


            } catch (Exception e) {
                e.printStackTrace();
            }

            handler.sendEmptyMessage(HANDLER_UPLOAD_FAIL);

        }
    }
    /**
     * Optional callback; the delete dialog calls it after clearing the slot.
     */
    DelteImageInterface delteImageInterface;
    public void setDeleteImgInterface(DelteImageInterface delteImageInterface){
        this.delteImageInterface=delteImageInterface;
    }
    public interface DelteImageInterface{
        void delteItem(String item);
    }
}
