package com.telterio.ccd.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * The player view VideoContorler drives: a platform VideoView that remembers the loaded video's
 * size (0 until one is prepared) and takes the display size given by setVideoScale.
 */
public class VideoView extends android.widget.VideoView {
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mScaleWidth = 0;
    private int mScaleHeight = 0;

    public VideoView(Context context) {
        super(context);
        setOnPreparedListener(null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(null);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnPreparedListener(null);
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                if (l != null) l.onPrepared(mp);
            }
        });
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * 设置视频显示大小
     */
    public void setVideoScale(int width, int height) {
        mScaleWidth = width;
        mScaleHeight = height;
        if (getLayoutParams() != null) {
            getLayoutParams().width = width;
            getLayoutParams().height = height;
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mScaleWidth > 0 && mScaleHeight > 0) {
            setMeasuredDimension(mScaleWidth, mScaleHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
