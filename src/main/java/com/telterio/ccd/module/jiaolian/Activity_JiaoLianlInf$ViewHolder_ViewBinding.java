package com.telterio.ccd.module.jiaolian;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;

public class Activity_JiaoLianlInf$ViewHolder_ViewBinding implements Unbinder {
  private Activity_JiaoLianlInf.ViewHolder target;

  @UiThread
  public Activity_JiaoLianlInf$ViewHolder_ViewBinding(Activity_JiaoLianlInf.ViewHolder target, View source) {
    this.target = target;

    target.delImg = Utils.findRequiredViewAsType(source, R.id.del_img, "field 'delImg'", ImageView.class);
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'contentTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.starImg = Utils.findRequiredViewAsType(source, R.id.star_img, "field 'starImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_JiaoLianlInf.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.delImg = null;
    target.contentTv = null;
    target.timeTv = null;
    target.starImg = null;
  }
}
