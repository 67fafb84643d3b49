/*
 * Shows one study video in an embedded JZVideoPlayerStandard player. The intent's type and video
 * id choose a request, which a worker thread runs while a progress dialog is shown. A main-thread
 * Handler then either sets up the player with the video's address or shows the empty view, and
 * dismisses the dialog in both cases. Back presses go to the player first, and destroying the
 * activity releases all videos held by the player library.
 */
package com.telterio.ccd.module.study;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.JZVideoPlayerStandard;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.view.CCDProgressDialog;

import org.json.JSONObject;

public class Activity_Video_Detail_T extends Activity {
    @BindView(R.id.jiecao_Player)
    JZVideoPlayerStandard jiecaoPlayer;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    @BindView(R.id.back_btn)
    ImageView backBtn;


    private final int UPLOAD_SHOW_TOAST = 1;
    private final int UPLOAD_DATA_FAIL = 2;
    private final int UPLOAD_DATA_SUCCESS = 3;
    Context context = null;

    String type = "1";//1 第二科 2第三科
    String videoId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        // 去掉标题，隐藏状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features are requested before this call, as required, and binding follows so init
        // can use the views.
        setContentView(R.layout.activity_video_detail_t);
        ButterKnife.bind(this);
        init();
    }

    /**
     * The launching intent must carry extras. A missing "type" makes type null, and the exception
     * inside the worker's try block then ends in the failure message. The back listener is
     * installed before the fetch starts.
     */
    public void init() {
        type = getIntent().getExtras().getString("type");
        videoId = getIntent().getExtras().getString("videoId");


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getVideo();
    }

    @Override
    public void onBackPressed() {
        // When the player library reports that it handled the press, the activity stays open.
        // Otherwise the normal back action finishes it.
        if (JZVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Runs on the main thread: it creates and shows a new dialog and hides the empty view before
     * the worker starts, so only the loading state is visible while the request runs.
     */
    public void getVideo() {
        loadingDialog = new CCDProgressDialog(context);
        loadingDialog.show();
        emptyView.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = "";
                    // Example: type "1" calls http_getVideoSubjectTwo(videoId). Only a CheckData
                    // result of 0 stores "subject" and posts success; every other path, thrown
                    // exceptions included, posts failure.
                    if (type.equals("1")) {
                        result = NetDataLayer.http_getVideoSubjectTwo(videoId);
                    } else if (type.equals("2")) {
                        result = NetDataLayer.http_getVideoSubjectThree(videoId);
                    }

                    JSONObject dataJO = new JSONObject(result);
                    if (CheckData.checkData(context, dataJO) == 0) {
                        // Assigned before the message is posted, so the handler on the main thread
                        // reads this value.
                        videoInfo = dataJO.optJSONObject("subject");

                        handler.sendEmptyMessage(UPLOAD_DATA_SUCCESS);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(UPLOAD_DATA_FAIL);
            }
        }).start();
    }

    String toastStr = "";
    JSONObject videoInfo = null;

    /**
     * Built on the main thread during construction, so its cases run where views may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_DATA_SUCCESS:
                    emptyView.setVisibility(View.GONE);
                    jiecaoPlayer.setVisibility(View.VISIBLE);

                    // Building the address and calling setUp share one try block, so a failure
                    // there is only printed, and the dialog is still dismissed below.
                    try {
                        String videoUrl = ApplicationApp.imgIpAdd + "/" + videoInfo.optString("video");
                        // Backslashes become slashes across the whole string; for example, a path
                        // v\a.mp4 yields imgIpAdd + "/v/a.mp4".
                        videoUrl=videoUrl.replace("\\","/");
                        Log.e("tag","videoUrl="+videoUrl);
                        // SCREEN_WINDOW_NORMAL keeps the player inline with an empty title. setUp
                        // only prepares the source, and nothing here starts playback.
                        jiecaoPlayer.setUp(videoUrl,JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    break;

                case UPLOAD_DATA_FAIL:
                    try {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    jiecaoPlayer.setVisibility(View.GONE);
                    break;

                case UPLOAD_SHOW_TOAST:
                    try {
                        Toast toast = Toast.makeText(context, toastStr, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    CCDProgressDialog loadingDialog;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from releasing the videos is ignored, so super.onDestroy is always
            // reached.
            JZVideoPlayerStandard.releaseAllVideos();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

}
