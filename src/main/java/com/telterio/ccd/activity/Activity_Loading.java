/*
 * Runs the app's launch screen: it waits for storage and phone-state permissions, shows an
 * optional image or video splash ad with a countdown, then starts Activity_Main and finishes
 * itself. onCreate either jumps straight to the main screen or binds the splash views, reads the
 * cached splash JSON and calls init, which records the start time and screen size and posts
 * messages to the handler. The handler drives every step: SET_DATA parses the cached splash JSON
 * and fetches a fresh copy, the ad path loads an image or caches and plays a video, and the
 * countdown runnable launches the main screen when it reaches zero.
 * Permission callbacks resume the same flow by posting START_MAIN_ACTIVITY.
 */
package com.telterio.ccd.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.adapter.ViewPagerAdapter;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.Glide.GlideUtil;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.view.CustomVideoView;
import com.elbefen.mynciclib.helper.AndroidPermission;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;
import com.elbefen.mynciclib.lib.SystemBarTintManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Splash activity that also acts as click listener for the countdown/skip layout; all timed steps
 * go through the handler field so they run on the main thread.
 */
public class Activity_Loading extends Activity implements View.OnClickListener {
    AnimationDrawable animationDrawable;
    FrameLayout content;
    DisplayMetrics dm;
    ImageView handImg1, handImg2, handImg3;
    ImageView pointImg1, pointImg2, pointImg3, pointImg4;
    LinearLayout point_ll;
    /**
     * Message codes switched on in handleMessage; they must stay distinct.
     */
    public final int START_MAIN_ACTIVITY = 3;//显示图片结束，打开主页
    public final int REFRESH_CONTROL = 4;//刷新控件
    public final int START_VIDEO = 5;//显示本地视频
    public final int SET_VIDEO = 7;//显示本地视频
    public final int REFRESH_DEF = 8;
    public final int SET_DATA = 9;
    private FrameLayout frame_layout;
    private ImageView placeholder;
    private CustomVideoView customVideoView;
    private LinearLayout time_layout;
    private TextView tv_time;
    private Bitmap launcherbm = null;
    private Bitmap adBitmap = null;
    int width = 0;
    int height = 0;
    private String loadPath = "";
    private String videoFileName = "";
    /**
     * Playback position in milliseconds, saved in onPause and used in onResume to seek back to
     * where the video stopped.
     */
    private int stopLength = 0;

