/*
 * Shows one study video full screen. It reads a type and a video id from the launching intent,
 * fetches the video record on a worker thread, and passes the outcome to a main-thread Handler as
 * message codes. On success the handler builds the video address from the record's "video" path
 * and starts playback in the zoom layout; on failure it shows the empty view instead. Pause,
 * resume, window focus, configuration and destroy events are then passed on to the zoom layout's
 * video controller.
 */
package com.telterio.ccd.module.study;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.videoview.VideoViewZoomLayout;
import com.telterio.ccd.view.CCDProgressDialog;

import org.json.JSONObject;

public class Activity_Video_Detail extends Activity {
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.videoview)
    VideoView videoview;
    @BindView(R.id.playbtn)
    ImageButton playbtn;
    @BindView(R.id.play_time)
    TextView playTime;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.play_duration)
    TextView playDuration;
    @BindView(R.id.fullscreen)
    ImageButton fullscreen;
    @BindView(R.id.controllayout)
    LinearLayout controllayout;
    @BindView(R.id.myvideocontrol)
    RelativeLayout myvideocontrol;
    @BindView(R.id.playbigbtn)
    ImageButton playbigbtn;
    @BindView(R.id.reloadbigbtn)
    ImageButton reloadbigbtn;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.hhgnews_network_speed)
    TextView hhgnewsNetworkSpeed;
    @BindView(R.id.playlayout)
    RelativeLayout playlayout;
    @BindView(R.id.videolayout)
    RelativeLayout videolayout;
    @BindView(R.id.videozoomlayout)
    VideoViewZoomLayout videozoomlayout;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;

    /**
     * Message codes for handler. The worker thread sends only UPLOAD_DATA_SUCCESS or
     * UPLOAD_DATA_FAIL, while UPLOAD_SHOW_TOAST displays whatever toastStr currently holds.
     */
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

        // The layout is set only after the window features are requested, because
        // requestWindowFeature fails once content has been added.
        setContentView(R.layout.activity_video_detail);
        // Views must be bound before init, which reads videozoomlayout and backBtn.
        ButterKnife.bind(this);
        init();
    }

    /**
     * The launching intent must carry extras. A missing "type" leaves type null, and the exception
     * this raises inside the worker's try block ends in the failure message rather than a crash.
     */
    public void init() {
        type = getIntent().getExtras().getString("type");
        videoId = getIntent().getExtras().getString("videoId");

        videozoomlayout.setActivity(this);

        getVideo();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Runs the request on a new thread so the network call stays off the main thread, and reports
     * back only through handler. Example: type "2" calls http_getVideoSubjectThree(videoId). If
     * CheckData returns 0 for the parsed response, the "subject" object is stored and success is
     * posted.
     */
    public void getVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = "";
                    if (type.equals("1")) {
                        result = NetDataLayer.http_getVideoSubjectTwo(videoId);
                    } else if (type.equals("2")) {
                        result = NetDataLayer.http_getVideoSubjectThree(videoId);
                    }

                    JSONObject dataJO = new JSONObject(result);
                    if (CheckData.checkData(context, dataJO) == 0) {
                        // videoInfo is assigned before the message is sent, so the main-thread
                        // handler reads the filled value.
                        videoInfo = dataJO.optJSONObject("subject");

                        handler.sendEmptyMessage(UPLOAD_DATA_SUCCESS);
                        // Returning here keeps the trailing failure message from also being sent.
                        // Every other path, including any caught exception, reaches it.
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
     * Created while the activity is constructed on the main thread, so it runs on the main looper
     * and may touch views, which the worker thread never does directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_DATA_SUCCESS:
                    emptyView.setVisibility(View.GONE);
                    videozoomlayout.setVisibility(View.VISIBLE);
                    // Example: a "video" value of files\a.mp4 becomes imgIpAdd + "/files/a.mp4",
                    // because the replace turns every backslash in the whole string into a slash.
                    String videoUrl = ApplicationApp.imgIpAdd + "/" + videoInfo.optString("video");
                    videozoomlayout.playVideo(videoUrl.replace("\\", "/"));
                    videozoomlayout.videoController.click();
                    videozoomlayout.videoController.Delayedclose();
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
                    // Failure swaps visibility the other way: the empty view is shown and the
                    // player is hidden.
                    emptyView.setVisibility(View.VISIBLE);
                    videozoomlayout.setVisibility(View.GONE);
                    break;

                case UPLOAD_SHOW_TOAST:
                    try {
                        // The toast is centred, short, and shows toastStr as it stands when the
                        // message arrives. Errors are printed, not rethrown.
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
        // Each of these callbacks calls super first and then gives the same event to the
        // controller, so the controller follows the activity's state.
        videozoomlayout.videoController.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videozoomlayout.videoController.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        videozoomlayout.videoController.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        videozoomlayout.videoController.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The controller is torn down before super.onDestroy, while the activity and its views are
        // still in place.
        videozoomlayout.videoController.onDestroy();
        super.onDestroy();
    }

}
