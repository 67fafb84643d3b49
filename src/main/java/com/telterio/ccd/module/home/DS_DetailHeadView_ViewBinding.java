/*
 * Binds the six widgets of the school-detail header into DS_DetailHeadView and clears them again.
 * The constructor looks up each view by id in the inflated header. ButterKnife throws when a view
 * is missing or has the wrong type, so the layout must contain every id. unbind nulls all six
 * fields and may run only once.
 */
package com.telterio.ccd.module.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;
import com.zhouwei.mzbanner.MZBannerView;

public class DS_DetailHeadView_ViewBinding implements Unbinder {
  private DS_DetailHeadView target;

  @UiThread
  public DS_DetailHeadView_ViewBinding(DS_DetailHeadView target, View source) {
    this.target = target;

    // The banner must be an MZBannerView, because DSDetailBannerHelper is constructed with this
    // field right after binding.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", MZBannerView.class);
    target.dsDetailImg = Utils.findRequiredViewAsType(source, R.id.ds_detail_img, "field 'dsDetailImg'", ImageView.class);
    target.dsDetailTv = Utils.findRequiredViewAsType(source, R.id.ds_detail_tv, "field 'dsDetailTv'", TextView.class);
    target.dsDetailAddressTv = Utils.findRequiredViewAsType(source, R.id.ds_detail_address_tv, "field 'dsDetailAddressTv'", TextView.class);
    target.dsLl = Utils.findRequiredViewAsType(source, R.id.ds_ll, "field 'dsLl'", LinearLayout.class);
    target.addressLl = Utils.findRequiredViewAsType(source, R.id.address_ll, "field 'addressLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DS_DetailHeadView target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.dsDetailImg = null;
    target.dsDetailTv = null;
    target.dsDetailAddressTv = null;
    target.dsLl = null;
    target.addressLl = null;
  }
}