    RelativeLayout viewpager_rl = null;
    private ViewPager viewpager = null;
    List<View> pageViews = null;
    public Context context = null;
    String loadingData = "";
    /**
     * Set in init; START_MAIN_ACTIVITY compares it with the current time so the main screen is not
     * opened until about 2.9 s after this point.
     */
    long startAppTime = 0;
    /**
     * Created as a field during construction on the main thread, so its messages and posted
     * runnables run on the UI thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_MAIN_ACTIVITY:
                    //打开主页面
                    if (ApplicationApp.isloading == false) {
                        ApplicationApp.isloading = true;
                    }
                    // The absolute difference is the time elapsed since init. Above 2900 ms the
                    // main screen opens; otherwise the message is re-sent with a delay of elapsed
                    // + 100 ms. Example: a message at 1000 ms is re-sent for 2100 ms, then for
                    // 4300 ms, where it passes the gate and launches.
                    long time = System.currentTimeMillis();
                    if (Math.abs(startAppTime - time) > 2900) {
                        intoActivity();
                    } else {
                        handler.sendEmptyMessageDelayed(START_MAIN_ACTIVITY, Math.abs(startAppTime - time) + 100);
                    }
                    break;
                // Used while a video downloads in the background: the countdown is shown and the
                // one-second ticks begin, so launch still happens on time.
                case REFRESH_CONTROL:
                    time_layout.setVisibility(View.VISIBLE);
                    handler.postDelayed(runnable, 1000);
                    break;
                case START_VIDEO:
                    startVideo(videoFileName);
                    break;
                // Sent once the first video frame has rendered; hiding the placeholder image
                // uncovers the video, and the countdown starts only from that moment.
                case SET_VIDEO:
                    placeholder.setVisibility(View.GONE);
                    time_layout.setVisibility(View.VISIBLE);
                    handler.postDelayed(runnable, 1000);
                    break;
                case REFRESH_DEF:
                    //延迟3000ms后打开主页面
                    handler.sendEmptyMessageDelayed(START_MAIN_ACTIVITY, 3000);
                    break;
                // The cached JSON is parsed first so a splash can show at once; the task then
                // fetches the latest JSON, re-parses it only if it differs, and stores it for the
                // next launch.
                case SET_DATA:
                    dataAnalysis(loadingData);
                    //请求服务器数据 -- 最新数据
                    new getLoadingDataTask().executeOnExecutor(Executors.newCachedThreadPool());
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        SystemBarTintManager.setSystemTitleColorResource(Activity_Loading.this, R.color.white, true);
        setContentView(R.layout.activity_loading);
        if (ApplicationApp.isloading == true) {
            if (AndroidPermission.getExternalStrongePermissions(this)) {
                if (AndroidPermission.getReadPhoneStatePermissions(this)) {
                    intoActivity();
                    return;
                }
            }
        }
        initImageData();
        init();
        getFileSysUrl();
    }

    /**
     * Fills startAppTime before posting any message, which the handler's timing gate relies on.
     * The screen height read here feeds getIndex. If either permission check fails, nothing is
     * posted, and launch is then driven by onRequestPermissionsResult.
     */
    public void init() {
        Activity_Main.getTitleShuoMingJSON(context);
        startAppTime = System.currentTimeMillis();
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取屏幕信息
        this.width = dm.widthPixels;//宽度
        this.height = dm.heightPixels;// 获得屏幕高度
        if (AndroidPermission.getExternalStrongePermissions(this)) {
            if (AndroidPermission.getReadPhoneStatePermissions(this)) {
                if (ApplicationApp.isloading == false) {
                    // Three outcomes: cached data with a user id posts SET_DATA at once; cached
                    // data without a user id posts a launch after 3000 ms; no cached data posts an
                    // immediate launch, which the handler still holds until about 2.9 s from
                    // start.
                    if (!loadingData.isEmpty()) {//如果第一次启动,并且有用户id。则先获取新的数据，再进入主页面。
                        if (!ApplicationApp.userId.isEmpty()) {
                            handler.sendEmptyMessageDelayed(Activity_Loading.this.SET_DATA, 0);
                        } else {//第一次，没有用户id
                            handler.sendEmptyMessageDelayed(Activity_Loading.this.START_MAIN_ACTIVITY, 3000);
                        }

                    } else {//本地没有缓存数据，直接进入主页面
                        handler.sendEmptyMessageDelayed(Activity_Loading.this.START_MAIN_ACTIVITY, 0);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(Activity_Loading.this.START_MAIN_ACTIVITY, 0);
                }
            }
        }
    }

    /**
     * Static, so it uses no activity state; it runs on its own thread, and nothing in the launch
     * flow waits for it.
     */
    public static void getFileSysUrl() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The "path" value is stored in memory and in preferences only when it starts
                    // with "http". Any network or JSON exception is printed, and the previously
                    // stored value is kept.
                    String urldata = NetDataLayer.http_getFileSysUrl();
                    JSONObject jo = new JSONObject(urldata);
                    if (jo.optString("path").startsWith("http")) {
                        ApplicationApp.imgIpAdd = jo.optString("path");
                        ApplicationApp.sp.putString("imgIpAdd", jo.optString("path"));
                        Log.e("tag", " ApplicationApp.imgIpAdd =" + ApplicationApp.imgIpAdd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 展示图片
     */
    public void initViewPager() {
        // Replaces the whole content view with a four-page paged layout, so views bound from the
        // earlier layout no longer appear on screen.
        setContentView(R.layout.activity_loading_first);
        pageViews = new ArrayList<View>();
        point_ll = (LinearLayout) findViewById(R.id.point_ll);
        pointImg1 = (ImageView) findViewById(R.id.pointimg1);
        pointImg2 = (ImageView) findViewById(R.id.pointimg2);
        pointImg3 = (ImageView) findViewById(R.id.pointimg3);
        pointImg4 = (ImageView) findViewById(R.id.pointimg4);
        viewpager = (ViewPager) findViewById(R.id.loadingviewpager);
        View view1 = LayoutInflater.from(context).inflate(R.layout.loading_img1, null);
        handImg1 = (ImageView) view1.findViewById(R.id.handimg1);
        View view2 = LayoutInflater.from(context).inflate(R.layout.loading_img2, null);
        handImg2 = (ImageView) view2.findViewById(R.id.handimg2);
        View view3 = LayoutInflater.from(context).inflate(R.layout.loading_img3, null);
        handImg3 = (ImageView) view2.findViewById(R.id.handimg3);
        View view4 = LayoutInflater.from(context).inflate(R.layout.loading_img4, null);
        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);
        pageViews.add(view4);
        ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews, context);
        viewpager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                // Pages 0 to 2 each highlight one of the first three dot images and reset the
                // other two. Page 3 hides the whole dot row instead.
                if (page == 0) {
                    point_ll.setVisibility(View.VISIBLE);
                    pointImg1.setBackgroundResource(R.drawable.loading_point_press);
                    pointImg2.setBackgroundResource(R.drawable.loading_point_normal);
                    pointImg3.setBackgroundResource(R.drawable.loading_point_normal);
                } else if (page == 1) {
                    point_ll.setVisibility(View.VISIBLE);
                    pointImg1.setBackgroundResource(R.drawable.loading_point_normal);
                    pointImg2.setBackgroundResource(R.drawable.loading_point_press);
                    pointImg3.setBackgroundResource(R.drawable.loading_point_normal);
                } else if (page == 2) {
                    point_ll.setVisibility(View.VISIBLE);
                    pointImg1.setBackgroundResource(R.drawable.loading_point_normal);
                    pointImg2.setBackgroundResource(R.drawable.loading_point_normal);
                    pointImg3.setBackgroundResource(R.drawable.loading_point_press);
                } else if (page == 3) {
                    point_ll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Finishing here removes the splash from the back stack, so pressing back in the main screen
     * does not return to it.
     */
    public void intoActivity() {
        IntentDispose.startActivity(context, Activity_Main.class);
        finish();
    }

    /**
     * 查询本地闪屏文件
     */
    private void initImageData() {
        // Binds the splash views and reads the cached splash JSON into loadingData. For init's
        // cached-data branch to be taken, this must run before init checks loadingData.
        frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
        frame_layout.setVisibility(View.VISIBLE);
        placeholder = (ImageView) this.findViewById(R.id.placeholder);
        customVideoView = (CustomVideoView) findViewById(R.id.video_view);
        time_layout = (LinearLayout) findViewById(R.id.time_layout);
        // 128 out of 255 makes the countdown background about half transparent. The layout stays
        // hidden until an ad decides to show it.
        time_layout.getBackground().setAlpha(128);
        time_layout.setVisibility(View.GONE);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // Shows the starting value, for example "4s", before the first tick.
        tv_time.setText(String.valueOf(count) + "s");
        time_layout.setOnClickListener(this);
        loadingData = ApplicationApp.sp.getString("loadingData", "");
        initLocalImg();
    }

    private int usableHeightPrevious;

    /**
     * On API 17 and above, it compares the full display height with the height available to the
     * app; a gap such as 2340 vs 2214 means an on-screen bar is taking space. On older versions,
     * an on-screen bar is assumed when the device has neither a permanent menu key nor a hardware
     * back key.
     */
    public static boolean isNavigationBarShow(Activity activity) {
        if (Build.VERSION.SDK_INT >= 17) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            return realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !(menu || back);
        }
    }


    /**
     * Looks up the platform dimension by name. getIdentifier returns 0 when the name is unknown,
     * and getDimensionPixelSize(0) then throws Resources.NotFoundException.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public void initLocalImg() {
    }


    /**
     * The countdown layout doubles as a skip button; the immediate message still passes through
     * the handler's 2.9 s gate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_layout:
                handler.sendEmptyMessageDelayed(Activity_Loading.this.START_MAIN_ACTIVITY, 0);
                break;
            default:
                break;
        }
    }


    /**
     * 闪屏数据解析
     */
    private void dataAnalysis(String result) {
        if (result != null) {
            JSONObject resultJO = null;
            try {
                resultJO = new JSONObject(result);
                if (CheckData.checkData(context, resultJO) == 0) {
                    advertising_Info = resultJO.optJSONObject("data");//广告
                    mode = advertising_Info.optInt("mode");
                    if (mode == 1) {//imagetype: 1 为图片广告,2 为视频广告
                        adJO = advertising_Info.optJSONObject("ad");
                        type = adJO.optInt("type");
                        if (type == 1) {
                            JSONObject imgJO = adJO.optJSONObject("image");
                            loadLoadingImg(imgJO);
                            return;
                        } else if (type == 2) {
                            videoJO = adJO.optJSONObject("video");
                            is_full = videoJO.optInt("is_full");
                            adTitle = videoJO.optString("title");
                            adSkipUrl = videoJO.optString("redirect_url");
                            // The first "src" entry becomes the download URL, and "duration"
                            // becomes the countdown length in seconds.
                            loadPath = videoJO.optJSONArray("src").optString(0);
                            gif_src = videoJO.optJSONArray("gif_src") == null ? ""
                                    : videoJO.optJSONArray("gif_src").optString(0);
                            count = videoJO.optInt("duration");
                            getVideoView();
                            return;
                        }
                    } else if (mode == 2) {//节日模式1.正常广告展示，2.节日展示
                        festivalJO = advertising_Info.optJSONObject("festival");
                        type = festivalJO.optInt("type");
                        //如果是大图广告
                        if (type == 1) {
                            JSONObject imgJO = festivalJO.optJSONObject("image");
                            loadLoadingImg(imgJO);
                            return;
                        } else if (type == 2) {
                            videoJO = festivalJO.optJSONObject("video");
                            is_full = videoJO.optInt("is_full");
                            adTitle = videoJO.optString("title");
                            adSkipUrl = videoJO.optString("redirect_url");
                            loadPath = videoJO.optJSONArray("src").optString(0);
                            gif_src = videoJO.optJSONArray("gif_src") == null ? ""
                                    : videoJO.optJSONArray("gif_src").optString(0);
                            count = videoJO.optInt("duration");
                            getVideoView();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Data the ad can't be shown from (no video name, say) opens the main screen
                // after 3000 ms, as when there is no ad.
                e.printStackTrace();
            }
        }
        handler.sendEmptyMessageDelayed(START_MAIN_ACTIVITY, 3000);
    }

    /**
     * Parsed ad state shared by dataAnalysis, loadLoadingImg and getVideoView; mode also decides
     * whether the countdown/skip layout is shown for images.
     */
    int mode = 1;
    int type = 1;
    int is_full = 1;
    private String adTitle = "";
    private String adSkipUrl = "";
    JSONObject adJO = new JSONObject();
    private JSONObject advertising_Info;
    JSONObject festivalJO = new JSONObject();
    JSONArray imageJA = new JSONArray();
    JSONObject videoJO = new JSONObject();
    String gif_src = "";

    /**
     * Image ads always count down from 4. The first tick, 1 s after this call, shows 3; the ticks
     * that follow show 2 and 1, and the fourth tick reaches 0 and opens the main screen about 4 s
     * later.
     */
    public void loadLoadingImg(JSONObject imgJO) {
        imageJA = imgJO.optJSONArray("src");
        gif_src = imgJO.optJSONArray("gif_src") == null ? ""
                : imgJO.optJSONArray("gif_src").optString(0);
        is_full = imgJO.optInt("is_full");
        adSkipUrl = imgJO.optString("redirect_url");
        adTitle = imgJO.optString("title");
        count = 4;
        if (mode == 1) {
            time_layout.setVisibility(View.VISIBLE);
        } else {
            time_layout.setVisibility(View.GONE);
        }
        try {
            // The URL is chosen by screen height. optString returns a blank value when the index
            // has no entry, and the length check then skips loading, leaving the placeholder as it
            // is.
            String url = imageJA.optString(getIndex());
            if (url != null && url.length() > 0) {
                GlideUtil.loadImg(context, url, placeholder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(runnable, 1000);
    }

    // 按屏幕高度选择图片下标
    private Integer getIndex() {
        int index = 0;
        if (height <= 1048) {
            index = 0;
        } else if (height > 1048 && height <= 1235) {
            index = 1;
        } else if (height > 1235 && height <= 1771) {
            index = 2;
        } else if (height > 1771 && height <= 2322) {
            index = 3;
        } else if (height > 2322) {
            index = 4;
        }
        return index;
    }

    /**
     * Builds the cache path as external storage + "/" + package name, plus the URL's name between
     * its last "/" and ".mp4". For example, ".../ads/intro.mp4" becomes dir + "/intro.mp4".
     * loadPath must contain ".mp4" after its last "/", or substring throws
     * StringIndexOutOfBoundsException and dataAnalysis opens the main screen without the ad.
     */
    private void getVideoView() {
        String dirName = Environment.getExternalStorageDirectory() + "/" + getPackageName();
        File file = new File(dirName);
        if (!file.exists()) {
            file.mkdir();
        }
        int startIndex = loadPath.lastIndexOf("/");
        int endIndex = loadPath.lastIndexOf(".mp4");
        String fileName = dirName + loadPath.substring(startIndex, endIndex) + ".mp4";
        videoFileName = fileName;
        File videoFile = new File(fileName);
        // Only an already cached file is played. Otherwise the download just fills the cache while
        // the countdown runs, because nothing on this path posts START_VIDEO after the download.
        if (videoFile.exists()) {
            handler.sendEmptyMessageDelayed(START_VIDEO, 0);
        } else {//子线程去下载视频
            new Thread(loadRunnable).start();
            handler.sendEmptyMessageDelayed(REFRESH_CONTROL, 0);
        }
    }


    /**
     * Reads loadPath and videoFileName when it runs, so getVideoView sets both before starting the
     * thread.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            downLoad(loadPath, videoFileName);
        }
    };

    /**
     * Copies the response to the file in 1024-byte chunks until read returns -1. URL and I/O
     * errors are printed and not reported to the caller.
     */
    private void downLoad(String path, String fileName) {
        try {
            URL url = new URL(path);
            URLConnection conn = url.openConnection();
            InputStream is = conn.getInputStream();
            byte[] bs = new byte[1024];
            int len;
            OutputStream os = new FileOutputStream(fileName);
            while ((len = is.read(bs)) != -1) {
                os.write(bs, 0, len);
            }
            os.close();
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The info listener is registered inside onPrepared because the MediaPlayer only exists then;
     * it waits for the first rendered frame before SET_VIDEO hides the placeholder.
     */
    private void startVideo(String videoURI) {
        customVideoView.setVisibility(View.VISIBLE);
        Uri uri = Uri.parse(videoURI);
        customVideoView.setVideoURI(uri);
        customVideoView.start();
        customVideoView.requestFocus();
        customVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            @SuppressLint("NewApi")
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            handler.sendEmptyMessageDelayed(Activity_Loading.this.SET_VIDEO, 0);
                            return true;
                        }
                        return false;
                    }
                });
                // Crop scaling together with setCustomVideoView makes the video cover the whole
                // frame rather than letterbox.
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                setCustomVideoView(mediaPlayer);
            }
        });

        customVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener. The countdown is started so launch still happens.
        customVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                customVideoView.stopPlayback();
                handler.postDelayed(runnable, 1000);
                return true;
            }
        });

    }

