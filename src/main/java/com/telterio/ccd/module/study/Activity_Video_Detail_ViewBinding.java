/*
 * Connects the seventeen annotated fields of Activity_Video_Detail to views in its layout and
 * later releases them. ButterKnife.bind(this) in the activity finds this class by name and uses
 * the one-argument constructor. Construction fills every field, unbind nulls the same fields, and
 * the stored target records whether a binding is still live.
 */
package com.telterio.ccd.module.study;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telterio.ccd.R;
import com.telterio.ccd.videoview.VideoViewZoomLayout;

public class Activity_Video_Detail_ViewBinding implements Unbinder {
  /**
   * Non-null while the binding is live. unbind clears it and relies on that to refuse a second
   * call.
   */
  private Activity_Video_Detail target;

  @UiThread
  public Activity_Video_Detail_ViewBinding(Activity_Video_Detail target) {
    // The decor view is the root of the whole window, so ids anywhere in the content layout are
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_Video_Detail_ViewBinding(Activity_Video_Detail target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view is not of the given
    // class, and the quoted text names the field in that error. The layout therefore has to
    // contain all seventeen ids.
    target.videoview = Utils.findRequiredViewAsType(source, R.id.videoview, "field 'videoview'", VideoView.class);
    target.playbtn = Utils.findRequiredViewAsType(source, R.id.playbtn, "field 'playbtn'", ImageButton.class);
    target.playTime = Utils.findRequiredViewAsType(source, R.id.play_time, "field 'playTime'", TextView.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.playDuration = Utils.findRequiredViewAsType(source, R.id.play_duration, "field 'playDuration'", TextView.class);
    target.fullscreen = Utils.findRequiredViewAsType(source, R.id.fullscreen, "field 'fullscreen'", ImageButton.class);
    target.controllayout = Utils.findRequiredViewAsType(source, R.id.controllayout, "field 'controllayout'", LinearLayout.class);
    target.myvideocontrol = Utils.findRequiredViewAsType(source, R.id.myvideocontrol, "field 'myvideocontrol'", RelativeLayout.class);
    target.playbigbtn = Utils.findRequiredViewAsType(source, R.id.playbigbtn, "field 'playbigbtn'", ImageButton.class);
    target.reloadbigbtn = Utils.findRequiredViewAsType(source, R.id.reloadbigbtn, "field 'reloadbigbtn'", ImageButton.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.hhgnewsNetworkSpeed = Utils.findRequiredViewAsType(source, R.id.hhgnews_network_speed, "field 'hhgnewsNetworkSpeed'", TextView.class);
    target.playlayout = Utils.findRequiredViewAsType(source, R.id.playlayout, "field 'playlayout'", RelativeLayout.class);
    target.videolayout = Utils.findRequiredViewAsType(source, R.id.videolayout, "field 'videolayout'", RelativeLayout.class);
    target.videozoomlayout = Utils.findRequiredViewAsType(source, R.id.videozoomlayout, "field 'videozoomlayout'", VideoViewZoomLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is copied to a local and the binding is marked released before the fields are nulled.
    // @CallSuper requires any overriding subclass to call this method.
    Activity_Video_Detail target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the activity's references to its views. After this, any code in
    // the activity that reads them gets null.
    target.videoview = null;
    target.playbtn = null;
    target.playTime = null;
    target.seekbar = null;
    target.playDuration = null;
    target.fullscreen = null;
    target.controllayout = null;
    target.myvideocontrol = null;
    target.playbigbtn = null;
    target.reloadbigbtn = null;
    target.progressBar = null;
    target.hhgnewsNetworkSpeed = null;
    target.playlayout = null;
    target.videolayout = null;
    target.videozoomlayout = null;
    target.emptyView = null;
    target.backBtn = null;
  }
}
