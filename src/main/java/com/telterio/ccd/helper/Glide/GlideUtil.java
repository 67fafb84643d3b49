package com.telterio.ccd.helper.Glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Static helpers that normalize backslashes to forward slashes in the path, then hand it to Glide
 * bound to the given context's lifecycle.
 */
public class GlideUtil {
    /**
     * 加载普通图片
     *
     * @param context
     * @param url
     * @param iv
     */
    public static void loadImg(Context context, String url, ImageView iv) {
        //把反斜杠统一替换为正斜杠
        String path = url == null ? null : url.replace("\\\\","/")
                .replace("\\","/");
        // No placeholder or error image is set here, so a failed or null load leaves the view
        // without one.
        Glide.with(context).load(path).into(iv);
    }

    /**
     * defaultImg is used as placeholder, error and fallback image, so the view shows it while
     * loading, on failure and when the model is null.
     */
    public static void loadImg(Context context, String url, ImageView iv, int defaultImg) {
        // The double backslash pair is replaced first so "a\\\\b" becomes "a/b" rather than
        // "a//b". A null url stays null, so Glide shows the fallback image.
        String path = url == null ? null : url.replace("\\\\","/")
                .replace("\\","/");
        Glide.with(context)
                .load(path)
                .placeholder(defaultImg)
                .error(defaultImg)
                .fallback(defaultImg)
                .centerCrop()
                .into(iv);
    }
    /**
     * 加载圆型图片
     *
     * @param context
     * @param url
     * @param iv
     */
    public static void loadRoundImg(Context context, String url, ImageView iv) {
        String path = url == null ? null : url.replace("\\\\","/")
                .replace("\\","/");
        // centerCrop runs before the circle transform, so the circle is cut from an already
        // cropped image.
        Glide.with(context).load(path).centerCrop()
                .transform(new GlideCircleTransform(context)).into(iv);
    }

    /**
     * 加载圆型图片
     * @param context
     * @param url
     * @param iv
     * @param defaultImg
     */
    public static void loadRoundImg(Context context, String url, ImageView iv, int defaultImg) {
        String path = url == null ? null : url.replace("\\\\","/")
                .replace("\\","/");
        Glide.with(context).load(path)
                .placeholder(defaultImg)
                .error(defaultImg)
                .fallback(defaultImg)
                .centerCrop()
                .transform(new GlideCircleTransform(context)).into(iv);
    }
    /**
     * 加载圆角图片
     *
     * @param context
     * @param url
     * @param iv
     */
    public static void loadRoundCornerImg(Context context, String url, ImageView iv) {
        String path = url == null ? null : url.replace("\\\\","/")
                .replace("\\","/");
        // Same order as the circle variant: crop first, then round the corners.
        Glide.with(context).load(path).centerCrop()
                .transform(new GlideRoundTransform(context)).into(iv);
    }
    /**
     * 加载圆角图片
     * @param context
     * @param url
     * @param iv
     * @param defaultImg
     */
    public static void loadRoundCornerImg(Context context, String url, ImageView iv, int defaultImg) {
        String path = url == null ? null : url.replace("\\\\","/")
                .replace("\\","/");
        Glide.with(context).load(path)
                .placeholder(defaultImg)
                .error(defaultImg)
                .fallback(defaultImg)
                .centerCrop()
                .transform(new GlideRoundTransform(context)).into(iv);
    }
}
