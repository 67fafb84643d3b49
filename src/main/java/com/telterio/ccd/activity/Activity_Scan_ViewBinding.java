/*
 * Connects Activity_Scan's annotated fields to the views under a given root and sends clicks on
 * leftView, rightView, inputbarcode_tv and light_btn to its single onViewClicked handler. The
 * constructor does every lookup and listener hookup at once, and unbind undoes them: it clears the
 * target's fields and detaches the listeners. The four view fields are kept only so that unbind
 * can reach the views whose listeners it must remove.
 */
package com.telterio.ccd.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.telterio.ccd.R;

public class Activity_Scan_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private Activity_Scan target;

  private View view2131165613;

  private View view2131165873;

  private View view2131165566;

  private View view2131165625;

  @UiThread
  public Activity_Scan_ViewBinding(Activity_Scan target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_Scan_ViewBinding(final Activity_Scan target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is not found or the type does not match; the
    // description string names the field in that error.
    target.mZXingView = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'mZXingView'", ZXingView.class);
    target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.leftImg = Utils.findRequiredViewAsType(source, R.id.left_img, "field 'leftImg'", ImageView.class);
    target.leftText = Utils.findRequiredViewAsType(source, R.id.left_text, "field 'leftText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.leftView, "field 'leftView' and method 'onViewClicked'");
    target.leftView = Utils.castView(view, R.id.leftView, "field 'leftView'", RelativeLayout.class);
    view2131165613 = view;
    // The debouncing listener forwards to onViewClicked, which switches on the view id, so all
    // four views share one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.titletext = Utils.findRequiredViewAsType(source, R.id.titletext, "field 'titletext'", TextView.class);
    target.chosePhto = Utils.findRequiredViewAsType(source, R.id.chosePhto, "field 'chosePhto'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rightView, "field 'rightView' and method 'onViewClicked'");
    target.rightView = Utils.castView(view, R.id.rightView, "field 'rightView'", RelativeLayout.class);
    view2131165873 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.appTitleMain = Utils.findRequiredViewAsType(source, R.id.app_title_main, "field 'appTitleMain'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.inputbarcode_tv, "field 'inputbarcode_tv' and method 'onViewClicked'");
    target.inputbarcode_tv = Utils.castView(view, R.id.inputbarcode_tv, "field 'inputbarcode_tv'", TextView.class);
    view2131165566 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.light_btn, "field 'lightBtn' and method 'onViewClicked'");
    target.lightBtn = Utils.castView(view, R.id.light_btn, "field 'lightBtn'", ImageView.class);
    view2131165625 = view;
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
    Activity_Scan target = this.target;
    // A second unbind throws instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so any later unbind call fails at the
    // check above.
    this.target = null;

    target.mZXingView = null;
    target.titleBar = null;
    target.leftImg = null;
    target.leftText = null;
    target.leftView = null;
    target.titletext = null;
    target.chosePhto = null;
    target.rightView = null;
    target.appTitleMain = null;
    target.inputbarcode_tv = null;
    target.lightBtn = null;

    // Removing each listener drops the anonymous listener that holds a reference to the activity.
    view2131165613.setOnClickListener(null);
    view2131165613 = null;
    view2131165873.setOnClickListener(null);
    view2131165873 = null;
    view2131165566.setOnClickListener(null);
    view2131165566 = null;
    view2131165625.setOnClickListener(null);
    view2131165625 = null;
  }
}
