/*
 * Binds MessageHistoryActivity's slide indicator, slide row, two tab labels and view pager from
 * its layout by id. Each lookup fails if the view is missing or, for typed fields, has the wrong
 * type. unbind nulls all five fields and forgets the activity, and a second unbind throws.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class MessageHistoryActivity_ViewBinding implements Unbinder {
  private MessageHistoryActivity target;

  @UiThread
  public MessageHistoryActivity_ViewBinding(MessageHistoryActivity target, View source) {
    this.target = target;

    // The slide indicator is bound as a plain View with no type check, unlike the typed lookups
    // below.
    target.viewSlide = Utils.findRequiredView(source, R.id.view_slide, "field 'viewSlide'");
    target.llSlide = Utils.findRequiredViewAsType(source, R.id.ll_slide, "field 'llSlide'", LinearLayout.class);
    target.tvUnreadMsg = Utils.findRequiredViewAsType(source, R.id.tv_unread_msg, "field 'tvUnreadMsg'", TextView.class);
    target.tvAllMessage = Utils.findRequiredViewAsType(source, R.id.tv_all_message, "field 'tvAllMessage'", TextView.class);
    target.pagerContainer = Utils.findRequiredViewAsType(source, R.id.msg_vp, "field 'pagerContainer'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageHistoryActivity target = this.target;
    // The target is cleared before the fields, so an unbind that runs again fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewSlide = null;
    target.llSlide = null;
    target.tvUnreadMsg = null;
    target.tvAllMessage = null;
    target.pagerContainer = null;
  }
}
