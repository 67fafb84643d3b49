/*
 * Wires Activity_School_Select's views into its fields by id. The one-argument constructor
 * searches the window's decor view, while the two-argument one searches a given root.
 * ButterKnife's findRequired lookups throw if an id is missing or has the wrong view type. unbind
 * clears the same four fields.
 */
package com.telterio.ccd.module.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;

public class Activity_School_Select_ViewBinding implements Unbinder {
  private Activity_School_Select target;

  @UiThread
  public Activity_School_Select_ViewBinding(Activity_School_Select target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_School_Select_ViewBinding(Activity_School_Select target, View source) {
    this.target = target;

    target.swiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'", SwipeRefreshLayout.class);
    target.searchEmptyView = Utils.findRequiredViewAsType(source, R.id.search_empty_view, "field 'searchEmptyView'", ImageView.class);
    // emptyView is bound as a plain View, with no type check, unlike the other three.
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_School_Select target = this.target;
    // target is nulled on the first unbind, so a second call throws IllegalStateException instead
    // of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swiperefresh = null;
    target.searchEmptyView = null;
    target.emptyView = null;
    target.listView = null;
  }
}
