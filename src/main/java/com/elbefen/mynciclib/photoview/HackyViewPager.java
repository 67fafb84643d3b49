/*
 * ViewPager whose touch interception returns false when the parent throws
 * IllegalArgumentException, leaving the gesture with the child view.
 */
package com.elbefen.mynciclib.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片预览的ViewPager,吞掉多指触摸时ViewPager抛出的IllegalArgumentException
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// false means not intercepted, so the child keeps receiving the event.
			return false;
		}
	}
}
