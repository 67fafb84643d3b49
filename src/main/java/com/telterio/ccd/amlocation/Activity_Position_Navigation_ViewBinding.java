/*
 * Follows the same pattern for Activity_Position_Navigation, which gets six views: the address
 * text, the map view, three images and the content frame. Calling unbind clears those six fields
 * and the binding's own reference to the activity.
 */
package com.telterio.ccd.amlocation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;
import com.amap.api.maps.MapView;

public class Activity_Position_Navigation_ViewBinding implements Unbinder {
  private Activity_Position_Navigation target;

  @UiThread
  public Activity_Position_Navigation_ViewBinding(Activity_Position_Navigation target) {
    // The search root is the decor view, so this constructor needs setContentView to have run
    // first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_Position_Navigation_ViewBinding(Activity_Position_Navigation target, View source) {
    this.target = target;

    // Lookups run in field order. The first missing or mistyped view throws and leaves the later
    // fields unset.
    target.addressTv = Utils.findRequiredViewAsType(source, R.id.address_tv, "field 'addressTv'", TextView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    target.selfLocImg = Utils.findRequiredViewAsType(source, R.id.self_loc_img, "field 'selfLocImg'", ImageView.class);
    target.otherNavigationImg = Utils.findRequiredViewAsType(source, R.id.other_navigation_img, "field 'otherNavigationImg'", ImageView.class);
    target.dsLocImg = Utils.findRequiredViewAsType(source, R.id.ds_loc_img, "field 'dsLocImg'", ImageView.class);
    target.contentFrame = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'contentFrame'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_Position_Navigation target = this.target;
    // target doubles as an unbound flag: it is null after the first unbind, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addressTv = null;
    target.mapView = null;
    target.selfLocImg = null;
    target.otherNavigationImg = null;
    target.dsLocImg = null;
    target.contentFrame = null;
  }
}
