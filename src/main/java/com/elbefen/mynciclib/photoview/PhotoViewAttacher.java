/*
 * Installs itself as the ImageView's touch listener and feeds every event to a GestureDetector.
 * Confirmed single taps become onViewTap with view coordinates, and long presses become
 * performLongClick.
 */
package com.elbefen.mynciclib.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView接上单击回调:单击时报告点击位置
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final GestureDetector detector;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		detector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (viewTapListener != null) {
					viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
					return true;
				}
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// Needed because onTouch consumes every event, so the view's own long-click
				// handling never runs.
				PhotoViewAttacher.this.imageView.performLongClick();
			}
		});
		imageView.setOnTouchListener(this);
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		// Returning true keeps the whole gesture coming to the detector.
		return true;
	}
}
