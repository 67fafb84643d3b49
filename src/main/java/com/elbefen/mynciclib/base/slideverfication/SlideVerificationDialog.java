/*
 * Builds its layout in code and places a green mark at a random point on a 0 to 100 SeekBar, and
 * checks progress only when the thumb is released. A hit dismisses the dialog and reports success.
 * A miss reports failure with the new count and moves the mark, so the callback may hear several
 * failures before one success.
 */
package com.elbefen.mynciclib.base.slideverfication;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

/**
 * 滑动行为验证:把滑块拖到标记处松手即通过;没对准时记一次失败并换一个位置
 */
public class SlideVerificationDialog extends Dialog {
	/**
	 * Receives each outcome; falseNums is the running count of misses, and on success it is the
	 * number of misses before it.
	 */
	public interface SlideVerificationInterface {
		void verificationResult(boolean isSuccess, int falseNums);
	}

	/** 松手位置与标记相差不超过此值(0~100)算通过 */
	static final int TOLERANCE = 4;
	final String projectType;
	final SlideVerificationInterface callback;
	final Random random = new Random();
	final SeekBar seekBar;
	final View mark;
	int target;
	int falseNums = 0;

	public SlideVerificationDialog(Context context, String projectType, SlideVerificationInterface callback) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.projectType = projectType;
		this.callback = callback;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(40, 40, 40, 40);
		TextView title = new TextView(context);
		title.setText("请拖动滑块到绿色标记处");
		title.setTextColor(Color.parseColor("#333333"));
		title.setGravity(Gravity.CENTER);
		root.addView(title);
		FrameLayout track = new FrameLayout(context);
		seekBar = new SeekBar(context);
		seekBar.setMax(100);
		track.addView(seekBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
		// Added after the SeekBar so the track does not cover it.
		mark = new View(context);
		mark.setBackgroundColor(Color.parseColor("#4CAF50"));
		track.addView(mark, new FrameLayout.LayoutParams(24, 60, Gravity.CENTER_VERTICAL));
		root.addView(track, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
		setContentView(root);
		newTarget();
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				check(seekBar.getProgress());
			}
		});
	}

	void newTarget() {
		// nextInt(61) gives 0 to 60, so the target lies in 30 to 90, at least 30 away from the
		// starting progress of 0.
		target = 30 + random.nextInt(61);
		seekBar.setProgress(0);
		// Posted so the offset is computed after layout, when the SeekBar and the mark have real
		// widths.
		mark.post(new Runnable() {
			@Override
			public void run() {
				// Maps the target onto the track between the paddings and centres the mark on it;
				// e.g. width 600, paddings 30, mark 24 and target 50 give 540*0.5+30-12 = 288.
				mark.setTranslationX((seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight())
						* target / 100f + seekBar.getPaddingLeft() - mark.getWidth() / 2f);
			}
		});
	}

	void check(int progress) {
		// With TOLERANCE 4 and target 47, a release at 51 passes and one at 52 fails.
		if (Math.abs(progress - target) <= TOLERANCE) {
			dismiss();
			if (callback != null) {
				callback.verificationResult(true, falseNums);
			}
		} else {
			falseNums++;
			if (callback != null) {
				callback.verificationResult(false, falseNums);
			}
			// Resets the thumb to 0 and draws a fresh target.
			newTarget();
		}
	}
}
