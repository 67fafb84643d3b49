/*
 * A FrameLayout holding one child view (R.id.videolayout) that the user drags to shrink and move,
 * or slides sideways to dismiss. onInterceptTouchEvent sorts each gesture into vertical or
 * horizontal. onTouchEvent then moves the shared fields layl, layt and ratio and requests a
 * layout, and onLayout places the child from them. On release, VideoScrollTask animates layt to
 * the top or the bottom on a worker thread, relaying out on each step. It blocks touches until it
 * finishes. In landscape the child simply fills the layout.
 */
package com.telterio.ccd.videoview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.telterio.ccd.R;
import com.elbefen.mynciclib.helper.DataDispose;

/**
 * 一个仿Youtube缩放点播模块
 */

public class VideoViewZoomLayout extends FrameLayout {

    private final String TAG="YoutubeLayout";
    private Context context;
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 屏幕高度
     */
    private int screenHeight;
    /**
     * 主布局高度
     */
    private int mainlayoutH = 0;
    /**
     * 主布局宽度
     */
    private int mainlayoutW = 0;
    /**
     * 缩放比例
     */
    public static float ratio = (float) 1.0;
    /**
     * 主布局
     */
    public View mainlayout;
    /**
     * 整个大容器布局高度
     */
    public  int framelayoutH = 0;
    /**
     * 是否有触摸事件
     */
    private boolean isonTouch = false;
    /**
     * Captured once in init, and read by onLayout and onTouchEvent to choose between landscape and
     * portrait behaviour.
     */
    Configuration mConfiguration = null;
    /**
     * Null until setActivity runs; playVideo and a sideways dismiss both dereference it.
     */
    public  VideoViewController videoController =null;

    public VideoViewZoomLayout(Context context) {
        super(context);
        init(context);
        this.context=context;
    }

