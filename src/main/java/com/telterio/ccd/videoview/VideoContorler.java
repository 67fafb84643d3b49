/*
 * Attaches a custom control bar to a view that holds a VideoView, a loading indicator, a large
 * play button and a container for the bar. The constructor inflates the bar, adds it to that
 * container, shows it and registers every listener. The first tap on the screen, the bar's play
 * button or the big button sets the URI and starts loading, and later taps switch between pause
 * and resume. Handler myhandler runs three jobs by message code: hiding the bar after TIME ms,
 * refreshing the seek bar and played-time label, and resizing the video after a rotation. The
 * click paths share isfirst, isPaused and isControllerShow, and context is cast to Activity, so it
 * must be one.
 */
package com.telterio.ccd.videoview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telterio.ccd.R;

public class VideoContorler
{
	/**
	 * 控制栏自动隐藏的延迟时间(ms)
	 */
	private static final int TIME = 3500;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 响应点击的View
	 */
	private View view;
	/**
	 * 视频地址
	 */
	private Uri uri;
	/**
	 * Screen size in pixels, refreshed by getScreenSize before each use; being static, these are
	 * shared by every controller instance.
	 */
	private static int screenWidth = 0;

	private static int screenHeight = 0;

	/**
	 * A quarter of screenHeight, written by getScreenSize.
	 */
	private static int controlHeight = 0;

	private RelativeLayout progressBar;

	/**
	 * Message codes for myhandler; only 1, 2 and 3 have cases in handleMessage, so any other code
	 * falls into the empty default.
	 */
	public final int UPLOAD_HIDE_CONTROLLER = 1;

	public final int UPLOAD_PLAY_PROGRESS = 2;

	public final int UPLOAD_VIDEO_SCALE = 3;

	public final int UPLOAD_DATA4 = 4;

	public final int UPLOAD_DATA5 = 5;

	public final int UPLOAD_DATA6 = 6;

	private ImageButton startbut = null;

	private LinearLayout controlline = null;

	private VideoView videoView = null;
	/**进度条
	 * 
	 */
	private SeekBar seekBar = null;

	private TextView durationTextView = null;

	private TextView playedTextView = null;

	private ImageButton playBtn = null;

	private ImageButton fullscreenBtn = null;

	/**
	 * 控制栏的View
	 */
	private View controlView = null;

	/**
	 * Position in ms saved by onPause and sought back to in onResume.
	 */
	private int playedTime;// 记录暂停时已播放的时间

	private boolean isControllerShow = true;

	/**
	 * 是否第一次播放
	 */
	private boolean isfirst = true;

	/**
	 * 是否暂停. A video not yet started counts as paused, so the first play clears it.
	 */
	private boolean isPaused = true;

	/**
	 * 是否正在全屏
	 */
	private boolean isfullscreen = false;

	// 定义手势检测器实例
	// 实现一个SimpleOnGestureListener的类来创建手势检测器
	private GestureDetector mGestureDetector = null;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param view
	 */
	public VideoContorler(Context context, View view, Uri uri)
	{
		this.context = context;
		this.view = view;
		this.uri = uri;
		findbyid();
	}

