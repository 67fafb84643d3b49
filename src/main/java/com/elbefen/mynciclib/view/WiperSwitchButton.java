/*
 * A toggle switch view that draws an on or off background bitmap with a slider bitmap over it, and
 * changes its boolean state by click, by drag or by setChecked. The state lives in nowStatus and
 * the slider's horizontal position in nowX; the click listener, onTouch and setChecked write them,
 * and onDraw reads them. On the first draw all three bitmaps are scaled once by the same ratio, so
 * the background's width matches the view width. The constructors don't call setOnTouchListener,
 * so dragging works only if a caller registers the view as its own touch listener.
 */
package com.elbefen.mynciclib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elbefen.mynciclib.R;
import com.elbefen.mynciclib.helper.BitmapDispose;

public class WiperSwitchButton extends View implements View.OnTouchListener{
 
    /**
     * 接口回调，监听开关切换状态
     *
     */
    public interface OnChangedListener {
       /**
        * Called with the switch and its new state after each click and after each touch-up or
        * cancel; setChecked does not call it.
        */
       public void OnChanged(WiperSwitchButton wiperSwitch, boolean checkState);
    }
    private Bitmap bg_on;//开（背景图）
    private Bitmap bg_off;//关（背景图）
    private Bitmap slipper_btn;//滑动块
    /**
     * nowX is in view pixels: 0 parks the slider fully off, and the background width parks it
     * fully on.
     */
    private float downX, nowX;//按下、当前所在的X坐标
    /**
     * Set after the first scaling in onDraw, so the bitmaps are scaled only once and not again on
     * each redraw.
     */
    private boolean isscalebitmap = false;
    private boolean onSlip = false;//是否处于滑动状态
    private boolean nowStatus = false;//当前状态
    private OnChangedListener listener;//当状态改变时，监听
    /**
     * Lets the anonymous click listener pass this view to the callback and invalidate it.
     */
    private WiperSwitchButton selfview = null;
 
    /**
     * 初始化方法
     * @param context
     * @param attrs
     */
    public WiperSwitchButton(Context context, AttributeSet attrs) {
       super(context, attrs);
       this.selfview = this;
       init();
    }
 
    public WiperSwitchButton(Context context) {
       super(context);
       this.selfview = this;
       init();
    }
 
    /**
     * 初始化背景图和滑动块的图
     */
    public void init(){
       // Decoded at resource size; onDraw replaces these with copies scaled to the view width.
       bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.switch_on_btn);
       bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.switch_off_btn);
       slipper_btn = BitmapFactory.decodeResource(getResources(), R.drawable.switch_point);
 
       setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				// A click flips the state and parks nowX at an end, 0 for off or the full
				// background width for on, so onDraw's half-width test picks the matching
				// background.
				if(nowStatus){
				       nowStatus = false;
				       nowX = 0;
				}else{
					nowStatus = true;
					nowX = bg_on.getWidth();
				}
				if(listener != null){
                    listener.OnChanged(selfview, nowStatus);
                }
				selfview.invalidate();
			}
		});
    }
 
    @Override
    protected void onDraw(Canvas canvas) {
       super.onDraw(canvas);
       Matrix matrix = new Matrix();
       Paint paint = new Paint();
       float x = 0;
       

       // The ratio is view width over background width: a 200 px view with a 100 px bitmap gives
       // 2.0. The same ratio goes to all three bitmaps so they keep their proportions, and the
       // width check avoids dividing by zero.
       if(isscalebitmap == false&&bg_on.getWidth()>0){
	       float scaleRatio = (float)getWidth()/(float)bg_on.getWidth();
	       bg_on = BitmapDispose.scaleBitmap(bg_on, scaleRatio, scaleRatio);
	       bg_off = BitmapDispose.scaleBitmap(bg_off, scaleRatio, scaleRatio);
	       slipper_btn = BitmapDispose.scaleBitmap(slipper_btn, scaleRatio, scaleRatio);
	       isscalebitmap = true;
       }
       
       // The background flips at the midpoint, using integer division: with a 200 px background,
       // nowX 99 draws off and 100 draws on.
       if(nowX < (bg_on.getWidth()/2)){//滑动到前半段与后半段的不同处理
          canvas.drawBitmap(bg_off, matrix, paint);//画出关闭时的背景
       }else{
          canvas.drawBitmap(bg_on, matrix, paint);//画出打开时的背景
       }
       if(onSlip){//是否是在滑动状态,
           // While dragging, the slider is centred on the finger, so half its width is subtracted:
           // a finger at 150 with a 40 px slider puts its left edge at 130.
           if(nowX >= bg_on.getWidth())// 是否划出指定范围,不能让它跑到外头,必须做处理
              x = bg_on.getWidth() - slipper_btn.getWidth()/2;//减去滑块1/2的长度
           else
              x = nowX - slipper_btn.getWidth() / 2;
       }else{
           if(nowStatus){//根据状态绘制滑块的位置
              x = bg_on.getWidth() - slipper_btn.getWidth();
           }else{
              x = 0;
           }
       }
       // Clamps the left edge to 0 through background width minus slider width: a finger at 10
       // with a 40 px slider gives -10, which becomes 0.
       if(x<0){//对滑块滑动进行异常处理，不能让滑块跑动出指定的区域
          x = 0;
       }else if(x> bg_on.getWidth() - slipper_btn.getWidth()){
          x = bg_on.getWidth() - slipper_btn.getWidth();
       }
       canvas.drawBitmap(slipper_btn, x, 0, paint);
    }
 
    @Override
    public boolean onTouch(View v, MotionEvent event) {
       switch (event.getAction()){
          case MotionEvent.ACTION_DOWN:
              // A touch-down outside the background's bounds starts no drag and returns false
              // before the redraw below.
              if(event.getX() > bg_off.getWidth() || event.getY() > bg_off.getHeight())
                  return false;
              onSlip = true;
              downX = event.getX();
              nowX = downX;
           break;
          case MotionEvent.ACTION_MOVE:
             nowX = event.getX();
             break;
          case MotionEvent.ACTION_CANCEL:
          case MotionEvent.ACTION_UP:
             onSlip = false;
             // The new state comes from where the finger is released, not from where it started; a
             // cancel is handled like a release, and the listener is called even if the state did
             // not change.
             if(event.getX() >= (bg_on.getWidth()/2)){//滑动到中点，将状态改为打开
                nowStatus = true;
                nowX = bg_on.getWidth();
             }else{
                nowStatus = false;
                nowX = 0;
             }
             if(listener != null){//开关状态改变则调用监听
                listener.OnChanged(this, nowStatus);
             }
             break;
       }
       // Every handled event redraws, and returning true consumes the event, so the view's own
       // click handling does not run for it.
       invalidate();//刷新界面
       return true;
    }
 
    /**
     * 为回调接口赋值
     * @param listener
     */
    public void setOnChangedListener(OnChangedListener listener){
        this.listener = listener;
    }
    
    /**
     * Moves the slider to the matching end and redraws without calling the listener.
     */
    public void setChecked(boolean isChecked) {
    	if (isChecked) {
    		nowX = bg_off.getWidth();
		}
    	else {
    		nowX = 0;
    	}
    	nowStatus = isChecked;
    	invalidate();
	}
 
}
