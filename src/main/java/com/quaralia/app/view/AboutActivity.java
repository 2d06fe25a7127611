package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.bean.UpdateBean;
import com.quaralia.app.util.AboutUpdateChecker;
import com.quaralia.app.util.AppConstants;
import com.quaralia.app.util.PrivacyPageOpener;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.BadgeView;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends FrmBaseActivity {

    @BindView(R.id.tv_version)
    TextView tvVersion;

    @BindView(R.id.tv_tips)
    BadgeView tvBadge;

    @BindView(R.id.tv_noupdate)
    TextView tvNoupdate;

    @BindView(R.id.tv_provision)
    TextView tvProvision;

    @BindView(R.id.tv_copyright)
    TextView tvCopyright;

    @BindView(R.id.rl_updateLogs)
    RelativeLayout rlUpdateLogs;

    private AboutUpdateChecker updateChecker;

    /**
     * Taps on the icon counted since the last pause of one second or more.
     */
    private int debugClicks = 0;

    /**
     * Resets the tap count; showDebug reschedules its message on every tap, so it fires only after
     * a full second with no tap.
     */
    private Handler debugHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            debugClicks = 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_about_activity);
        setTitle(getString(R.string.about_title));
        tvVersion.setText("V1.0.0");
        tvProvision.setText(getProvisionText());
        tvBadge.hide();
        requestUpdate(true);
        String copyright = String.format(getString(R.string.about_copyright), String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        tvCopyright.setText(copyright);
    }

    @OnClick({R.id.rl_update})
    public void checkUpdate() {
        requestUpdate(false);
    }

    @OnClick({R.id.iv_icon})
    public void showDebug() {
        debugHandler.removeMessages(0);
        debugHandler.sendEmptyMessageDelayed(0, 1000);
        // Checked before incrementing, so taps one to nine raise the count to 9 and the tenth
        // opens ConfigActivity; further taps push it past 9, so it opens again only after a
        // one-second pause resets it.
        if (debugClicks == 9) {
            ConfigActivity.go(getContext());
        }
        debugClicks++;
    }

    @OnClick({R.id.rl_updateLogs})
    public void goShowUpdateLogs() {
        Map<String, String> map = new HashMap<>();
        String url = AccountManager.getInstance().getPlatformUrl();
        // Keeps the platform URL up to and including "EMP7" and appends the update-log path, e.g.
        // "a/EMP7/b" becomes "a/EMP7" followed by UPDATE_LOGS_PAGE; without "EMP7", indexOf gives
        // -1 and only the first three characters are kept.
        url = url.substring(0, url.indexOf("EMP7") + 4) + AppConstants.UPDATE_LOGS_PAGE;
        map.put("pageurl", url);
        PluginClient.getInstance().invoke(pageControl.getActivity(),
                "ejs.provider.openNewPage", map,
                new ResponseCallback<JsonObject>() {

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                        if (pageControl != null) {
                            pageControl.toast(errorMsg);
                        }
                    }

                    @Override
                    public void onResponse(JsonObject result) {

                    }
                });
    }

    @OnClick({R.id.rl_privacy})
    public void goPrivacy() {
        // A non-empty cached privacy_url is used; otherwise a page bundled in the app's assets is
        // opened.
        String url = !TextUtils.isEmpty(CacheStorage.get("privacy_url")) ? CacheStorage.get("privacy_url") : "file:///android_asset/conceal.html?ejs_pagetitle=\u9690\u79c1\u653f\u7b56";
        new PrivacyPageOpener(pageControl).open(url, false);

    }


    /**
     * Replaces each %key% in the provision string with the string resource named key, or with
     * nothing if no such resource exists, e.g. "See %a% here" becomes "See " + text of a + "
     * here". Scanning restarts from the beginning after each replacement and stops when fewer than
     * two % signs remain; on an exception the text replaced so far is returned.
     */
    private String getProvisionText() {
        String provision = getString(R.string.about_provision);
        if (TextUtils.isEmpty(provision)) {
            return "";
        }

        StringBuilder strbuf = new StringBuilder(provision);
        try {
            int start = strbuf.indexOf("%");
            int end = strbuf.indexOf("%", start + 1);
            while (start > -1 && end > start) {
                String key = strbuf.substring(start + 1, end);
                int id = ResManager.getStringId(key);
                String value = (id == 0) ? "" : getString(id);
                strbuf.replace(start, end + 1, value);
                start = strbuf.indexOf("%");
                end = strbuf.indexOf("%", start + 1);
            }

        } catch (Exception e) {
            // ignore
        }

        return strbuf.toString();
    }


    /**
     * silent is true for the check made on open: it only updates the badge, with no loading
     * indicator or dialog. A manual check shows loading and then the checker's dialog. A call
     * while a check is running does nothing.
     */
    private void requestUpdate(final boolean silent) {
        // The checker is built on the first call and reused afterwards; force-check and cancelable
        // are set only then, while the prompt flag is reset on every call.
        if (pageControl != null && updateChecker == null) {
            updateChecker = new AboutUpdateChecker(pageControl);
            updateChecker.setForceCheck(true);
            updateChecker.setCancelable(true);
        }
        updateChecker.setPrompt(!silent);
        if (!updateChecker.isChecking()) {
            if (!silent) {
                showLoading(getString(R.string.about_checkupdate));
            }
            updateChecker.check(new ResponseCallback<UpdateBean>() {
                @Override
                public void onResponse(UpdateBean result) {
                    hideLoading();
                    if (updateChecker.hasUpdate()) {
                        tvBadge.setVisibility(View.VISIBLE);
                        tvNoupdate.setVisibility(View.GONE);
                    } else {
                        tvBadge.setVisibility(View.GONE);
                        tvNoupdate.setVisibility(View.VISIBLE);
                    }
                    if (!silent) {
                        updateChecker.showUpdateDialog();
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                    // pageControl is null after onDestroy, so a failure that arrives later is
                    // dropped.
                    if (pageControl != null) {
                        hideLoading();
                        pageControl.toast(errorMsg);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(debugHandler != null){
            debugHandler.removeCallbacksAndMessages(null);
            debugHandler = null;
        }
        if (null != updateChecker) {
            updateChecker.release();
            updateChecker = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }
}
