/*
 * Binds each of the eleven @BindView fields of the white-title base activity by finding its id in
 * a view tree, and clears them again on unbind. The single-argument constructor searches the
 * activity's window decor view, so any view in the window can be found. Each lookup uses
 * ButterKnife's required-view helpers, which fail with an exception naming the field when a view
 * is missing or of the wrong type. Fields that are not bound, such as addView and base_context,
 * are left alone in both directions.
 */
package com.telterio.ccd.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;

public class Activity_LibBase_White_ViewBinding implements Unbinder {
  private Activity_LibBase_White target;

  @UiThread
  public Activity_LibBase_White_ViewBinding(Activity_LibBase_White target) {
    // The decor view is the root of the whole window, so both the title bar and the content
    // container are reachable from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_LibBase_White_ViewBinding(Activity_LibBase_White target, View source) {
    this.target = target;

    // Lookups run in order; if one fails, the fields assigned before it stay set and the rest stay
    // unassigned.
    target.leftImg = Utils.findRequiredViewAsType(source, R.id.left_img, "field 'leftImg'", ImageView.class);
    target.leftText = Utils.findRequiredViewAsType(source, R.id.left_text, "field 'leftText'", TextView.class);
    target.leftView = Utils.findRequiredViewAsType(source, R.id.leftView, "field 'leftView'", RelativeLayout.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.rightView1Text = Utils.findRequiredViewAsType(source, R.id.rightView1_text, "field 'rightView1Text'", TextView.class);
    target.rightView1 = Utils.findRequiredViewAsType(source, R.id.rightView1, "field 'rightView1'", LinearLayout.class);
    target.rightViewText = Utils.findRequiredViewAsType(source, R.id.rightView_text, "field 'rightViewText'", TextView.class);
    target.rightView = Utils.findRequiredViewAsType(source, R.id.rightView, "field 'rightView'", LinearLayout.class);
    target.appTitleMain = Utils.findRequiredViewAsType(source, R.id.app_title_main, "field 'appTitleMain'", RelativeLayout.class);
    // Bound as a plain View, so no type cast or type check is applied.
    target.baseTitleBottomLine = Utils.findRequiredView(source, R.id.base_title_bottom_line, "field 'baseTitleBottomLine'");
    target.mainlayout = Utils.findRequiredViewAsType(source, R.id.mainlayout, "field 'mainlayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_LibBase_White target = this.target;
    // A second unbind fails here because the target reference was already cleared by the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls exactly the eleven fields set in the constructor, releasing the binding's references
    // to the views.
    target.leftImg = null;
    target.leftText = null;
    target.leftView = null;
    target.titleText = null;
    target.rightView1Text = null;
    target.rightView1 = null;
    target.rightViewText = null;
    target.rightView = null;
    target.appTitleMain = null;
    target.baseTitleBottomLine = null;
    target.mainlayout = null;
  }
}
