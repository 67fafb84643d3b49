/*
 * Drives a VideoView inside a VideoViewZoomLayout through custom controls: big play and reload
 * buttons, a play/pause button, a seek bar with time labels, a fullscreen toggle, a loading
 * spinner and a network speed label. Two Handlers carry the timing. handler runs a 500 ms progress
 * poll and delayed show/hide steps for the video layout and control bar. handler_timer samples
 * received kilobytes every second for the speed label. Media callbacks, clicks and the public
 * lifecycle methods switch which overlay views are visible and start or stop the poll, while
 * loadVideoUrl only stores the URL until the first play click sets it on the VideoView.
 */
package com.telterio.ccd.videoview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telterio.ccd.R;
import com.elbefen.mynciclib.helper.CheckDispose;

public class VideoViewController {

    /**
     * Message codes for handler's what field; onDestroy removes each of them from the queue.
     */
    private final int UPLOAD_PLAY_PROGRESS = 101;
    private final int UPLOAD_DATA102 = 102;
    private final int UPLOAD_SHOW_VIDEO = 103;
    private final int UPLOAD_HIDE_VIDEO = 104;
    private final int UPLOAD_DATA105 = 105;
    private final int UPLOAD_DATA106 = 106;
    private final int UPLOAD_HIDE_CONTROL = 107;
    private final int UPLOAD_SHOW_CONTROL = 108;
    private final int UPLOAD_DATA109 = 109;

    private ImageButton playbigbtn;
    private ImageButton reloadbigbtn;
    private TextView hhgnews_network_speed;
    private ProgressBar progressBar;
    private RelativeLayout videolayout;
    private RelativeLayout myvideocontrol;

    private ImageButton playbtn;
    private SeekBar seekbar;
    private TextView play_time;
    private TextView play_duration;
    private ImageButton fullscreen;
    android.widget.VideoView videoView;
    /**
     * Flipped only by clickvideo, so play or pause done through click, the reload button or
     * onPause does not change it.
     */
    private boolean ispause = false;

    private int playedTime;//保存当前的暂停位置
    Activity context;
    public VideoViewZoomLayout mContentView;
    /**
     * The stored URL is handed to the VideoView only on the first play in click; later plays reuse
     * what is already set.
     */
    private boolean isfirst= true;

    /**
     * Written by loadVideoUrl and read by click on first play and by onError, which sets it again
     * as the VideoView's URI.
     */
    private String videourl= "";

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the controller; every case touches views, so that thread has to be the UI thread.
     */
    private Handler handler= new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Self-rescheduling progress poll every 500 ms. It stops only when
                // removeMessages(UPLOAD_PLAY_PROGRESS) is called in onError, onCompletion, onPause or onDestroy.
                case UPLOAD_PLAY_PROGRESS:
                    try {
                        // Once playback is really running, the loading overlay (spinner, speed
                        // label, big play button) is cleared here, since onPrepared alone does not
                        // mean frames are showing.
                        if(progressBar.getVisibility()==View.VISIBLE||playbigbtn.getVisibility()==View.VISIBLE){
                            if(videoView.isPlaying()){
                                progressBar.setVisibility(View.GONE);
                                hhgnews_network_speed.setVisibility(View.GONE);
                                playbigbtn.setVisibility(View.GONE);
                            }

                        }
                        seekbar.setProgress( videoView.getCurrentPosition() );
                    }catch (Exception e){
                        play_time.setText("00:00");
                    }

                    int position = videoView.getCurrentPosition();
                    seekbar.setProgress(position);
                    int duration = videoView.getDuration();
                    int progress = videoView.getBufferPercentage();
                    // Buffer percent is turned into milliseconds to match the seek bar's scale,
                    // e.g. 120000 ms at 50% gives 60000; the int product passes Integer.MAX_VALUE
                    // once duration exceeds 21474836 ms at 100%.
                    int secondaryProgress = duration * progress / 100;
                    seekbar.setSecondaryProgress(secondaryProgress);