    /**
     * The local width and height shadow the fields and hold the frame's measured size. The aspect
     * ratios are compared by cross-multiplying: a 1920x1080 video in a 1080x1920 frame gives
     * 3,686,400 > 1,166,400, so width becomes 1920*1920/1080 = 3413 with height 1920, and the
     * sides are cropped. A zero video dimension leaves the frame size unchanged.
     */
    @SuppressLint("NewApi")
    private void setCustomVideoView(MediaPlayer player) {
        int vWidth = player.getVideoWidth();
        int vHeight = player.getVideoHeight();
        int width = frame_layout.getMeasuredWidth();
        int height = frame_layout.getMeasuredHeight();
        if (vWidth > 0 && vHeight > 0) {
            // 以下代码用来适配不同分辨率的显示，你也可以直接把videoView的宽高定下来，则不需要这段代码
            if (vWidth * height > width * vHeight) {
                width = height * vWidth / vHeight;
            } else if (vWidth * height < width * vHeight) {
                height = width * vHeight / vWidth;
            }
        }
        customVideoView.setVideoSize(width, height);
    }


    /**
     * 获取本地视频第一帧照片
     */
    public static Bitmap getLocalVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return bitmap;
    }

    /**
     * Seconds left on the countdown, set to 4 for image ads or to the video's "duration".
     */
    private int count = 4;

    /**
     * Reposts itself every second; it is stopped by getCount at zero or by onStop. Both the image
     * and video paths start it with a 1 s delay.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            tv_time.setText(getCount() + "s");
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Decrements before returning, so the displayed value is one less than before. When it reaches
     * 0 (or passes it, for a video with no duration), further ticks are removed and the main
     * screen opens.
     */
    private int getCount() {
        count = this.count - 1;
        if (count <= 0) {
            handler.removeCallbacks(runnable);
            intoActivity();
        }
        return count;
    }


    /**
     * Acts only once the video view has been bound, resuming from the position saved in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (customVideoView != null) {
            customVideoView.seekTo(stopLength);
            customVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (customVideoView != null) {
            stopLength = customVideoView.getCurrentPosition();
            customVideoView.pause();
        }
    }

    /**
     * Finishing on stop means the splash never resumes after the user leaves, for example to
     * settings or the main screen. Removing the runnable stops the countdown from launching
     * anything afterwards.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(runnable);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (pageViews != null) {
                pageViews.clear();
            }
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The REQUEST_EXTERNAL_STORAGE branch handles the storage permission result and the
     * REQUEST_READ_PHONE_STATE branch the phone-state result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AndroidPermission.REQUEST_EXTERNAL_STORAGE) {
            if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The "isfirstinto" preference defaults to true when absent. In that case, only
                // the phone-state request is made here, and launch is left to that permission's
                // callback.
                if (ApplicationApp.sp.getBoolean("isfirstinto", true)) {
                    AndroidPermission.getReadPhoneStatePermissions(this);
                } else {
                    if (AndroidPermission.getReadPhoneStatePermissions(this)) {//再获取手机识别码权限
                        // The first launch in the process gets a 3000 ms delay and sets the flag;
                        // later launches are posted at once but are still held by the handler's
                        // time gate.
                        if (ApplicationApp.isloading == false) {
                            ApplicationApp.isloading = true;
                            handler.sendEmptyMessageDelayed(Activity_Loading.this.START_MAIN_ACTIVITY, 3000);
                        } else {
                            handler.sendEmptyMessageDelayed(Activity_Loading.this.START_MAIN_ACTIVITY, 0);
                        }
                    }
                }
            } else {
                // Non-cancelable dialog: either button finishes the activity, and the dialogcancel
                // button also opens this app's system settings page first.
                BaseDialog dialog = new BaseDialog(context, "base", ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
                    @Override
                    public void OnClick(Dialog dialog, View v, String editTextStr) {
                        if (v.getId() == R.id.dialogsure) {
                        } else if (v.getId() == R.id.dialogcancel) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                        finish();
                        dialog.dismiss();
                    }
                });
                dialog.setButtonText("取消", "去设置");
                dialog.setContentText("未获取到存储权限，程序无法正常工作，请设置！");
                dialog.dialogtitle.setTextColor(context.getResources().getColor(R.color.app_color));
                dialog.dialogtitle.setVisibility(View.GONE);
                dialog.setCancelable(false);
                dialog.show();
            }
        } else if (requestCode == AndroidPermission.REQUEST_READ_PHONE_STATE) {
            // Both branches of the first-run check do the same thing: once storage is also
            // granted, launch is scheduled with the same flag-based delay.
            if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ApplicationApp.sp.getBoolean("isfirstinto", true)) {//第一次进入APP
                    if (AndroidPermission.getExternalStrongePermissions(this)) {
                        if (ApplicationApp.isloading == false) {
                            ApplicationApp.isloading = true;
                            handler.sendEmptyMessageDelayed(Activity_Loading.this.START_MAIN_ACTIVITY, 3000);
                        } else {
                            handler.sendEmptyMessageDelayed(Activity_Loading.this.START_MAIN_ACTIVITY, 0);
                        }
                    }
                } else {
                    if (AndroidPermission.getExternalStrongePermissions(this)) {
                        if (ApplicationApp.isloading == false) {
                            ApplicationApp.isloading = true;
                            handler.sendEmptyMessageDelayed(Activity_Loading.this.START_MAIN_ACTIVITY, 3000);
                        } else {
                            handler.sendEmptyMessageDelayed(Activity_Loading.this.START_MAIN_ACTIVITY, 0);
                        }
                    }
                }
            } else {
                BaseDialog dialog = new BaseDialog(context, "base", ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
                    @Override
                    public void OnClick(Dialog dialog, View v, String editTextStr) {
                        if (v.getId() == R.id.dialogsure) {
                        } else if (v.getId() == R.id.dialogcancel) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                        finish();
                        dialog.dismiss();
                    }
                });
                dialog.setButtonText("取消", "去设置");
                dialog.setContentText("找跑跑需要获取手机识别码，请设置权限！");
                dialog.dialogtitle.setVisibility(View.GONE);
                dialog.dialogtitle.setTextColor(context.getResources().getColor(R.color.app_color));
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }


    /**
     * Fetches the splash JSON off the main thread. onPostExecute runs on the main thread, where it
     * may touch views and the cache.
     */
    public class getLoadingDataTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return NetDataLayer.http_video_url();
        }

        @Override
        protected void onPostExecute(String s) {
            // A null result never equals the cache, so dataAnalysis(null) runs and only schedules
            // a launch after 3000 ms. An unchanged result skips re-parsing but is still written
            // back.
            if (!loadingData.equals(s)) {
                dataAnalysis(s);
            }
            ApplicationApp.sp.putString("loadingData", s);
            super.onPostExecute(s);
        }
    }
}
