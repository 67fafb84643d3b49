/*
 * Connects Activity_ModifyPhone's annotated view fields to views in a layout, and later clears
 * them. The constructor looks up each id under the given root and casts it to the field's type;
 * the one-argument form uses the window's decor view as that root. unbind nulls every field and
 * works once per binding.
 */
package com.telterio.ccd.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;
import com.telterio.ccd.view.keynumber.MyKeyboardView_Num;

public class Activity_ModifyPhone_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value afterwards marks the binding as cleared.
   */
  private Activity_ModifyPhone target;

  @UiThread
  public Activity_ModifyPhone_ViewBinding(Activity_ModifyPhone target) {
    // Searching from the decor view covers the whole window content, so this must run after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_ModifyPhone_ViewBinding(Activity_ModifyPhone target, View source) {
    this.target = target;

    // Each lookup is the required form, so a missing id or a view of the wrong type fails the
    // binding rather than leaving the field null. The string names the field in that failure.
    target.loginCloseImg = Utils.findRequiredViewAsType(source, R.id.login_close_img, "field 'loginCloseImg'", ImageView.class);
    target.loginTitleTv = Utils.findRequiredViewAsType(source, R.id.login_title_tv, "field 'loginTitleTv'", TextView.class);
    target.titleLl = Utils.findRequiredViewAsType(source, R.id.title_ll, "field 'titleLl'", LinearLayout.class);
    target.userPhoneTv = Utils.findRequiredViewAsType(source, R.id.user_phone_tv, "field 'userPhoneTv'", EditText.class);
    target.loginPwdImg = Utils.findRequiredViewAsType(source, R.id.login_pwd_img, "field 'loginPwdImg'", ImageView.class);
    target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'passwordEt'", EditText.class);
    target.getSmsTv = Utils.findRequiredViewAsType(source, R.id.get_sms_tv, "field 'getSmsTv'", TextView.class);
    target.dataInputInnerLl = Utils.findRequiredViewAsType(source, R.id.data_input_inner_ll, "field 'dataInputInnerLl'", LinearLayout.class);
    target.sureBtn = Utils.findRequiredViewAsType(source, R.id.sure_btn, "field 'sureBtn'", Button.class);
    target.dataInputLl = Utils.findRequiredViewAsType(source, R.id.data_input_ll, "field 'dataInputLl'", LinearLayout.class);
    target.customKeyboard = Utils.findRequiredViewAsType(source, R.id.customKeyboard, "field 'customKeyboard'", MyKeyboardView_Num.class);
    target.mainView = Utils.findRequiredViewAsType(source, R.id.main_view, "field 'mainView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_ModifyPhone target = this.target;
    // A second unbind on the same binding throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity must not use its view fields.
    target.loginCloseImg = null;
    target.loginTitleTv = null;
    target.titleLl = null;
    target.userPhoneTv = null;
    target.loginPwdImg = null;
    target.passwordEt = null;
    target.getSmsTv = null;
    target.dataInputInnerLl = null;
    target.sureBtn = null;
    target.dataInputLl = null;
    target.customKeyboard = null;
    target.mainView = null;
  }
}
