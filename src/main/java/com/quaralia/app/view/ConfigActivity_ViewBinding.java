/*
 * Connects ConfigActivity's two lists, debug switch and debug row to its fields and routes
 * btn_debug clicks to setDebug through a debouncing listener. The button view is kept only so
 * unbind can remove its listener, after which the fields are nulled and a second unbind throws.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.SwitchButton;

public class ConfigActivity_ViewBinding implements Unbinder {
  private ConfigActivity target;

  private View btnDebugView;

  @UiThread
  public ConfigActivity_ViewBinding(final ConfigActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, so the layout must
    // define all four.
    target.lvPlatform = Utils.findRequiredViewAsType(source, R.id.lv_platform, "field 'lvPlatform'", ListView.class);
    target.lvPlugin = Utils.findRequiredViewAsType(source, R.id.lv_plugin, "field 'lvPlugin'", ListView.class);
    target.sbDebug = Utils.findRequiredViewAsType(source, R.id.tb_debug, "field 'sbDebug'", SwitchButton.class);
    target.llDebug = Utils.findRequiredViewAsType(source, R.id.ll_debug, "field 'llDebug'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_debug, "method 'setDebug'");
    btnDebugView = view;
    // The debounce drops rapid repeat taps, so one double tap cannot send two open or close
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setDebug();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfigActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvPlatform = null;
    target.lvPlugin = null;
    target.sbDebug = null;
    target.llDebug = null;

    // Removing the listener keeps a late tap from calling setDebug after sbDebug has been set to
    // null.
    btnDebugView.setOnClickListener(null);
    btnDebugView = null;
  }
}
