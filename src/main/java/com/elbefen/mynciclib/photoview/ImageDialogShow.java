/*
 * Builds a per-app storage directory path and shows one image in a borderless, cancelable
 * BaseDialog. startShow first sets the DrawableId placeholder and passes a non-empty urlOrPath to
 * ImageLoader.setRoundImageView, with createFileDir as its directory; tapping the dialog view
 * closes it.
 */
package com.elbefen.mynciclib.photoview;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elbefen.mynciclib.R;
import com.elbefen.mynciclib.helper.ImageLoader;
import com.elbefen.mynciclib.lib.BaseDialog;

public class ImageDialogShow {

	public static String createFileDir(final Activity activity) {
		// On Android N and later this installs a VmPolicy built with no detections, replacing any
		// policy set earlier in the process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}
		String pckg = activity.getPackageName();
		// Keeps the last package segment with its dot: "com.example.viewer" gives
		// "/Sampleco/.viewer".
		pckg = pckg.substring(pckg.lastIndexOf("."));
		final String dirPath = "/Sampleco/" + pckg;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 判断是否有SD卡
			return Environment.getExternalStorageDirectory().getPath()
					+ dirPath;
		}
		return activity.getFilesDir().getPath() + dirPath;
	}

	public static void startShow(final Activity context, String urlOrPath,
			int DrawableId) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View faceView = factory.inflate(R.layout.show_user_face, null);
		ImageView user_face = (ImageView) faceView
				.findViewById(R.id.show_user_face_img);
		user_face.setImageResource(DrawableId);
		// An empty urlOrPath keeps the placeholder; a null one throws here.
		if (urlOrPath.length()>0) {
			ImageLoader.setRoundImageView(urlOrPath, user_face, createFileDir(context), null);
		} else {
			user_face.setImageResource(DrawableId);
		}
		final BaseDialog ask = new BaseDialog(context, "self_define", 100, null);
		ask.setNoTitle();
		ask.setNoBackground();
		ask.setSelfDefineView(faceView);
		ask.setCancelable(true);
		ask.mDialogView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ask.dismiss();
			}
		});
		faceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		ask.show();
	}
}
