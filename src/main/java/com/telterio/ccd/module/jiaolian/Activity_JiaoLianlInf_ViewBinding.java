package com.telterio.ccd.module.jiaolian;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;
import com.telterio.ccd.view.CustomSwipeRefreshLayout;

public class Activity_JiaoLianlInf_ViewBinding implements Unbinder {
  private Activity_JiaoLianlInf target;

  @UiThread
  public Activity_JiaoLianlInf_ViewBinding(Activity_JiaoLianlInf target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_JiaoLianlInf_ViewBinding(Activity_JiaoLianlInf target, View source) {
    this.target = target;

    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    target.swiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'", CustomSwipeRefreshLayout.class);
    target.commentLl = Utils.findRequiredViewAsType(source, R.id.comment_ll, "field 'commentLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_JiaoLianlInf target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.swiperefresh = null;
    target.commentLl = null;
  }
}
