/*
 * Binds Fragment_Left's side-menu views from a root view the caller supplies. There are eleven
 * fields, and seven of them also get click listeners that all call the same onViewClicked. The
 * clickable views are kept here so that unbind can remove their listeners after clearing the
 * fragment's fields.
 */
package com.telterio.ccd.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telterio.ccd.R;
import com.telterio.ccd.view.LineBreakLayout;

public class Fragment_Left_ViewBinding implements Unbinder {
  private Fragment_Left target;

  /**
   * These views are kept only so unbind can detach each listener, and they are null after unbind.
   */
  private View leftDrawerView;
  private View leftShareLlView;
  private View leftCallLlView;
  private View leftSettingLlView;
  private View leftAboutLlView;
  private View becomeYewuyuanLlView;
  private View roleLlView;

  @UiThread
  public Fragment_Left_ViewBinding(Fragment_Left target, View source) {
    // The fragment is stored so unbind can clear its fields and detect a second call.
    this.target = target;

    View view;
    // Fields without a listener use one typed lookup. Fields with a listener take two steps, find
    // and then cast, so the found view can also be kept for unbind.
    target.userFace = Utils.findRequiredViewAsType(source, R.id.user_face, "field 'userFace'", ImageView.class);
    // The description string names both the field and the method, and it appears in the exception
    // if the id is missing.
    view = Utils.findRequiredView(source, R.id.left_drawer, "field 'left_drawer' and method 'onViewClicked'");
    target.left_drawer = Utils.castView(view, R.id.left_drawer, "field 'left_drawer'", LinearLayout.class);
    leftDrawerView = view;
    // All seven listeners share onViewClicked, which must tell the views apart by the clicked view
    // passed in. Debouncing drops taps that arrive in quick succession, so that one tap triggers
    // one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // userName and userPhone, like userFace and lineBreakLayout, are bound with no listener.
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.userPhone = Utils.findRequiredViewAsType(source, R.id.user_phone, "field 'userPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.left_share_ll, "field 'leftShareLl' and method 'onViewClicked'");
    target.leftShareLl = Utils.castView(view, R.id.left_share_ll, "field 'leftShareLl'", LinearLayout.class);
    leftShareLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.left_call_ll, "field 'leftCallLl' and method 'onViewClicked'");
    target.leftCallLl = Utils.castView(view, R.id.left_call_ll, "field 'leftCallLl'", LinearLayout.class);
    leftCallLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.left_setting_ll, "field 'leftSettingLl' and method 'onViewClicked'");
    target.leftSettingLl = Utils.castView(view, R.id.left_setting_ll, "field 'leftSettingLl'", LinearLayout.class);
    leftSettingLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.left_about_ll, "field 'leftAboutLl' and method 'onViewClicked'");
    target.leftAboutLl = Utils.castView(view, R.id.left_about_ll, "field 'leftAboutLl'", LinearLayout.class);
    leftAboutLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.become_yewuyuan_ll, "field 'become_yewuyuan_ll' and method 'onViewClicked'");
    target.become_yewuyuan_ll = Utils.castView(view, R.id.become_yewuyuan_ll, "field 'become_yewuyuan_ll'", LinearLayout.class);
    becomeYewuyuanLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // lineBreakLayout is a custom layout from this app's view package, bound with no click
    // handling.
    target.lineBreakLayout = Utils.findRequiredViewAsType(source, R.id.lineBreakLayout, "field 'lineBreakLayout'", LineBreakLayout.class);
    view = Utils.findRequiredView(source, R.id.role_ll, "field 'role_ll' and method 'onViewClicked'");
    target.role_ll = Utils.castView(view, R.id.role_ll, "field 'role_ll'", LinearLayout.class);
    roleLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_Left target = this.target;
    // A null target means unbind has already run, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userFace = null;
    target.left_drawer = null;
    target.userName = null;
    target.userPhone = null;
    target.leftShareLl = null;
    target.leftCallLl = null;
    target.leftSettingLl = null;
    target.leftAboutLl = null;
    target.become_yewuyuan_ll = null;
    target.lineBreakLayout = null;
    target.role_ll = null;

    // Each anonymous listener captures the fragment, so removing the listeners stops these views
    // from holding a reference to it.
    leftDrawerView.setOnClickListener(null);
    leftDrawerView = null;
    leftShareLlView.setOnClickListener(null);
    leftShareLlView = null;
    leftCallLlView.setOnClickListener(null);
    leftCallLlView = null;
    leftSettingLlView.setOnClickListener(null);
    leftSettingLlView = null;
    leftAboutLlView.setOnClickListener(null);
    leftAboutLlView = null;
    becomeYewuyuanLlView.setOnClickListener(null);
    becomeYewuyuanLlView = null;
    roleLlView.setOnClickListener(null);
    roleLlView = null;
  }
}
