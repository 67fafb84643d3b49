/*
 * Fills and clears HomeHeadView's bound views for ButterKnife.bind(this, mainView). The
 * constructor looks up each annotated id in the inflated header and assigns the typed view, and
 * unbind sets each of those fields back to null.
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

public class HomeHeadView_ViewBinding implements Unbinder {
  private HomeHeadView target;

  @UiThread
  public HomeHeadView_ViewBinding(HomeHeadView target, View source) {
    this.target = target;

    // Each lookup finds the id under source and casts it to the given class; if the view is
    // missing, the lookup fails here with the field name in its message.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", MZBannerView.class);
    target.chooseTv1 = Utils.findRequiredViewAsType(source, R.id.choose_tv_1, "field 'chooseTv1'", TextView.class);
    target.chooseTv2 = Utils.findRequiredViewAsType(source, R.id.choose_tv_2, "field 'chooseTv2'", TextView.class);
    target.chooseTv3 = Utils.findRequiredViewAsType(source, R.id.choose_tv_3, "field 'chooseTv3'", TextView.class);
    target.shaixuanImg = Utils.findRequiredViewAsType(source, R.id.shaixuan_img, "field 'shaixuanImg'", ImageView.class);
    target.shaixuanTv = Utils.findRequiredViewAsType(source, R.id.shaixuan_tv, "field 'shaixuanTv'", TextView.class);
    target.dsDetailImg = Utils.findRequiredViewAsType(source, R.id.ds_detail_img, "field 'dsDetailImg'", ImageView.class);
    target.dsDetailTv = Utils.findRequiredViewAsType(source, R.id.ds_detail_tv, "field 'dsDetailTv'", TextView.class);
    target.dsDetailLl = Utils.findRequiredViewAsType(source, R.id.ds_detail_ll, "field 'dsDetailLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeHeadView target = this.target;
    // A second unbind throws instead of doing nothing, and target is cleared first so this binding
    // no longer holds the header.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the header's views are null, so neither the header's methods nor its listeners
    // may touch them after onDestroy.
    target.banner = null;
    target.chooseTv1 = null;
    target.chooseTv2 = null;
    target.chooseTv3 = null;
    target.shaixuanImg = null;
    target.shaixuanTv = null;
    target.dsDetailImg = null;
    target.dsDetailTv = null;
    target.dsDetailLl = null;
  }
}
