/*
 * Fetches update information from the platform and remembers it in static fields shared by every
 * instance. An unforced check inside the interval is answered straight from that cache. The check
 * itself runs through SimpleRequest and reports only while the checker is still bound to a page.
 * showUpdateDialog reads the result of the last check, so it belongs after check has answered.
 * release unbinds the page, which drops pending callbacks, and closes any open dialog.
 */
package com.quaralia.app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.api.RequestFactory;
import com.quaralia.app.bean.UpdateBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogHelper;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Asks the platform for a newer version of the app and offers it in a dialog, whose button opens
 * the download address.
 */
public class AboutUpdateChecker {

    /** An unforced check within this time answers the last result again. */
    private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

    /**
     * Shared by all instances, so any checker's successful request serves the others inside the
     * interval; a failed request leaves the cache unchanged.
     */
    private static UpdateBean lastUpdate;
    private static long lastCheckTime;

    private PageControl pageControl;
    private boolean forceCheck;
    private boolean cancelable = true;
    private boolean prompt = true;
    private boolean checking;
    /**
     * This checker's own latest answer; it may be the cached one.
     */
    private UpdateBean update;
    private Dialog dialog;

    public AboutUpdateChecker(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    /**
     * true asks the platform even when it was asked recently.
     */
    public void setForceCheck(boolean forceCheck) {
        this.forceCheck = forceCheck;
    }

    /**
     * Whether the update dialog may be dismissed.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Whether showUpdateDialog shows anything: the dialog, or a toast when there is no update.
     */
    public void setPrompt(boolean prompt) {
        this.prompt = prompt;
    }

    /**
     * True only while a network request is running; an answer from the cache never sets it.
     */
    public boolean isChecking() {
        return checking;
    }

    /**
     * Whether the last check found a newer version.
     */
    public boolean hasUpdate() {
        // Null before any check, so both hasUpdate and showUpdateDialog then treat it as no
        // update.
        return update != null && update.isupdate == 1;
    }

    public void check(final ResponseCallback<UpdateBean> callback) {
        // Example: after a successful check at time T, an unforced call at T plus 1 hour answers
        // from the cache, while one at T plus 25 hours asks again.
        if (!forceCheck && lastUpdate != null && System.currentTimeMillis() - lastCheckTime < CHECK_INTERVAL) {
            update = lastUpdate;
            callback.onResponse(update);
            return;
        }
        checking = true;
        // The app's version string resource is sent as the current version.
        Call<ResponseBody> call = RequestFactory.createCheckRequest(pageControl.getContext().getString(R.string.wpl_version));
        pageControl.addCall(call);
        new SimpleRequest(pageControl.getContext(), call, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                checking = false;
                update = new Gson().fromJson(result, UpdateBean.class);
                // The cache is updated even when the page has since been released.
                lastUpdate = update;
                lastCheckTime = System.currentTimeMillis();
                // After release, the result is kept but not delivered.
                if (pageControl != null) {
                    callback.onResponse(update);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                checking = false;
                if (pageControl != null) {
                    callback.onFailure(errorCode, errorMsg, errorDetail);
                }
            }
        }).call();
    }

    public void showUpdateDialog() {
        if (pageControl == null || !prompt) {
            return;
        }
        final Context context = pageControl.getContext();
        // Prompting with no update found shows a toast instead of the dialog.
        if (!hasUpdate()) {
            pageControl.toast(context.getString(R.string.about_noupdate));
            return;
        }
        final String url = update.downloadurl;
        // When not cancelable, the second button is null, so only the update button is offered.
        dialog = DialogHelper.showDialog(context, context.getString(R.string.about_update_found, update.version),
                update.content, cancelable, context.getString(R.string.about_update_now),
                cancelable ? context.getString(R.string.cancel) : null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The download address is handed to whatever app handles ACTION_VIEW for
                        // it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }, null);
    }

    public void release() {
        // Pending check callbacks test this field, so they stop reporting after release.
        pageControl = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