	 /**
	  * Built without a Looper argument, so it posts to the looper of the thread that constructs
	  * the controller.
	  */
	 public Handler myhandler = new Handler()
	 {
	 @SuppressWarnings("unused")
	@Override
	 public void handleMessage(Message msg)
	 {
	 switch (msg.what)
	 {
	 case UPLOAD_HIDE_CONTROLLER:
	 try
	 {
	 hideController();
	 } catch (Exception e)
	 {
	 e.printStackTrace();
	 }
	 break;
	 case UPLOAD_PLAY_PROGRESS:
	 try
	 {
	 // Position in ms, e.g. 3,725,000 becomes 3725 s, then 1 h, 2 min, 5 s, shown as 01:02:05.
	 int played = videoView.getCurrentPosition();
	
	 seekBar.setProgress(played);
	
	 played = played / 1000;
	
	 int hours = played / 60 / 60;
	 int minutes = played / 60 % 60;
	 int seconds = played % 60;
	
	 int duration = videoView.getDuration();
	
	 int bufferpercent = videoView.getBufferPercentage();
	
	 // Buffered share turned into ms so it matches the seek bar scale, e.g. 40% of 200,000 ms
	 // gives 80,000.
	 int secondaryProgress = bufferpercent * duration / 100;
	
	 seekBar.setSecondaryProgress(secondaryProgress);
	
	 // The loading indicator goes away once the seconds field is nonzero, which first happens one
	 // second into playback.
	 if (seconds > 0)
	 {
	 progressBar.setVisibility(View.GONE);
	 }
	
	 playedTextView.setText(String.format("%02d:%02d:%02d",
	 hours, minutes, seconds));
	
	 // Re-posts itself without delay, so the refresh keeps repeating until onDestroy removes it.
	 sendEmptyMessage(UPLOAD_PLAY_PROGRESS);
	 } catch (Exception e)
	 {
	 e.printStackTrace();
	 }
	 break;
	 case UPLOAD_VIDEO_SCALE:
	 try
	 {
	 setVideoScale();
	 } catch (Exception e)
	 {
	 e.printStackTrace();
	 }
	 break;
	 default:
	 }
	 }
	 };

	/**
	 * 初始化控制栏
	 */
	@SuppressLint("InflateParams")
	public void findbyid()
	{
		// 获取控制栏的View
		controlView = LayoutInflater.from(context).inflate(
				R.layout.video_controler, null);
		// 获得显示总时长的TextView
		durationTextView = (TextView) controlView.findViewById(R.id.play_duration);
		// 获得显示已播放时间的TextView
		playedTextView = (TextView) controlView.findViewById(R.id.play_time);

		// 获得显示播放和暂停的按钮
		playBtn = (ImageButton) controlView.findViewById(R.id.playbtn);
		// 得到全屏按钮
		fullscreenBtn = (ImageButton) controlView.findViewById(R.id.fullscreen);
		// 获得进度条
		seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);
		// The video, its loading indicator, big play button and the control bar's container sit in view
		videoView = (VideoView) view.findViewById(R.id.videoview);
		progressBar = (RelativeLayout) view.findViewById(R.id.progressBar);
		startbut = (ImageButton) view.findViewById(R.id.playbigbtn);
		controlline = (LinearLayout) view.findViewById(R.id.controllayout);

		// 隐藏视频加载进度条
		progressBar.setVisibility(View.GONE);

		// Nothing is playing yet, so the button shows the start icon.
		playBtn.setImageResource(R.mipmap.video_start);

		controlView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// 将控制栏容器动态添加到视频容器当中
		controlline.addView(controlView);

		// The bar is visible before the first play; the first tap on the screen therefore hides
		// it, see onSingleTapConfirmed.
		showController();

