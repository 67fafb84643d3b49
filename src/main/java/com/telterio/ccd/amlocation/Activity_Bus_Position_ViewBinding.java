/*
 * Binds five views of Activity_Bus_Position by resource id into the activity's fields, and unbind
 * sets those fields back to null. The binding keeps a reference to the activity until unbind,
 * which may run only once.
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

public class Activity_Bus_Position_ViewBinding implements Unbinder {
  private Activity_Bus_Position target;

  @UiThread
  public Activity_Bus_Position_ViewBinding(Activity_Bus_Position target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_Bus_Position_ViewBinding(Activity_Bus_Position target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view has a
    // different type.
    target.contentFrame = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'contentFrame'", RelativeLayout.class);
    target.positionTv = Utils.findRequiredViewAsType(source, R.id.position_tv, "field 'positionTv'", TextView.class);
    target.busImg = Utils.findRequiredViewAsType(source, R.id.bus_img, "field 'busImg'", ImageView.class);
    target.selfImg = Utils.findRequiredViewAsType(source, R.id.self_img, "field 'selfImg'", ImageView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_Bus_Position target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentFrame = null;
    target.positionTv = null;
    target.busImg = null;
    target.selfImg = null;
    target.mapView = null;
  }
}
