package com.telterio.ccd.module.study;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;
import com.elbefen.mynciclib.view.WebViewEx;
import com.telterio.ccd.view.CustomSwipeRefreshLayout;

public class StudyFragment_Item_ViewBinding implements Unbinder {
  private StudyFragment_Item target;

  @UiThread
  public StudyFragment_Item_ViewBinding(StudyFragment_Item target, View source) {
    this.target = target;

    target.swiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'", CustomSwipeRefreshLayout.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebViewEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudyFragment_Item target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swiperefresh = null;
    target.webview = null;
  }
}
