/*
 * Fills and clears HomeSelectView's bound views for ButterKnife.bind(this, view). The constructor
 * assigns each annotated field from the inflated panel, and unbind sets those fields back to null
 * and makes any later unbind throw.
 */
package com.telterio.ccd.module.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;

public class HomeSelectView_ViewBinding implements Unbinder {
  private HomeSelectView target;

  @UiThread
  public HomeSelectView_ViewBinding(HomeSelectView target, View source) {
    this.target = target;

    // Each lookup finds the id inside the panel and casts it; a missing view or a view of the
    // wrong type fails here, naming the field.
    target.type1Tv = Utils.findRequiredViewAsType(source, R.id.type1_tv, "field 'type1Tv'", TextView.class);
    target.type2Tv = Utils.findRequiredViewAsType(source, R.id.type2_tv, "field 'type2Tv'", TextView.class);
    target.type3Tv = Utils.findRequiredViewAsType(source, R.id.type3_tv, "field 'type3Tv'", TextView.class);
    target.type4Tv = Utils.findRequiredViewAsType(source, R.id.type4_tv, "field 'type4Tv'", TextView.class);
    target.type5Tv = Utils.findRequiredViewAsType(source, R.id.type5_tv, "field 'type5Tv'", TextView.class);
    target.choosePrice1Tv = Utils.findRequiredViewAsType(source, R.id.choose_price1_tv, "field 'choosePrice1Tv'", EditText.class);
    target.choosePrice2Tv = Utils.findRequiredViewAsType(source, R.id.choose_price2_tv, "field 'choosePrice2Tv'", EditText.class);
    target.resetTv = Utils.findRequiredViewAsType(source, R.id.reset_tv, "field 'resetTv'", TextView.class);
    // selectTv is public on the target, so outside code reads this same bound instance.
    target.selectTv = Utils.findRequiredViewAsType(source, R.id.select_tv, "field 'selectTv'", TextView.class);
    target.selectLl = Utils.findRequiredViewAsType(source, R.id.select_ll, "field 'selectLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeSelectView target = this.target;
    // The state check stops a second unbind, and clearing target first drops this binding's hold
    // on the panel.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the panel's listeners and methods such as resetSelectData or getSelectData would
    // reach null views, so they must not run once unbound.
    target.type1Tv = null;
    target.type2Tv = null;
    target.type3Tv = null;
    target.type4Tv = null;
    target.type5Tv = null;
    target.choosePrice1Tv = null;
    target.choosePrice2Tv = null;
    target.resetTv = null;
    target.selectTv = null;
    target.selectLl = null;
  }
}