		// 添加监听事件
		listener();
	}

	/**
	 * Registers the click, seek and prepare listeners; findbyid calls it once after the views are
	 * found.
	 */
	public void listener()
	{
		// 用户点击屏幕让控制栏显示出来，并且在3500ms后将控制栏自动隐藏
		view.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				onSingleTapConfirmed();
			}
		});
		// 给点击控制栏中的播放和暂停按钮添加点击事件
		playBtn.setOnClickListener(new View.OnClickListener()
		{

			@SuppressWarnings("unused")
			public void onClick(View v)
			{
				if (!isfirst)
				{
					cancelDelayHide();
					if (!isPaused)
					{
						videoView.pause();
						playBtn.setImageResource(R.mipmap.video_start);
						startbut.setVisibility(View.VISIBLE);
					} else
					{
						videoView.start();
						playBtn.setImageResource(R.mipmap.video_stop);
						startbut.setVisibility(View.GONE);
						hideControllerDelay();
					}
				} else
				{
					// First play only: setting the URI starts preparing, and onPrepared later
					// sizes the view and starts playback.
					isfirst = false;
					// 设置vedioView的播放文件地址
					videoView.setVideoURI(uri);
					// 显示视频加载框
					progressBar.setVisibility(View.VISIBLE);
					// 开始播放视频
					videoView.start();
					playBtn.setImageResource(R.mipmap.video_stop);

					hideControllerDelay();

					startbut.setVisibility(View.GONE);
				}
				// The flag is flipped after either branch. On the first play it becomes false,
				// because isPaused starts as true, and later taps alternate between pause and
				// resume.
				isPaused = !isPaused;
			}
		});

		// 全屏或者小屏
		fullscreenBtn.setOnClickListener(new View.OnClickListener()
		{
			@SuppressWarnings("deprecation")
			public void onClick(View v)
			{
				if (!isfullscreen)
				{
					hideControllerDelay();
					isfullscreen = true;
					fullscreenBtn.setImageResource(R.mipmap.video_sharink);
					// The orientation is requested only when it differs, which avoids a redundant
					// request.
					if (((Activity) context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
					{
						((Activity) context)
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					// Resizing is posted 100 ms later, so that setVideoScale re-reads the screen
					// size after the rotation request.
					myhandler.sendEmptyMessageDelayed(UPLOAD_VIDEO_SCALE, 100);
				} else
				{
					hideControllerDelay();
					isfullscreen = false;
					fullscreenBtn.setImageResource(R.mipmap.video_fullscreen);
					if (((Activity) context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					{
						((Activity) context)
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					myhandler.sendEmptyMessageDelayed(UPLOAD_VIDEO_SCALE, 100);
				}
			}
		});

		// 用户点击大按钮开始播放和暂停
		startbut.setOnClickListener(new View.OnClickListener()
		{
			@SuppressWarnings("unused")
			public void onClick(View v)
			{
				// Same state machine as the bar's play button, so both buttons keep isfirst and
				// isPaused in step.
				if (!isfirst)
				{
					cancelDelayHide();
					if (!isPaused)
					{
						videoView.pause();
						playBtn.setImageResource(R.mipmap.video_start);
						startbut.setVisibility(View.VISIBLE);
					} else
					{
						videoView.start();
						playBtn.setImageResource(R.mipmap.video_stop);
						startbut.setVisibility(View.GONE);
						hideControllerDelay();
					}
				} else
				{
					isfirst = false;
					videoView.setVideoURI(uri);

					progressBar.setVisibility(View.VISIBLE);

					videoView.start();
					playBtn.setImageResource(R.mipmap.video_stop);

					hideControllerDelay();

					startbut.setVisibility(View.GONE);
				}
				isPaused = !isPaused;
			}
		});

		// 进度条监听事件
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser)
			{

				// Progress is in ms because onPrepared sets the max to the duration; only user
				// drags seek.
				if (fromUser)
					videoView.seekTo(progress);
			}

			// 定住进度条
			public void onStartTrackingTouch(SeekBar bar)
			{
				// Holds the bar on screen while the user drags.
				myhandler.removeMessages(UPLOAD_HIDE_CONTROLLER);
			}

			/**
			 * 停止滑动进度条后延迟隐藏控制栏
			 */
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// This sends the hide message directly, the same hide that hideControllerDelay schedules.
				myhandler.sendEmptyMessageDelayed(UPLOAD_HIDE_CONTROLLER, TIME);
			}
		});

		// 当视频初始化完成的时候会执行一些代码
		// 首先设置视频容纳控件的大小
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			// Runs once the source set by setVideoURI is ready, so the duration and video size are
			// known here.
			public void onPrepared(MediaPlayer mp)
			{
				// 设置视频容纳控件的大小

				setVideoScale();

				if (isControllerShow)
				{
					showController();
				}
				
				// 获得文件播放总时长
				int duration = videoView.getDuration();
				// 将消息传递给进度条告诉他当前视频的播放的最大值是多少
				seekBar.setMax(duration);
				// 文件播放总时长除以1000变成秒
				duration = duration / 1000;
				// 将消息传递给显示时间的TextView控件将时间显示出来
				int hours = duration / 60 / 60;
				// E.g. 95,000 ms becomes 95 s, shown as 00:01:35.
				int minutes = duration / 60 % 60;
				int seconds = duration % 60;
				durationTextView.setText(String.format("%02d:%02d:%02d", hours,
						minutes, seconds));

				videoView.start();
				playBtn.setImageResource(R.mipmap.video_stop);

				startbut.setVisibility(View.GONE);

				hideControllerDelay();

				myhandler.sendEmptyMessage(UPLOAD_DATA6);
				// Starts the self-repeating progress refresh.
				myhandler.sendEmptyMessage(UPLOAD_PLAY_PROGRESS);
			}
		});

		// 添加手势检测器实例
		mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener()
				{
					/**
					 * 双击
					 */
					public boolean onDoubleTap(MotionEvent e)
					{
						return onDoubleTap(e);
					}

					/**
					 * 长按
					 */
					public void onLongPress(MotionEvent e)
					{
						onLongPress(e);
					}

					public boolean onSingleTapConfirmed(MotionEvent e)
					{
						return onSingleTapConfirmed(e);
					}

				});
	}

	/**
	 * 用户点击屏幕时切换播放和暂停，并显示或隐藏控制栏
	 */
	public boolean onSingleTapConfirmed()
	{
		// Called by the view's click listener; it both toggles playback and toggles the bar.
		getScreenSize();

		if (isfirst)
		{
			isfirst = false;
			videoView.setVideoURI(uri);

			progressBar.setVisibility(View.VISIBLE);
			videoView.start();
			playBtn.setImageResource(R.mipmap.video_stop);

			hideControllerDelay();

			startbut.setVisibility(View.GONE);
		} else
		{
			cancelDelayHide();

			if (isPaused)
			{
				videoView.start();
				playBtn.setImageResource(R.mipmap.video_stop);

				hideControllerDelay();

				startbut.setVisibility(View.GONE);
			} else
			{
				videoView.pause();
				playBtn.setImageResource(R.mipmap.video_start);

				startbut.setVisibility(View.VISIBLE);
			}
		}
		isPaused = !isPaused;
		// Hidden bar: show it and start the countdown. Shown bar: hide it now; on the first tap
		// the hide that was just scheduled is cancelled first.
		if (!isControllerShow)
		{
			showController();
			/**
			 * 让控制栏在延迟 3500ms 后自动隐居
			 */
			hideControllerDelay();
		} else
		{
			cancelDelayHide();
			hideController();
		}
		return true;
	}

	public void onLongPress(MotionEvent e)
	{
	}

	/**
	 * 双击操作，目前不做处理
	 */
	public boolean onDoubleTap(MotionEvent e)
	{
		return true;
	}

	/**
	 * 隐藏控制栏
	 */
	public void hideController()
	{
		// An already hidden bar returns early and leaves isControllerShow untouched.
		if (controlline.getVisibility() == View.GONE)
			return;
		controlline.setVisibility(View.GONE);
		this.isControllerShow = false;
	}

	/**
	 * 获得屏幕的大小
	 */
	@SuppressWarnings("deprecation")
	public void getScreenSize()
	{
		WindowManager wm = ((Activity) context).getWindowManager();

		Display display = wm.getDefaultDisplay();

		screenHeight = display.getHeight();

		screenWidth = display.getWidth();

		// E.g. a 1920 px tall screen gives 480.
		controlHeight = screenHeight / 4;
	}

	/**
	 * 延迟 3500ms 隐藏控制栏
	 */
	public void hideControllerDelay()
	{
		// Removing first means repeated calls restart the 3500 ms countdown instead of queueing
		// several hides.
		myhandler.removeMessages(UPLOAD_HIDE_CONTROLLER);
		myhandler.sendEmptyMessageDelayed(UPLOAD_HIDE_CONTROLLER, TIME);
	}

	/**
	 * 取消延迟隐藏控制栏的操作
	 */
	public void cancelDelayHide()
	{
		// Also refreshes the cached screen size before cancelling.
		getScreenSize();
		myhandler.removeMessages(UPLOAD_HIDE_CONTROLLER);
	}

	/**
	 * 显示控制栏
	 */
	public void showController()
	{
		getScreenSize();
		controlline.setVisibility(View.VISIBLE);
		isControllerShow = true;
	}

	/**
	 * 设置视频容纳控件的大小
	 */
	public void setVideoScale()
	{
		getScreenSize();

		// 取得视频容器的参数
		videoView.getLayoutParams();

		// 获得视频的宽和高
		int videoWidth = videoView.getVideoWidth();
		int videoHeight = videoView.getVideoHeight();

		// 给viedeview的布局宽和高付初始值，如果想让视频长，宽，全屏完成，视频是变形的
		int mWidth = screenWidth;
		// If the video has no size yet, or its aspect ratio matches the screen, these full-screen
		// values are used unchanged.
		int mHeight = screenHeight;

		// 如果视频的只要大于0进行下面的操作
		if (videoWidth > 0 && videoHeight > 0)
		{
			// 如果想看到视频不变形，即横向铺满，视频会产生竖向的空隙。
			if (videoWidth * mHeight > mWidth * videoHeight)
			{
				// Video wider than the screen, e.g. 1280x720 on 1080x1920: 1280*1920 > 1080*720,
				// so the height becomes 1080*720/1280 = 607.
				mHeight = mWidth * videoHeight / videoWidth;
			}
			// 如果想看到视频不变形，即竖向铺满，视频会产生横向的空隙。
			else if (videoWidth * mHeight < mWidth * videoHeight)
			{
				// Video narrower than the screen, e.g. 720x1280 on 1920x1080: the width becomes
				// 1080*720/1280 = 607.
				mWidth = mHeight * videoWidth / videoHeight;
			}
		}
		// 给视频容器装载视频
		videoView.setVideoScale(mWidth, mHeight);

		// The bar is shown again after every resize, and the window's fullscreen flag is cleared.
		showController();
		((Activity) context).getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void finish()
	{
	}

	public void onCreate()
	{
		findbyid();
	}

	public void onDestroy()
	{
		// Stops the pending auto-hide and the progress loop so that neither runs after the host is
		// destroyed.
		myhandler.removeMessages(UPLOAD_HIDE_CONTROLLER);
		myhandler.removeMessages(UPLOAD_PLAY_PROGRESS);
		myhandler.removeMessages(UPLOAD_DATA6);
	}

	public void onFreeze(Bundle outIcicle)
	{
	}

	public void onPause()
	{
		// isPaused is left unchanged, so onResume can tell a user pause from this lifecycle pause.
		playedTime = videoView.getCurrentPosition();

		videoView.pause();

		playBtn.setImageResource(R.mipmap.video_start);

		startbut.setVisibility(View.VISIBLE);
	}

	public void onResume()
	{
		// Seeks even when paused, so the saved frame position is restored either way.
		videoView.seekTo(playedTime);
		// A video the user paused stays paused.
		if (isPaused)
			return;
		videoView.start();
		// The play-state UI is set only when the VideoView reports a nonzero video height.
		if ((videoView.getVideoHeight()) != 0)
		{
			playBtn.setImageResource(R.mipmap.video_stop);

			startbut.setVisibility(View.GONE);

			hideControllerDelay();
		}
	}

	public void onRestart()
	{
	}

	public void onStop()
	{
	}

	public void showtoast(Context context, String str)
	{
		// Short toast built from the given context rather than the field.
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
}
