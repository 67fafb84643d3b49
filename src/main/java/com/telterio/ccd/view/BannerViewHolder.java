package com.telterio.ccd.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.helper.Glide.GlideUtil;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import org.json.JSONObject;

/**
 * One banner page: the advert's picture ("picture", under the file server address).
 */
public class BannerViewHolder implements MZViewHolder<JSONObject> {
    private ImageView mImageView;

    @Override
    public View createView(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mImageView;
    }

    @Override
    public void onBind(Context context, int position, JSONObject data) {
        GlideUtil.loadImg(context, ApplicationApp.imgIpAdd + "/" + data.optString("picture"), mImageView);
    }
}
