/*
 * Binds fourteen StockDialog fields to views found by id and clears them again on unbind. The
 * constructor fills every field, and unbind sets each one to null and blocks a second call.
 */
package com.telterio.ccd.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;

public class StockDialog_ViewBinding implements Unbinder {
  private StockDialog target;

  /**
   * Uses the dialog window's decor view as the root, so the dialog's content view must already be
   * set.
   */
  @UiThread
  public StockDialog_ViewBinding(StockDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StockDialog_ViewBinding(StockDialog target, View source) {
    this.target = target;

    target.productNameTv = Utils.findRequiredViewAsType(source, R.id.product_name_tv, "field 'productNameTv'", TextView.class);
    target.subInputNumTv = Utils.findRequiredViewAsType(source, R.id.sub_input_num_tv, "field 'subInputNumTv'", TextView.class);
    target.inputNumTv = Utils.findRequiredViewAsType(source, R.id.input_num_tv, "field 'inputNumTv'", TextView.class);
    target.addInputNumTv = Utils.findRequiredViewAsType(source, R.id.add_input_num_tv, "field 'addInputNumTv'", TextView.class);
    target.add5Tv = Utils.findRequiredViewAsType(source, R.id.add_5_tv, "field 'add5Tv'", TextView.class);
    target.add10Tv = Utils.findRequiredViewAsType(source, R.id.add_10_tv, "field 'add10Tv'", TextView.class);
    target.add50Tv = Utils.findRequiredViewAsType(source, R.id.add_50_tv, "field 'add50Tv'", TextView.class);
    target.add100Tv = Utils.findRequiredViewAsType(source, R.id.add_100_tv, "field 'add100Tv'", TextView.class);
    target.sureBtn = Utils.findRequiredViewAsType(source, R.id.sure_btn, "field 'sureBtn'", Button.class);
    target.suppliserLogoImg = Utils.findRequiredViewAsType(source, R.id.suppliser_logo_img, "field 'suppliserLogoImg'", ImageView.class);
    target.suppliserNameTv = Utils.findRequiredViewAsType(source, R.id.suppliser_name_tv, "field 'suppliserNameTv'", TextView.class);
    target.closeImg = Utils.findRequiredViewAsType(source, R.id.close_img, "field 'closeImg'", ImageView.class);
    target.mainLl = Utils.findRequiredViewAsType(source, R.id.main_ll, "field 'mainLl'", RelativeLayout.class);
    target.contentRl = Utils.findRequiredViewAsType(source, R.id.content_rl, "field 'contentRl'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local and clearing the field makes a second unbind throw IllegalStateException.
    StockDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the dialog's references to its views.
    target.productNameTv = null;
    target.subInputNumTv = null;
    target.inputNumTv = null;
    target.addInputNumTv = null;
    target.add5Tv = null;
    target.add10Tv = null;
    target.add50Tv = null;
    target.add100Tv = null;
    target.sureBtn = null;
    target.suppliserLogoImg = null;
    target.suppliserNameTv = null;
    target.closeImg = null;
    target.mainLl = null;
    target.contentRl = null;
  }
}
