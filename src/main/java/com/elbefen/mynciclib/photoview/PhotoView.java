/*
 * ImageView that attaches a PhotoViewAttacher in its constructor, which takes over touch handling,
 * and forwards tap listeners to it.
 */
package com.elbefen.mynciclib.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 预览用的图片控件,单击经PhotoViewAttacher回调
 */
public class PhotoView extends ImageView {
	private final PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors end here, so every instance has an attacher.
		attacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}
}
