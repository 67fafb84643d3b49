/*
 * Binds the home screen's twelve widgets into HomeFragment fields. It also sends clicks on two of
 * them, the network-status layout and the school row, to HomeFragment.onViewClicked. Those two
 * views are kept as plain View references so that unbind can detach their listeners after nulling
 * the fields. unbind may run only once, and ButterKnife throws in the constructor if any required
 * view is missing or has the wrong type.
 */
package com.telterio.ccd.module.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telterio.ccd.R;
import com.telterio.ccd.view.CustomSwipeRefreshLayout;
import com.telterio.ccd.view.HorizontalListView;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Kept only so unbind can remove the click listeners. The typed fields on target are already
   * null by then.
   */
  private View netlayoutView;
  private View schoolLlView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // Found as a plain View first and cast afterwards, because the same object needs both the
    // typed field and the click listener.
    view = Utils.findRequiredView(source, R.id.netlayout, "field 'netlayout' and method 'onViewClicked'");
    target.netlayout = Utils.castView(view, R.id.netlayout, "field 'netlayout'", RelativeLayout.class);
    netlayoutView = view;
    // DebouncingOnClickListener drops rapid repeat clicks. The clicked view is passed through so
    // onViewClicked can tell the two clickable views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mainTitleImg = Utils.findRequiredViewAsType(source, R.id.main_title_img, "field 'mainTitleImg'", ImageView.class);
    target.textView1 = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'textView1'", TextView.class);
    target.jiaoxiaoNameTv = Utils.findRequiredViewAsType(source, R.id.jiaoxiao_name_tv, "field 'jiaoxiaoNameTv'", TextView.class);
    target.jiaoxiaoChooseImg = Utils.findRequiredViewAsType(source, R.id.jiaoxiao_choose_img, "field 'jiaoxiaoChooseImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.school_ll, "field 'schoolLl' and method 'onViewClicked'");
    target.schoolLl = Utils.castView(view, R.id.school_ll, "field 'schoolLl'", LinearLayout.class);
    schoolLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.titleShuomingLv = Utils.findRequiredViewAsType(source, R.id.title_shuoming_lv, "field 'titleShuomingLv'", HorizontalListView.class);
    target.moveRightIv = Utils.findRequiredViewAsType(source, R.id.moveRight_iv, "field 'moveRightIv'", ImageView.class);
    target.titleShuoMingRl = Utils.findRequiredViewAsType(source, R.id.titleShuoMing_rl, "field 'titleShuoMingRl'", RelativeLayout.class);
    target.homeListview = Utils.findRequiredViewAsType(source, R.id.home_listview, "field 'homeListview'", ListView.class);
    target.swiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'", CustomSwipeRefreshLayout.class);
    target.mainViewDpxi = Utils.findRequiredViewAsType(source, R.id.main_view_dpxi, "field 'mainViewDpxi'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.netlayout = null;
    target.mainTitleImg = null;
    target.textView1 = null;
    target.jiaoxiaoNameTv = null;
    target.jiaoxiaoChooseImg = null;
    target.schoolLl = null;
    target.titleShuomingLv = null;
    target.moveRightIv = null;
    target.titleShuoMingRl = null;
    target.homeListview = null;
    target.swiperefresh = null;
    target.mainViewDpxi = null;

    // Removing the listeners stops these views from keeping the fragment reachable through the
    // captured target after unbinding.
    netlayoutView.setOnClickListener(null);
    netlayoutView = null;
    schoolLlView.setOnClickListener(null);
    schoolLlView = null;
  }
}
