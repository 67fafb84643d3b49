/*
 * Takes the row's root view explicitly, since a holder has no window to search. Each field is
 * looked up by id with a type check. unbind nulls the three fields so the holder no longer refers
 * to the row's views.
 */
package com.telterio.ccd.module.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;

/**
 * Binds the class row's views (item_home_list) to Adapter_HomeList.ViewHolder.
 */
public class Adapter_HomeList$ViewHolder_ViewBinding implements Unbinder {
  private Adapter_HomeList.ViewHolder target;

  @UiThread
  public Adapter_HomeList$ViewHolder_ViewBinding(Adapter_HomeList.ViewHolder target, View source) {
    this.target = target;

    target.item_img = Utils.findRequiredViewAsType(source, R.id.item_img, "field 'item_img'", ImageView.class);
    target.item_tv1 = Utils.findRequiredViewAsType(source, R.id.item_tv1, "field 'item_tv1'", TextView.class);
    target.item_tv2 = Utils.findRequiredViewAsType(source, R.id.item_tv2, "field 'item_tv2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Adapter_HomeList.ViewHolder target = this.target;
    // Clearing target first makes unbind work only once: a repeated call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_img = null;
    target.item_tv1 = null;
    target.item_tv2 = null;
  }
}
