/*
 * Binds StudyFragment to its layout: the constructor finds four views in the inflated source view,
 * including the LinearLayout for mainViewDpxi, and stores them in the fragment's fields. unbind
 * clears those fields and this object's reference to the fragment.
 */
package com.telterio.ccd.module.study;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;

public class StudyFragment_ViewBinding implements Unbinder {
  private StudyFragment target;

  @UiThread
  public StudyFragment_ViewBinding(StudyFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from the layout or the view has the wrong type.
    target.item1Tv = Utils.findRequiredViewAsType(source, R.id.item1_tv, "field 'item1Tv'", TextView.class);
    target.item2Tv = Utils.findRequiredViewAsType(source, R.id.item2_tv, "field 'item2Tv'", TextView.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.mainViewDpxi = Utils.findRequiredViewAsType(source, R.id.main_view_dpxi, "field 'mainViewDpxi'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudyFragment target = this.target;
    // Unbinding twice throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item1Tv = null;
    target.item2Tv = null;
    target.viewpager = null;
    target.mainViewDpxi = null;
  }
}
