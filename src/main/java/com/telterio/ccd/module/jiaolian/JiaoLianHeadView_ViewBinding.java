/*
 * Connects JiaoLianHeadView's fields to views in its inflated layout, and clears them again. The
 * constructor looks up each id under source and casts it to the field's type. unbind nulls those
 * same fields and drops the target reference. ButterKnife.bind in JiaoLianHeadView creates this
 * object and returns it as the Unbinder that onDestroy calls.
 */
package com.telterio.ccd.module.jiaolian;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;

public class JiaoLianHeadView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and null afterwards. The null marks the bindings as
   * already cleared.
   */
  private JiaoLianHeadView target;

  @UiThread
  public JiaoLianHeadView_ViewBinding(JiaoLianHeadView target, View source) {
    this.target = target;

    // Each lookup fails with an exception that names the quoted field if the id is absent under
    // source or the view has another type. So the layout has to contain all of these ids.
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.jiaoxueIng = Utils.findRequiredViewAsType(source, R.id.jiaoxue_ing, "field 'jiaoxueIng'", LinearLayout.class);
    target.jiaolianNameTv = Utils.findRequiredViewAsType(source, R.id.jiaolian_name_tv, "field 'jiaolianNameTv'", TextView.class);
    target.jiaolianSexImg = Utils.findRequiredViewAsType(source, R.id.jiaolian_sex_img, "field 'jiaolianSexImg'", ImageView.class);
    target.jiaolianTv1 = Utils.findRequiredViewAsType(source, R.id.jiaolian_tv1, "field 'jiaolianTv1'", TextView.class);
    target.jiaolianTv2 = Utils.findRequiredViewAsType(source, R.id.jiaolian_tv2, "field 'jiaolianTv2'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.timeLl = Utils.findRequiredViewAsType(source, R.id.time_ll, "field 'timeLl'", LinearLayout.class);
    target.codeTv = Utils.findRequiredViewAsType(source, R.id.code_tv, "field 'codeTv'", TextView.class);
    target.featureLl = Utils.findRequiredViewAsType(source, R.id.feature_ll, "field 'featureLl'", LinearLayout.class);
    target.levelTv = Utils.findRequiredViewAsType(source, R.id.level_tv, "field 'levelTv'", TextView.class);
    target.allyearLl = Utils.findRequiredViewAsType(source, R.id.allyear_ll, "field 'allyearLl'", LinearLayout.class);
    target.starTv = Utils.findRequiredViewAsType(source, R.id.star_tv, "field 'starTv'", TextView.class);
    target.starLl = Utils.findRequiredViewAsType(source, R.id.star_ll, "field 'starLl'", LinearLayout.class);
    target.userInfoLin = Utils.findRequiredViewAsType(source, R.id.user_info_lin, "field 'userInfoLin'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JiaoLianHeadView target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so a later unbind call sees null even if nulling
    // the fields were interrupted.
    this.target = null;

    // Nulling the fields drops the head view's references to the layout's views, so they can be
    // collected even while the head view object stays alive.
    target.img = null;
    target.jiaoxueIng = null;
    target.jiaolianNameTv = null;
    target.jiaolianSexImg = null;
    target.jiaolianTv1 = null;
    target.jiaolianTv2 = null;
    target.timeTv = null;
    target.timeLl = null;
    target.codeTv = null;
    target.featureLl = null;
    target.levelTv = null;
    target.allyearLl = null;
    target.starTv = null;
    target.starLl = null;
    target.userInfoLin = null;
  }
}