    public VideoViewZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        this.context=context;
    }

    public VideoViewZoomLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        this.context=context;
    }

    /**
     * 初始化
     * @param context
     */
    private void init(Context context){
        // Screen size is read once here, so later size changes do not update screenWidth or
        // screenHeight.
        DisplayMetrics dm=getResources().getDisplayMetrics();
        screenWidth =dm.widthPixels;
        screenHeight=dm.heightPixels;
        mainlayoutW=screenWidth;
        mainlayoutH=DataDispose.dip2px(context, 600);
        // ratio is static and shared by every instance, so creating a new layout resets the scale
        // for all of them.
        ratio=(float)1.0;
        //设置主区域位置
        layr=screenWidth;
        layb=mainlayoutH;
        mConfiguration=getResources().getConfiguration();
    }

    /**
     * 设置toolbar高度
     * @param h
     */
    public void settitleH(int h){
        // Precondition: call this before a vertical drag, because the ratio formula divides by
        // framelayoutH - mainlayoutH/2.
        this.framelayoutH =screenHeight-h;

    }
    /**
     * 返回是否有触摸事件
     * @return
     */
    public boolean getisonTouch(){
        return isonTouch;
    }

    @Override
    protected void onFinishInflate() {
        // Every layout and touch method after this assumes the child was found and is non-null.
        mainlayout=findViewById(R.id.videolayout);
        mainlayout.setVisibility(View.VISIBLE);
        super.onFinishInflate();

    }

    public  void setActivity(Activity activity){
        // The controller gets this layout through a lookup by its own id, which must match the
        // layout's id in the inflated tree.
        videoController =new VideoViewController(activity,(VideoViewZoomLayout) findViewById(R.id.videozoomlayout));
    }

    public  int getViewVisibility(){

        return mainlayout.getVisibility();
    }
    public void showViewOnBottom(){


    }
    public void showViewOnUp(){

    }

    public void  playVideo (String url){
        videoController.loadVideoUrl(url);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        // Children are measured first so that mainlayout.getWidth and getHeight have sizes when
        // onTouchEvent centres the child on the finger.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * In portrait the child's width is r scaled by ratio and its height is mainlayoutH scaled by
     * ratio. For example, ratio 0.5 with r=1080 and mainlayoutH=1200 gives a 540 by 600 child at
     * (layl, layt).
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //进行放置布局
        if(mConfiguration.orientation==Configuration.ORIENTATION_LANDSCAPE)
            mainlayout.layout(l, t, r,b);
        else
        mainlayout.layout((int)layl, (int)layt, (int)(layl + r*ratio), (int)(layt+mainlayoutH*ratio));
    }

    /*动画自动展开或关闭参数*/
    /**
     * 主布局左边x
     */
    float layl = (float) 0.0;
    /**
     * 主布局上面y
     */
    float layt = (float) 0.0;
    /**
     * 主布局右边x
     */
    float layr = (float) 0.0;
    /**
     * 主布局下面y
     */
    float layb = (float) 0.0;
    /**
     * 触摸按下X坐标
     */
    float downposX = (float) 0.0;
    /**
     * 触摸按下Y坐标
     */
    float downposY = (float) 0.0;

    /**
     * 是否上下滑动
     */
    boolean ishslide = false;
    /**
     * 是否左右滑动
     */
    boolean iswslide = false;

    /**
     * True from VideoScrollTask construction until onPostExecute, and while it is set both touch
     * handlers consume every event.
     */
    private  boolean isanimrun=false;

    /*动画自动展开或关闭参数*/

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(isanimrun)return true;
        switch(MotionEventCompat.getActionMasked(ev)){
            case MotionEvent.ACTION_DOWN:
                // A gesture starts with no slide, also after a landscape one whose release
                // onTouchEvent returned on before clearing the flags.
                ishslide=false;
                iswslide=false;
                isonTouch=true;
                downposX =ev.getRawX();
                downposY =ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                isonTouch=false;
                ishslide=false;
                iswslide=false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isonTouch=false;
                ishslide=false;
                iswslide=false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances use raw screen coordinates, so they are measured from the down point
                // and do not depend on where the child currently sits.
                float slideh= Math.abs(downposY -ev.getRawY());
                float slidew= Math.abs(downposX -ev.getRawX());
                // Vertical wins when it passes 80 px and beats the horizontal distance, e.g.
                // dy=100 and dx=50. A horizontal slide counts only when ratio is exactly 0.5, that
                // is, when the child is fully docked at the bottom.
                if(slideh>80&&slideh>slidew){
                    ishslide=true;//是上下滑动
                }else if(slidew>80&&ratio==0.5){
                    iswslide=true;
                }
                break;
            default :
                break;
        }
        super.onInterceptTouchEvent(ev);
        // Returning true once a direction is chosen steals the rest of the gesture from the child.
        return (ishslide|| iswslide);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(isanimrun)return true;
        // Landscape gestures are consumed with no movement, so the child stays full size.
        if(mConfiguration.orientation==Configuration.ORIENTATION_LANDSCAPE) return true;
        int actionMask = event.getAction();
        try{
            if(!iswslide) {
                event.getX();
                event.getY();
            }

            if(ishslide){
                // Centres the child on the finger, clamped to [0, framelayoutH - mainlayoutH/2].
                // With framelayoutH=1800 and mainlayoutH=1200 the range is 1200, so layt=600 gives
                // ratio = 1 - 600/1200/2 = 0.75, and layt=1200 gives 0.5.
                layt = (int)(event.getY()-mainlayout.getHeight()/2);
                if(layt<=0) layt=0;
                if(layt+mainlayoutH/2> framelayoutH) {
                    layt= framelayoutH-mainlayoutH/2;
                }
                //动画上下滑动变化
                ratio=1-layt/(framelayoutH-mainlayoutH/2)/2;
                requestLayout();
            }

            if(iswslide){
                // layl is clamped only at 0, so the child can move right but not past the left
                // edge while dragging.
                layl = event.getRawX()-mainlayout.getWidth()/2;
                if(layl<0) layl=0;
                Log.e("ttest","layl="+layl);
                // Alpha fades with the finger's x position across the screen, e.g. x=540 on a 1080
                // px screen gives alpha 0.5.
                float alpha=event.getRawX()/screenWidth;
                mainlayout.setAlpha(1-alpha);
                requestLayout();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        if ((actionMask == MotionEvent.ACTION_UP)
                || (actionMask == MotionEvent.ACTION_CANCEL)) {
            if(iswslide){
                // A release more than 100 px left or right of the down point stops playback and
                // hides the child with a slide animation. A shorter slide snaps the child back to
                // x=0 at full opacity.
                if(downposX -event.getRawX()>100){
                    videoController.videoView.stopPlayback();
                    mainlayout.setVisibility(View.GONE);
                    Animation an= AnimationUtils.loadAnimation(context, R.anim.push_left_out);
                    mainlayout.startAnimation(an);
                }else if(downposX -event.getRawX()<-100){
                    videoController.videoView.stopPlayback();
                    mainlayout.setVisibility(View.GONE);
                    Animation an= AnimationUtils.loadAnimation(context, R.anim.push_right_in);
                    mainlayout.startAnimation(an);
                }else{
                    layl=0;
                    mainlayout.setAlpha(1);
                    requestLayout();
                }
            }else if(ishslide) {
                Log.e("tag", "ratio=" + ratio);
                // 0.75 is the halfway point of layt's range (see the example above), so the child
                // finishes toward whichever end is nearer.
                if (ratio >= 0.75)
                    new VideoScrollTask(true, false).execute();
                else
                    new VideoScrollTask(false, false).execute();
            }
            // The flags are cleared here, so the value returned below is false for every release.
            ishslide=false;
            iswslide=false;
            isonTouch=false;
        }

        super.onTouchEvent(event);
        return (ishslide|| iswslide);
    }

    public  void  moveBottomToUp(){
    }

    public  void  moveUpToBottom(){

    }


    private  void  sendOnTouchBoardCast(boolean touch){
        Log.e("tag", "sendBoradCast touch="+touch);
        Intent intent=new Intent();
        intent.setAction("android.intent.action.contentactivity");
        intent.putExtra("action","ontouch");
        intent.putExtra("isontouch",touch);
        context.sendBroadcast(intent);
    }

    /**
     * 上下滑动动画
     *
     */
    class VideoScrollTask extends AsyncTask<Integer,Integer,Integer> {


        private boolean bottomTotop = false;
        int perdistence=0;
        boolean isclose=false;

        /**
         * perdistence is framelayoutH/50, e.g. 36 px for 1800, which covers a 1200 px range in
         * about 34 steps of 3 ms each.
         */
        public  VideoScrollTask(boolean bottomToTop,boolean isclose){
            this.bottomTotop=bottomToTop;
            perdistence =framelayoutH/50;
            // Set in the constructor, on the calling thread, so touches are blocked from the
            // moment the task is created.
            isanimrun=true;
            this.isclose=isclose;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            //当底部是由底部向顶部移动
            if(bottomTotop){

                // Runs on a worker thread and writes the shared layt and ratio that onLayout reads
                // on the main thread.
                while(true) {
                    try {
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The int cast and the clamp leave layt on whole values that land exactly on
                    // the bound, which lets the equality test below end the loop.
                    layt = (int) (layt - perdistence);
                    if (layt <= 0) layt = 0;
                    ratio = 1 - layt / (framelayoutH - mainlayoutH /2) / 2;

                    if (layt == 0) {
                        //结束加载
                        break;
                    }
                    // The final step breaks before publishing, so onPostExecute's requestLayout
                    // draws the end position.
                    publishProgress();
                }
            }else {
                //当底部是顶部移动到底部的时候
                while (true) {
                    try {
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e("ttest","false layt="+layt+" ratio="+ratio+" framelayoutH="+ framelayoutH+" screenHeight="+screenHeight+" mainlayoutH="+mainlayoutH);
                    layt = (int) (layt + perdistence);
                    // Same upper bound as the drag in onTouchEvent: the child's top stops at
                    // framelayoutH - mainlayoutH/2, where ratio becomes 0.5.
                    if(layt+mainlayoutH/2> framelayoutH) {
                         layt= framelayoutH-mainlayoutH/2;
                    }
                    ratio =1- layt/(framelayoutH-mainlayoutH/2) / 2;
                    if (layt == framelayoutH-mainlayoutH/2) {
                        //结束加载
                        break;
                    }
                    publishProgress();
                }
            }


            return  0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Progress carries no values and only triggers a relayout on the main thread from the
            // fields the worker updated.
            requestLayout();
        }


        @Override
        protected void onPostExecute(Integer result) {
            // Clearing this re-enables touch handling once the child has reached its end position.
            isanimrun=false;
            if(isclose){
                //如果只关闭视频，直接隐藏播放控件
                mainlayout.setVisibility(View.GONE);
            }

            // Receivers registered for this action get the extras action=ontouch and
            // isontouch=false when an animation ends.
            sendOnTouchBoardCast(false);
            requestLayout();
            super.onPostExecute(result);
        }


    }

    /**
     * 关闭Web页面
     */
    public void closeView(){

        // Animates to the bottom like a downward release, then hides the child because isclose is
        // true.
        new VideoScrollTask(false,true).execute();

    }

    public  void openVideo(){
        // A child hidden by a sideways dismiss may still hold a non-zero layl, and this puts it
        // back at the left edge. It does not make the child visible.
        if(mainlayout.getVisibility()!=View.VISIBLE){
            layl = (float) 0.0;
        }
    }


}
