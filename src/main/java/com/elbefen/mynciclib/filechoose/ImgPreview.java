/*
 * Read-only image preview that maps each remote address to a local file named by the MD5 of the
 * address under savePath/img/preview/, and hands the full list of local paths to the parent
 * activity. Missing files are downloaded one after another on a background thread. When all
 * downloads have ended, the pager adapter is rebuilt on the UI thread and the current page is
 * kept.
 */
package com.elbefen.mynciclib.filechoose;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.elbefen.mynciclib.R;
import com.elbefen.mynciclib.helper.DataDispose;

import java.io.File;
import java.util.ArrayList;

/**
 * 只浏览的图片预览。extras: pos、imgPath(本地路径或网址)、savePath(网址图片的下载目录)、dialogStyle。
 * 网址图片先下载到savePath/img/preview/,下载完后刷新页面。
 */
public class ImgPreview extends LibPreviewImageActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ArrayList<String> imgPath = getIntent().getStringArrayListExtra("imgPath");
		final ArrayList<String> paths = new ArrayList<String>();
		final ArrayList<String> urls = new ArrayList<String>();
		String dir = getIntent().getStringExtra("savePath") + "/img/preview/";
		if (imgPath != null) {
			for (String p : imgPath) {
				if (p.startsWith("http")) {
					String local = dir + DataDispose.getStringMD5(p);
					paths.add(local);
					// An existing file counts as downloaded; loadImageFromUrl deletes files it
					// could not decode, so failed images are fetched again on the next visit.
					if (!new File(local).exists()) {
						urls.add(p);
					}
				} else {
					paths.add(p);
				}
			}
		}
		// Set before super.onCreate so they are already on the intent while the parent's onCreate
		// runs.
		getIntent().putExtra("path", paths);
		getIntent().putExtra("iswatching", true);
		super.onCreate(savedInstanceState);
		if (urls.isEmpty()) {
			return;
		}
		final String saveDir = dir;
		new Thread() {
			public void run() {
				for (String url : urls) {
					DataDispose.loadImageFromUrl(url, saveDir + DataDispose.getStringMD5(url));
				}
				runOnUiThread(new Runnable() {
					public void run() {
						ViewPager pager = (ViewPager) findViewById(R.id.preview_hackyviewpager);
						int current = pager.getCurrentItem();
						pager.setAdapter(new SamplePagerAdapter(paths));
						pager.setCurrentItem(current);
					}
				});
			}
		}.start();
	}
}
