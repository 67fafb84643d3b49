/*
 * Wrapper for View.postOnAnimation, which exists from API 16; callers must check the SDK level
 * first.
 */
package com.elbefen.mynciclib.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
