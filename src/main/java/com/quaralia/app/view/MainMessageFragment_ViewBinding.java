/*
 * Looks up the two lists, the refresh layout and the partition line in MainMessageFragment's
 * layout by id and assigns them to its fields, failing if any view is missing. unbind sets those
 * fields back to null and forgets the target. Calling unbind a second time throws.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class MainMessageFragment_ViewBinding implements Unbinder {
  private MainMessageFragment target;

  @UiThread
  public MainMessageFragment_ViewBinding(MainMessageFragment target, View source) {
    this.target = target;

    target.rvModule = Utils.findRequiredViewAsType(source, R.id.rv_module, "field 'rvModule'", RecyclerView.class);
    target.rvIM = Utils.findRequiredViewAsType(source, R.id.rv_im, "field 'rvIM'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.line = Utils.findRequiredView(source, R.id.parting_line, "field 'line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainMessageFragment target = this.target;
    // The target is cleared before the fields, so any further unbind call hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvModule = null;
    target.rvIM = null;
    target.swipeRefreshLayout = null;
    target.line = null;
  }
}
