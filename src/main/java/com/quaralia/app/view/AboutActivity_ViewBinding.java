/*
 * Connects AboutActivity's annotated fields and click handlers to its layout. The constructor
 * looks up each required view by id, assigns the typed fields and attaches debouncing click
 * listeners that call the matching activity method. The clicked views are kept so that unbind can
 * detach their listeners and clear every reference. unbind may run once, and the cleared target is
 * what marks it as done.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.BadgeView;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    private View viewIcon;

    private View viewUpdateLogs;

    private View viewUpdate;

    private View viewPrivacy;

    @UiThread
    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with the quoted description if the id is missing from the
        // layout or the view is of another type.
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
        target.tvBadge = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvBadge'", BadgeView.class);
        target.tvNoupdate = Utils.findRequiredViewAsType(source, R.id.tv_noupdate, "field 'tvNoupdate'", TextView.class);
        target.tvProvision = Utils.findRequiredViewAsType(source, R.id.tv_provision, "field 'tvProvision'", TextView.class);
        target.tvCopyright = Utils.findRequiredViewAsType(source, R.id.tv_copyright, "field 'tvCopyright'", TextView.class);
        // The update-log row is both a bound field and a click target, so it is looked up once and
        // then cast for the field.
        view = Utils.findRequiredView(source, R.id.rl_updateLogs, "field 'rlUpdateLogs' and method 'goShowUpdateLogs'");
        target.rlUpdateLogs = Utils.castView(view, R.id.rl_updateLogs, "field 'rlUpdateLogs'", RelativeLayout.class);
        viewUpdateLogs = view;
        // ButterKnife's debouncing listener ignores further clicks until the re-enable step it
        // posts to the main thread has run, so a fast double tap calls the method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goShowUpdateLogs();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_update, "method 'checkUpdate'");
        viewUpdate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.checkUpdate();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_icon, "method 'showDebug'");
        viewIcon = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showDebug();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_privacy, "method 'goPrivacy'");
        viewPrivacy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goPrivacy();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        AboutActivity target = this.target;
        // target is cleared before anything else, so a second call sees null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvVersion = null;
        target.tvBadge = null;
        target.tvNoupdate = null;
        target.tvProvision = null;
        target.tvCopyright = null;
        target.rlUpdateLogs = null;

        // Removing the listeners drops the anonymous classes' references to the activity.
        viewUpdateLogs.setOnClickListener(null);
        viewUpdateLogs = null;
        viewUpdate.setOnClickListener(null);
        viewUpdate = null;
        viewIcon.setOnClickListener(null);
        viewIcon = null;
        viewPrivacy.setOnClickListener(null);
        viewPrivacy = null;
    }
}
