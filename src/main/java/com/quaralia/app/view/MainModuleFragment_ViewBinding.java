/*
 * Binds MainModuleFragment's nine view fields by id and hooks the edit-card icon to
 * goEditCardActivity. Lookups fail when a view is missing or has the wrong type. unbind nulls
 * those fields, detaches the click listener and forgets the target, and a second unbind throws.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.ObservableScrollView;

public class MainModuleFragment_ViewBinding implements Unbinder {
  private MainModuleFragment target;

  /**
   * The edit icon is kept here so unbind can remove its click listener.
   */
  private View editCardView;

  @UiThread
  public MainModuleFragment_ViewBinding(final MainModuleFragment target, View source) {
    this.target = target;

    target.llSloganParent = Utils.findRequiredViewAsType(source, R.id.ll_slogan, "field 'llSloganParent'", LinearLayout.class);
    target.llNbbarParent = Utils.findRequiredViewAsType(source, R.id.ll_nbbar, "field 'llNbbarParent'", LinearLayout.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvWeek = Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'tvWeek'", TextView.class);
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
    target.sv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'sv'", ObservableScrollView.class);
    target.flag = Utils.findRequiredView(source, R.id.view_flag, "field 'flag'");
    target.llEditCard = Utils.findRequiredViewAsType(source, R.id.ll_edit_card, "field 'llEditCard'", LinearLayout.class);
    editCardView = Utils.findRequiredView(source, R.id.iv_edit_card, "method 'goEditCardActivity'");
    // The click goes through ButterKnife's debouncing listener, so rapid repeated taps do not all
    // open the edit screen.
    editCardView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goEditCardActivity();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainModuleFragment target = this.target;
    // The target is cleared first, which is what makes a repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSloganParent = null;
    target.llNbbarParent = null;
    target.tvDate = null;
    target.tvWeek = null;
    target.ivBg = null;
    target.llContainer = null;
    target.sv = null;
    target.flag = null;
    target.llEditCard = null;

    // Detaching the listener stops a later tap from reaching a fragment whose bindings are
    // cleared.
    editCardView.setOnClickListener(null);
    editCardView = null;
  }
}
