/*
 * Fills the three view fields of Activity_InputBarcode by id and clears them again on unbind. The
 * one-argument constructor searches the activity's window decor view. Each lookup throws when an
 * id is missing or the view has another type, naming the field in the message.
 */
package com.telterio.ccd.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;

public class Activity_InputBarcode_ViewBinding implements Unbinder {
  private Activity_InputBarcode target;

  @UiThread
  public Activity_InputBarcode_ViewBinding(Activity_InputBarcode target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_InputBarcode_ViewBinding(Activity_InputBarcode target, View source) {
    this.target = target;

    target.inputEt = Utils.findRequiredViewAsType(source, R.id.input_et, "field 'inputEt'", EditText.class);
    target.deleteImg = Utils.findRequiredViewAsType(source, R.id.delete_img, "field 'deleteImg'", ImageView.class);
    target.getscanTv = Utils.findRequiredViewAsType(source, R.id.getscan_tv, "field 'getscanTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_InputBarcode target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputEt = null;
    target.deleteImg = null;
    target.getscanTv = null;
  }
}