                    // Removing first keeps a single pending poll, so extra sendEmptyMessage(UPLOAD_PLAY_PROGRESS)
                    // calls from click handlers do not stack into parallel loops.
                    handler.removeMessages(UPLOAD_PLAY_PROGRESS);
                    handler.sendEmptyMessageDelayed(UPLOAD_PLAY_PROGRESS, 500);
              break;
                // Landscape path: stretch the video layout and mark the zoom layout's ratio as
                // 1.0.
                case UPLOAD_SHOW_VIDEO:
                    showVideo();
                    handler.sendEmptyMessageDelayed(UPLOAD_DATA106,300);
                    break;
                // Portrait path: stretch the layout, then hide the control bar 300 ms later.
                case UPLOAD_HIDE_VIDEO:
                    hideVideo();
                    handler.sendEmptyMessageDelayed(UPLOAD_HIDE_CONTROL,300);
                    break;
                case UPLOAD_HIDE_CONTROL:
                    myvideocontrol.setVisibility(View.GONE);
                    break;
                case UPLOAD_SHOW_CONTROL:
                    myvideocontrol.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };



    /**
     * Returning true marks the error as handled, so VideoView shows no error dialog of its own.
     */
    MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e("tag","onError");
            try {

                handler.removeMessages(UPLOAD_PLAY_PROGRESS);
                playbigbtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                hhgnews_network_speed.setVisibility(View.GONE);
                reloadbigbtn.setVisibility(View.VISIBLE);
                playbtn.setImageResource(  R.mipmap.video_start );
                // Setting the URI again lets a later tap on the reload button prepare the same
                // stream anew.
                videoView.setVideoURI(Uri.parse(videourl));

            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
    };

    /**
     * Swaps the big play button for the reload button and stops the progress poll, which would
     * otherwise keep rescheduling.
     */
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            Log.d("video", "onCompletion");
            playbigbtn.setVisibility(View.GONE);
            reloadbigbtn.setVisibility(View.VISIBLE);
            playbtn.setImageResource(  R.mipmap.video_start );
            handler.removeMessages(UPLOAD_PLAY_PROGRESS);
        }
    };

    MediaPlayer.OnPreparedListener  onprepare  = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.e("tag","onPrepared onPrepared onPrepared");
            playbigbtn.setVisibility(View.GONE);

            // The seek bar's range is set to the duration in milliseconds, so its progress, seekTo
            // and getVideoTime all use the same unit.
            seekbar.setMax( videoView.getDuration() );
            progressBar.setVisibility(View.GONE);
            hhgnews_network_speed.setVisibility(View.GONE);
            reloadbigbtn.setVisibility(View.GONE);

            videoView.showContextMenu();
            play_time.setText("00:00");
            play_duration.setText(getVideoTime(videoView.getDuration()));
            handler.sendEmptyMessageDelayed(UPLOAD_DATA109, 500);
        }
    };
    /**
     * Looks up every control in mContentView, so each ID used below must exist there; the speed
     * timer starts here and runs until onDestroy.
     */
    public VideoViewController(Activity context, VideoViewZoomLayout mContentView) {
        this.context = context;
        this.mContentView= mContentView;
        initHeadVideoView();
    }
    void  initHeadVideoView(){
        videoView = (android.widget.VideoView) mContentView.findViewById( R.id.videoview );
        playbtn = (ImageButton) mContentView.findViewById( R.id.playbtn );
        seekbar =  (SeekBar) mContentView.findViewById( R.id.seekbar );
        play_time = (TextView) mContentView.findViewById( R.id.play_time );
        play_duration = (TextView) mContentView.findViewById( R.id.play_duration );
        fullscreen = (ImageButton) mContentView.findViewById( R.id.fullscreen );
        videolayout = (RelativeLayout) mContentView.findViewById( R.id.videolayout );
        myvideocontrol = (RelativeLayout) mContentView.findViewById( R.id.myvideocontrol );
        playbigbtn = (ImageButton) mContentView.findViewById( R.id.playbigbtn );
        reloadbigbtn = (ImageButton) mContentView.findViewById( R.id.reloadbigbtn );
        progressBar = (ProgressBar) mContentView.findViewById( R.id.progressBar );
        hhgnews_network_speed = (TextView) mContentView.findViewById( R.id.hhgnews_network_speed );

        videoView.setOnCompletionListener(onCompletionListener);
        videoView.setOnPreparedListener(onprepare);
        videoView.setOnErrorListener(onErrorListener);
        handler_timer.sendEmptyMessageDelayed(999,1000);
        addListener();
    }

    private void addListener() {
        videoView.isPlaying();

        videoView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Log.e("","可见性：：：：：：：：：："+visibility);
            }
        });

        // Tapping the video area toggles play/pause through clickvideo and pushes the control
        // bar's auto-hide back to 4 s.
        videolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoViewController.this.clickvideo();
                VideoViewController.this.Delayedclose();
            }
        });
        // One listener serves both the big and the small play button.
        View.OnClickListener listener =   new View.OnClickListener(){
            public void onClick(View v) {
                VideoViewController.this.click();
                VideoViewController.this.Delayedclose();
            }
        };
        playbigbtn.setOnClickListener(listener);
        playbtn.setOnClickListener(listener);
         reloadbigbtn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 VideoViewController.this.Delayedclose();
                 // Offline taps only show a toast; the overlay and player state stay unchanged.
                 if (!CheckDispose.checkNetUsable(context)) {
                     Toast.makeText(context, "当前网络不可用!",         Toast.LENGTH_SHORT).show();
                     return ;
                 }
                 playbigbtn.setVisibility(View.GONE);
                 progressBar.setVisibility(View.VISIBLE);
                 hhgnews_network_speed.setVisibility(View.VISIBLE);
                 reloadbigbtn.setVisibility(View.GONE);

                 playbtn.setImageResource(  R.mipmap.video_stop );
                 // Starts without setting a URI here; after an error, onError has already set it
                 // again.
                 videoView.start();
                 handler.sendEmptyMessage(UPLOAD_PLAY_PROGRESS);
             }
         });
        seekbar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Progress is in milliseconds because onPrepared made the duration the
                        // maximum.
                        videoView.seekTo( seekbar.getProgress() );
                        VideoViewController.this.Delayedclose();
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Fires for the poll's own setProgress calls too, not only drags, so the
                        // time label follows playback; any progress of 1 ms or more also clears
                        // the loading overlay.
                        play_time.setText( getVideoTime( progress ));
                        if(progress>=1){
                            progressBar.setVisibility(View.GONE);
                            hhgnews_network_speed.setVisibility(View.GONE);

                        }
                    }
                }
        );
        fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoViewController.this.Delayedclose();
                // Any requested orientation other than landscape, including unspecified, counts as
                // not landscape, so the first tap goes landscape.
                if(context.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullscreen.setImageResource(  R.mipmap.video_sharink );
                }else{
                    context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullscreen.setImageResource(  R.mipmap.video_fullscreen );
                }
            }
        });
    }

    /**
     * Only stores the URL; playback is not started and the URI is not set until click runs.
     */
    public  void  loadVideoUrl(String url){
        videourl= url;
        if(checkScreenPORTRAIT()){
            handler.sendEmptyMessageDelayed(UPLOAD_HIDE_VIDEO,100);
            mContentView.openVideo();
        }else{
            mContentView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(UPLOAD_SHOW_VIDEO,100);
        }
    }

    /**
     * Only a landscape configuration returns false; portrait and any other value return true.
     */
    private boolean checkScreenPORTRAIT() {
        if (context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){//横屏     判断当前是否为竖屏
            return false;
        }else if (context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){//竖屏
            return true;
        }
        return true;
    }

    /**
     * The ratio of 1.0 is what onConfigurationChanged compares against 0.75; the display metrics
     * are only logged.
     */
    private void showVideo(){
        mContentView.ratio=1.0f;
        FrameLayout.LayoutParams linearParams =(FrameLayout.LayoutParams) videolayout.getLayoutParams();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        linearParams.height= FrameLayout.LayoutParams.MATCH_PARENT; // 填满父布局
        linearParams.width= FrameLayout.LayoutParams.MATCH_PARENT;
        Log.e("tag","showVideo dm.heightPixels="+dm.heightPixels+"dm.widthPixels="+dm.widthPixels);
        videolayout.setLayoutParams(linearParams);
        RelativeLayout.LayoutParams videolinearParams =(RelativeLayout.LayoutParams) videoView.getLayoutParams();
        videolinearParams.height= RelativeLayout.LayoutParams.MATCH_PARENT; // 填满父布局
        videolinearParams.width= RelativeLayout.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(videolinearParams);
    }
    /**
     * Same layout stretch as showVideo but leaves the zoom layout's ratio untouched.
     */
    private void hideVideo(){
        FrameLayout.LayoutParams linearParams =(FrameLayout.LayoutParams) videolayout.getLayoutParams();
        linearParams.height= FrameLayout.LayoutParams.MATCH_PARENT; // 填满父布局
        linearParams.width= FrameLayout.LayoutParams.MATCH_PARENT;
        videolayout.setLayoutParams(linearParams);
        RelativeLayout.LayoutParams videolinearParams =(RelativeLayout.LayoutParams) videoView.getLayoutParams();
        videolinearParams.height= RelativeLayout.LayoutParams.MATCH_PARENT; // 填满父布局
        videolinearParams.width= RelativeLayout.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(videolinearParams);
    }

    /**
     * Formats milliseconds as mm:ss, with an hours prefix when needed, e.g. 65000 gives "01:05",
     * 3725000 gives s=3725, hours "1:", rest 125 s, so "1:02:05", and 0 gives "00:00".
     */
    public   String getVideoTime( int dur){
        try {
            String  time = "";
            int s = dur / 1000;
            if( s/ (60*60)>0){
                time = time+(s/(60*60))+":" ;
                s =s % (60*60);
            }
            if( s/ 60>0){
                int min =  s/ 60;
                // Minutes below 10 get a leading zero; the hours part never does.
                if(s/60>9){
                    time = time+min+":" ;
                }else{
                    time = time+"0"+min+":" ;
                }
            }else{
                time = time+"00:" ;
            }
            if( s%60>9){
                time = time+""+ (s% 60);
            }else{
                time = time+"0"+ (s% 60);
            }

            return  time ;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "00:00";
    }

    /**
     * Passes the top edge of the window's visible frame, which sits below any status bar, to
     * mContentView.settitleH.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        mContentView.settitleH(frame.top);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Layout changes are queued only while the video view is visible, and 200 ms later so
            // the new configuration has been applied first.
            if (videoView.getVisibility() == View.VISIBLE) {
                handler.sendEmptyMessageDelayed(UPLOAD_SHOW_VIDEO, 200);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (videoView.getVisibility() == View.VISIBLE) {
                handler.sendEmptyMessageDelayed(UPLOAD_HIDE_VIDEO, 200);
            }
        }
        if (mContentView.ratio == 1.0f&&mContentView.ratio == 0.5) {
            return;
        }

        // showVideo's ratio of 1.0 is applied 200 ms after this point through the handler, so this
        // branch reads the ratio as it stood before the rotation.
        if(mContentView.ratio>=0.75){
            mContentView.showViewOnUp();
        }else{
            mContentView.showViewOnBottom();
        }
    }
    public void onPause(){
        // Saves the position before pausing, because getCurrentPosition is read before pause runs.
        playedTime = videoView.getCurrentPosition(); //先取得目前的位置並保存
        videoView.pause();
        playbigbtn.setImageResource(  R.mipmap.video_start );
        playbtn.setVisibility(View.VISIBLE);

        Log.e("tag","onPause onPause onPause");
        //仍在播放时暂停并改变暂停按钮状态
        if(videoView.isPlaying()){
            videoView.pause();
            playbigbtn.setVisibility(View.VISIBLE);
            playbtn.setImageResource(  R.mipmap.video_start );
            playbigbtn.setImageResource(  R.mipmap.video_start );
        }
        // Stops the progress poll so it does not keep rescheduling while the screen is away.
        handler.removeMessages(UPLOAD_PLAY_PROGRESS);
    }
    /**
     * Unlike Delayedclose it leaves earlier pending hides queued, so each call adds one more.
     */
    private void closecontrol(){
        handler.sendEmptyMessageDelayed(UPLOAD_HIDE_CONTROL, 4000);
    }
    /**
     * Removing the pending hide first means the bar hides 4 s after the latest interaction, not
     * after the first.
     */
    public void Delayedclose(){
        handler.removeMessages(UPLOAD_HIDE_CONTROL);
        handler.sendEmptyMessageDelayed(UPLOAD_HIDE_CONTROL, 4000);
    }
    private void showcontrol(){
        handler.sendEmptyMessageDelayed(UPLOAD_SHOW_CONTROL, 100);
    }
    /**
     * Only shows the big play button; playback resumes only on a later tap.
     */
    public  void onResume(){
        playbigbtn.setImageResource(  R.mipmap.video_start );
        playbigbtn.setVisibility(View.VISIBLE);
    }
    /**
     * Clears this handler's queue and stops handler_timer's 999 loop.
     */
    public void onDestroy(){
        handler_timer.removeMessages(999);
        handler.removeMessages(UPLOAD_PLAY_PROGRESS);
        handler.removeMessages(UPLOAD_DATA102);
        handler.removeMessages(UPLOAD_SHOW_VIDEO);
        handler.removeMessages(UPLOAD_HIDE_VIDEO);
        handler.removeMessages(UPLOAD_DATA105);
        handler.removeMessages(UPLOAD_DATA106);
        handler.removeMessages(UPLOAD_HIDE_CONTROL);
        handler.removeMessages(UPLOAD_SHOW_CONTROL);
        handler.removeMessages(UPLOAD_DATA109);
    }

    /**
     * The network check comes first, so while offline even pausing is refused with a toast.
     */
    public  void  click(){
        if (!CheckDispose.checkNetUsable(context)) {
            Toast.makeText(context, "当前网络不可用!",         Toast.LENGTH_SHORT).show();
            return ;
        }
        if (videoView.isPlaying()){//获取videoView状态
            videoView.pause();
            playbigbtn.setVisibility(View.VISIBLE);
            playbtn.setImageResource(  R.mipmap.video_start );
            playbigbtn.setImageResource(  R.mipmap.video_start );
        }else{
            // The URI is set once; after an error, onError has already set it again.
            if(isfirst){
                isfirst= false;
                videoView.setVideoURI(Uri.parse(videourl));
            }
            playbtn.setImageResource(  R.mipmap.video_stop );
            playbigbtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            hhgnews_network_speed.setVisibility(View.VISIBLE);
            reloadbigbtn.setVisibility(View.GONE);
            videoView.start();
            // The poll clears any pending copy of itself, so calling this while it runs does not
            // start a second loop.
            handler.sendEmptyMessage(UPLOAD_PLAY_PROGRESS);
        }
    }

    /**
     * Chooses play or pause from ispause rather than from isPlaying, and skips the network check
     * that click makes.
     */
    public  void  clickvideo(){
        Log.e("","点击了视频");
        if (ispause){
            playbtn.setImageResource(  R.mipmap.video_stop );
            playbigbtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            hhgnews_network_speed.setVisibility(View.GONE);
            reloadbigbtn.setVisibility(View.GONE);
            videoView.start();
            handler.sendEmptyMessage(UPLOAD_PLAY_PROGRESS);
            // Schedules the control bar to hide 4 s after resuming.
            closecontrol();
        }else{
            videoView.pause();
            playbigbtn.setVisibility(View.VISIBLE);
            playbtn.setImageResource(  R.mipmap.video_start );
            playbigbtn.setImageResource(  R.mipmap.video_start );
            // Shows the bar after 100 ms, then Delayedclose hides it again 4 s after this tap.
            showcontrol();
            Delayedclose();
        }
        ispause =!ispause;
    }
    /**
     * Kilobyte counters for the speed label: s_KB is the latest one-second difference and old_KB
     * the previous reading.
     */
    int s_KB=0;
    int old_KB=0;

    /**
     * Each 999 tick reads received kilobytes, shows the difference from the last tick as k/s and
     * reschedules itself after 1 s, e.g. readings 20480 then 20992 show "512k/s"; on the first
     * tick old_KB is 0, so no text is set.
     */
    public Handler handler_timer =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==999){
                   handler_timer.removeMessages(999);
                    s_KB = (int) getUidRxBytes()-old_KB;
                    if(old_KB>0){
                        hhgnews_network_speed.setText(s_KB+"k/s");
                    }
                   old_KB= (int) getUidRxBytes();
                handler_timer.sendEmptyMessageDelayed(999,1000);
            }
        }
    };

    /**
     * Resolves this package's UID only to see whether per-UID stats are supported; if they are not
     * it returns 0, otherwise it returns the device's total received bytes divided by 1024.
     */
    @SuppressLint("WrongConstant")
    public long getUidRxBytes() {

        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo("com.telterio.ccd",
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        int uid = ai.uid;
        return (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024)); //转为KB
    }


    videoviewchange video_interface = null;
    /**
     * Stores the callback in video_interface.
     */
    public  void  set_video_interface(videoviewchange change){
        video_interface = change;
    }
    public  interface  videoviewchange{
        public  boolean  viewchange(boolean flag);
    }
}
