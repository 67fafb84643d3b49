/*
 * Binds each of the twenty-one view fields of the login activity by finding its id in a view tree,
 * and clears them on unbind. The single-argument constructor searches the activity's window decor
 * view. Each lookup uses ButterKnife's required-view helpers, which fail with an exception naming
 * the field when the view is missing or not of the expected type, including the custom numeric
 * keyboard view. unbind may run only once; it clears its own target reference first and then nulls
 * every field it set.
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

public class Activity_Login_ViewBinding implements Unbinder {
  private Activity_Login target;

  @UiThread
  public Activity_Login_ViewBinding(Activity_Login target) {
    // Uses the window's decor view as the search root so that every view in the login layout is
    // reachable.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_Login_ViewBinding(Activity_Login target, View source) {
    this.target = target;

    // Lookups run in order; if one fails, the fields assigned before it stay set on the activity
    // and the rest stay unassigned.
    target.loginCloseImg = Utils.findRequiredViewAsType(source, R.id.login_close_img, "field 'loginCloseImg'", ImageView.class);
    target.loginTitleTv = Utils.findRequiredViewAsType(source, R.id.login_title_tv, "field 'loginTitleTv'", TextView.class);
    target.titleLl = Utils.findRequiredViewAsType(source, R.id.title_ll, "field 'titleLl'", LinearLayout.class);
    // Bound as a plain View, so no type cast or type check is applied to this one.
    target.loginTopView = Utils.findRequiredView(source, R.id.login_top_view, "field 'loginTopView'");
    target.userPhoneEt = Utils.findRequiredViewAsType(source, R.id.user_phone_et, "field 'userPhoneEt'", EditText.class);
    target.loginPwdImg = Utils.findRequiredViewAsType(source, R.id.login_pwd_img, "field 'loginPwdImg'", ImageView.class);
    target.userPasswordEt = Utils.findRequiredViewAsType(source, R.id.user_password_et, "field 'userPasswordEt'", EditText.class);
    target.getSmsTv = Utils.findRequiredViewAsType(source, R.id.get_sms_tv, "field 'getSmsTv'", TextView.class);
    target.sureBtn = Utils.findRequiredViewAsType(source, R.id.sure_btn, "field 'sureBtn'", Button.class);
    target.jiaolianLoginImg = Utils.findRequiredViewAsType(source, R.id.jiaolian_login_img, "field 'jiaolianLoginImg'", ImageView.class);
    target.jiaolianLoginTv = Utils.findRequiredViewAsType(source, R.id.jiaolian_login_tv, "field 'jiaolianLoginTv'", TextView.class);
    target.loginSwitchTv = Utils.findRequiredViewAsType(source, R.id.login_switch_tv, "field 'loginSwitchTv'", TextView.class);
    target.dataInputLl = Utils.findRequiredViewAsType(source, R.id.data_input_ll, "field 'dataInputLl'", LinearLayout.class);
    target.weixinlogin = Utils.findRequiredViewAsType(source, R.id.weixinlogin, "field 'weixinlogin'", ImageView.class);
    target.qqlogin = Utils.findRequiredViewAsType(source, R.id.qqlogin, "field 'qqlogin'", ImageView.class);
    target.wblogin = Utils.findRequiredViewAsType(source, R.id.wblogin, "field 'wblogin'", ImageView.class);
    // Checked against the app's own MyKeyboardView_Num class, so the layout must declare that
    // exact type or a subclass of it.
    target.customKeyboard = Utils.findRequiredViewAsType(source, R.id.customKeyboard, "field 'customKeyboard'", MyKeyboardView_Num.class);
    target.mainView = Utils.findRequiredViewAsType(source, R.id.main_view, "field 'mainView'", RelativeLayout.class);
    target.userYsxyImg = Utils.findRequiredViewAsType(source, R.id.user_ysxy_img, "field 'userYsxyImg'", ImageView.class);
    target.userYsxyTv = Utils.findRequiredViewAsType(source, R.id.user_ysxy_tv, "field 'userYsxyTv'", TextView.class);
    target.userYsxyLl = Utils.findRequiredViewAsType(source, R.id.user_ysxy_ll, "field 'userYsxyLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_Login target = this.target;
    // A second unbind fails here because the first call already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same twenty-one fields the constructor set, so the binding keeps no references to
    // the login views.
    target.loginCloseImg = null;
    target.loginTitleTv = null;
    target.titleLl = null;
    target.loginTopView = null;
    target.userPhoneEt = null;
    target.loginPwdImg = null;
    target.userPasswordEt = null;
    target.getSmsTv = null;
    target.sureBtn = null;
    target.jiaolianLoginImg = null;
    target.jiaolianLoginTv = null;
    target.loginSwitchTv = null;
    target.dataInputLl = null;
    target.weixinlogin = null;
    target.qqlogin = null;
    target.wblogin = null;
    target.customKeyboard = null;
    target.mainView = null;
    target.userYsxyImg = null;
    target.userYsxyTv = null;
    target.userYsxyLl = null;
  }
}
