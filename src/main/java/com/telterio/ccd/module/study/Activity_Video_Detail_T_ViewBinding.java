/*
 * Connects the three annotated fields of Activity_Video_Detail_T to views by id and clears them
 * again. ButterKnife.bind(activity) finds this class by name and calls the one-argument
 * constructor, which searches the window's decor view.
 */
package com.telterio.ccd.module.study;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jzvd.JZVideoPlayerStandard;

import com.telterio.ccd.R;

public class Activity_Video_Detail_T_ViewBinding implements Unbinder {
  private Activity_Video_Detail_T target;

  @UiThread
  public Activity_Video_Detail_T_ViewBinding(Activity_Video_Detail_T target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_Video_Detail_T_ViewBinding(Activity_Video_Detail_T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another class; the quoted text names
    // the field in that error.
    target.jiecaoPlayer = Utils.findRequiredViewAsType(source, R.id.jiecao_Player, "field 'jiecaoPlayer'", JZVideoPlayerStandard.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_Video_Detail_T target = this.target;
    // A second unbind throws, because the first one clears target; the fields are nulled so the
    // activity no longer holds the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.jiecaoPlayer = null;
    target.emptyView = null;
    target.backBtn = null;
  }
}
