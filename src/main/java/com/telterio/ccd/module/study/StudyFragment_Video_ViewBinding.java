/*
 * Binds StudyFragment_Video to its layout: the constructor finds five views in the inflated source
 * view and stores them in the fragment's fields. unbind clears those fields and this object's
 * reference to the fragment.
 */
package com.telterio.ccd.module.study;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;

public class StudyFragment_Video_ViewBinding implements Unbinder {
  private StudyFragment_Video target;

  @UiThread
  public StudyFragment_Video_ViewBinding(StudyFragment_Video target, View source) {
    this.target = target;

    // The findRequired calls throw if the id is missing from the layout or the view has a
    // different type.
    target.item1Tv = Utils.findRequiredViewAsType(source, R.id.item1_tv, "field 'item1Tv'", TextView.class);
    target.item2Tv = Utils.findRequiredViewAsType(source, R.id.item2_tv, "field 'item2Tv'", TextView.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.item1LineView = Utils.findRequiredView(source, R.id.item1_line_view, "field 'item1LineView'");
    target.item2LineView = Utils.findRequiredView(source, R.id.item2_line_view, "field 'item2LineView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StudyFragment_Video target = this.target;
    // A second unbind call throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item1Tv = null;
    target.item2Tv = null;
    target.viewpager = null;
    target.item1LineView = null;
    target.item2LineView = null;
  }
}
