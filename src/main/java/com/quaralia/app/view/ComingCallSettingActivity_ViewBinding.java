/*
 * Connects ComingCallSettingActivity's fields and click handlers to the views in its layout. Both
 * click listeners are DebouncingOnClickListener instances, which drop rapid repeat clicks across
 * bound views, so a double tap on the toggle button cannot flip the switch twice. The clickable
 * views are kept in fields only so unbind can detach their listeners and stop them calling into a
 * cleared activity.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.SwitchButton;

/**
 * Binds the settings views and routes the two clickable views to clickSwitch and synOrg.
 */
public class ComingCallSettingActivity_ViewBinding implements Unbinder {
  private ComingCallSettingActivity target;

  private View tbBtnView;
  private View synOrgBtnView;

  @UiThread
  public ComingCallSettingActivity_ViewBinding(final ComingCallSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // The switch field and the clickable tb_btn are separate views: taps reach the switch only
    // through clickSwitch, which can refuse them.
    target.tbOpenFile = Utils.findRequiredViewAsType(source, R.id.tb, "field 'tbOpenFile'", SwitchButton.class);
    target.tvSynTime = Utils.findRequiredViewAsType(source, R.id.tv_syn_time, "field 'tvSynTime'", TextView.class);
    // findRequiredView throws if the id is missing, with the message naming the handler that
    // needed it.
    view = Utils.findRequiredView(source, R.id.tb_btn, "method 'clickSwitch'");
    tbBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSwitch();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_syn_org, "method 'synOrg'");
    synOrgBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.synOrg();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ComingCallSettingActivity target = this.target;
    // Unbinding is allowed once; target is cleared before the fields so that a second call fails
    // fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tbOpenFile = null;
    target.tvSynTime = null;

    // Detaching the listeners stops a late click from calling methods on an activity whose fields
    // are now null.
    tbBtnView.setOnClickListener(null);
    tbBtnView = null;
    synOrgBtnView.setOnClickListener(null);
    synOrgBtnView = null;
  }
}
