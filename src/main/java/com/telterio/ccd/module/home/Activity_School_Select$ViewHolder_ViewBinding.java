/*
 * Binds the four widgets of one school-selection list row into an
 * Activity_School_Select.ViewHolder, and later clears them. The constructor looks up each view by
 * id inside the inflated row, and ButterKnife throws if a view is missing or has the wrong type.
 * unbind nulls every field and can run only once per binding.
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

public class Activity_School_Select$ViewHolder_ViewBinding implements Unbinder {
  private Activity_School_Select.ViewHolder target;

  @UiThread
  public Activity_School_Select$ViewHolder_ViewBinding(Activity_School_Select.ViewHolder target,
      View source) {
    this.target = target;

    target.item_img = Utils.findRequiredViewAsType(source, R.id.item_img, "field 'item_img'", ImageView.class);
    target.item_tv1 = Utils.findRequiredViewAsType(source, R.id.item_tv1, "field 'item_tv1'", TextView.class);
    target.item_tv2 = Utils.findRequiredViewAsType(source, R.id.item_tv2, "field 'item_tv2'", TextView.class);
    target.navigation_img = Utils.findRequiredViewAsType(source, R.id.navigation_img, "field 'navigation_img'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_School_Select.ViewHolder target = this.target;
    // The first unbind nulls target, so a second call fails here instead of silently clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_img = null;
    target.item_tv1 = null;
    target.item_tv2 = null;
    target.navigation_img = null;
  }
}
