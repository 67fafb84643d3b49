/*
 * Builds the header shown above a driving-school detail list. It inflates the header layout, binds
 * its widgets and fills name, logo and address from the shared static HomeFragment.currentDS_JO.
 * Banner content and playback go to DSDetailBannerHelper through setData, pause and start. Two
 * click handlers read currentDS_JO again when clicked, so they follow the school selected at that
 * moment. onDestroy releases the bindings, after which the widget fields are null.
 */
package com.telterio.ccd.module.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_LocalCodeWeb;
import com.telterio.ccd.amlocation.Activity_Position_Navigation;
import com.telterio.ccd.helper.Glide.GlideUtil;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.zhouwei.mzbanner.MZBannerView;

import java.util.ArrayList;

import org.json.JSONObject;

public class DS_DetailHeadView {
  @BindView(R.id.banner)
  MZBannerView banner;
  @BindView(R.id.ds_detail_img)
  ImageView dsDetailImg;
  @BindView(R.id.ds_detail_tv)
  TextView dsDetailTv;
  @BindView(R.id.ds_detail_address_tv)
  TextView dsDetailAddressTv;
  @BindView(R.id.ds_ll)
  LinearLayout dsLl;
  @BindView(R.id.address_ll)
  LinearLayout addressLl;
  DSDetailBannerHelper bannerHelper;

  Context context;
  View mainView;
  Unbinder unbinder;

  public DS_DetailHeadView(Context context) {

    this.context = context;
    mainView = LayoutInflater.from(context).inflate(R.layout.header_ds_detail, null);
    // Binding must come before DSDetailBannerHelper is built, because banner is null until this
    // call fills it.
    unbinder = ButterKnife.bind(this, mainView);

    bannerHelper = new DSDetailBannerHelper(context, banner);

    // If currentDS_JO is null or loading fails, the exception is only logged. The header stays
    // blank, but the listeners are still attached.
    try {
      dsDetailTv.setText(HomeFragment.currentDS_JO.optString("dsName"));
      GlideUtil.loadRoundImg(context, ApplicationApp.imgIpAdd+"/"+HomeFragment.currentDS_JO.optString("dsLogo"), dsDetailImg);
      dsDetailAddressTv.setText(HomeFragment.currentDS_JO.optString("address"));
    } catch (Exception e) {
      e.printStackTrace();
    }

    addListener();
  }

  public void addListener() {

    dsLl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        JSONObject dataJO = HomeFragment.currentDS_JO;
        Bundle b = new Bundle();
        b.putString("title", dataJO.optString("dsName"));
        // The page opens with ApplicationApp.ipAdd as its URL, and the school's "content" is
        // passed separately as webCode.
        b.putString("url", ApplicationApp.ipAdd);
        b.putString("webCode", dataJO.optString("content"));
        IntentDispose.startActivity(context, Activity_LocalCodeWeb.class, b);
      }
    });

    addressLl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        JSONObject dataJO = HomeFragment.currentDS_JO;

        Bundle b = new Bundle();
        b.putString("name", dataJO.optString("dsName"));
        b.putString("address", dataJO.optString("address"));
        b.putString("imgUrl", dataJO.optString("dsLogo"));
        // optDouble gives NaN when the school record has no coordinates.
        b.putDouble("lat", dataJO.optDouble("lat"));
        b.putDouble("lng", dataJO.optDouble("lng"));
        IntentDispose.startActivity(context, Activity_Position_Navigation.class, b);

      }
    });
  }

  public void setData(ArrayList<JSONObject> list_data) {
    bannerHelper.setData(list_data);
  }

  public void pause() {
    bannerHelper.pause();
  }

  public void start() {
    bannerHelper.start();
  }

  public View getView() {
    return mainView;
  }

  /**
   * 释放控件
   */
  public void onDestroy() {
    // Calling this a second time throws IllegalStateException, because the binding nulls its
    // target on the first unbind.
    unbinder.unbind();
  }

}
