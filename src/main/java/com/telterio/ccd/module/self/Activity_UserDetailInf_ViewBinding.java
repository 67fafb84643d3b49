/*
 * Connects each @BindView field of Activity_UserDetailInf to its view in the layout and clears
 * those fields again. The one-argument constructor searches the window's decor view, so it only
 * works after setContentView; the two-argument form searches any given root. Each lookup uses
 * Utils.findRequiredViewAsType, which casts the view to the field's declared class and fails with
 * the quoted field name if the id is missing or the view is of another type. unbind clears the
 * stored target before the fields, so a second call throws instead of running twice.
 */
package com.telterio.ccd.module.self;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;

public class Activity_UserDetailInf_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the binding as already cleared.
   */
  private Activity_UserDetailInf target;

  @UiThread
  public Activity_UserDetailInf_ViewBinding(Activity_UserDetailInf target) {
    // Uses the decor view as the root so every id in the content layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_UserDetailInf_ViewBinding(Activity_UserDetailInf target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when a view cannot be found or cast,
    // which helps trace a layout that lacks an id.
    target.selfImg = Utils.findRequiredViewAsType(source, R.id.self_img, "field 'selfImg'", ImageView.class);
    target.selfImgLl = Utils.findRequiredViewAsType(source, R.id.self_img_ll, "field 'selfImgLl'", LinearLayout.class);
    target.selfNameTv = Utils.findRequiredViewAsType(source, R.id.self_name_tv, "field 'selfNameTv'", TextView.class);
    target.selfNameLl = Utils.findRequiredViewAsType(source, R.id.self_name_ll, "field 'selfNameLl'", LinearLayout.class);
    target.selfPhoneTv = Utils.findRequiredViewAsType(source, R.id.self_phone_tv, "field 'selfPhoneTv'", TextView.class);
    target.selfPhoneLl = Utils.findRequiredViewAsType(source, R.id.self_phone_ll, "field 'selfPhoneLl'", LinearLayout.class);
    target.selfIdcardTv = Utils.findRequiredViewAsType(source, R.id.self_idcard_tv, "field 'selfIdcardTv'", TextView.class);
    target.selfIdcardLl = Utils.findRequiredViewAsType(source, R.id.self_idcard_ll, "field 'selfIdcardLl'", LinearLayout.class);
    target.wxBindTv = Utils.findRequiredViewAsType(source, R.id.wx_bind_tv, "field 'wxBindTv'", TextView.class);
    target.wxBindLl = Utils.findRequiredViewAsType(source, R.id.wx_bind_ll, "field 'wxBindLl'", LinearLayout.class);
    target.modifyPwdTv = Utils.findRequiredViewAsType(source, R.id.modify_pwd_tv, "field 'modifyPwdTv'", TextView.class);
    target.modifyPwdLl = Utils.findRequiredViewAsType(source, R.id.modify_pwd_ll, "field 'modifyPwdLl'", LinearLayout.class);
    target.addressTv = Utils.findRequiredViewAsType(source, R.id.address_tv, "field 'addressTv'", TextView.class);
    target.addressLl = Utils.findRequiredViewAsType(source, R.id.address_ll, "field 'addressLl'", LinearLayout.class);
    target.userInfoLin = Utils.findRequiredViewAsType(source, R.id.user_info_lin, "field 'userInfoLin'", LinearLayout.class);
    target.updateInfoCancel = Utils.findRequiredViewAsType(source, R.id.update_info_cancel, "field 'updateInfoCancel'", TextView.class);
    target.updateInfoTitleTv = Utils.findRequiredViewAsType(source, R.id.update_info_title_tv, "field 'updateInfoTitleTv'", TextView.class);
    target.updateInfoSure = Utils.findRequiredViewAsType(source, R.id.update_info_sure, "field 'updateInfoSure'", TextView.class);
    target.updateInfoEt = Utils.findRequiredViewAsType(source, R.id.update_info_et, "field 'updateInfoEt'", EditText.class);
    target.edLl = Utils.findRequiredViewAsType(source, R.id.ed_ll, "field 'edLl'", LinearLayout.class);
    target.updateRl = Utils.findRequiredViewAsType(source, R.id.update_rl, "field 'updateRl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_UserDetailInf target = this.target;
    // A second unbind call ends here with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field drops the activity's references to its views; each new @BindView
    // field needs a matching lookup above and a line here.
    target.selfImg = null;
    target.selfImgLl = null;
    target.selfNameTv = null;
    target.selfNameLl = null;
    target.selfPhoneTv = null;
    target.selfPhoneLl = null;
    target.selfIdcardTv = null;
    target.selfIdcardLl = null;
    target.wxBindTv = null;
    target.wxBindLl = null;
    target.modifyPwdTv = null;
    target.modifyPwdLl = null;
    target.addressTv = null;
    target.addressLl = null;
    target.userInfoLin = null;
    target.updateInfoCancel = null;
    target.updateInfoTitleTv = null;
    target.updateInfoSure = null;
    target.updateInfoEt = null;
    target.edLl = null;
    target.updateRl = null;
  }
}
