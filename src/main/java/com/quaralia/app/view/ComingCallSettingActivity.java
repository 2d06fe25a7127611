/*
 * Settings screen for a coming-call feature, stored as "1" or "0" under
 * AppContextHolder.getComingCallKey(), plus an organisation-sync action that shows the last sync
 * time. Turning the switch on goes through three gates in order: clickSwitch needs a displayed
 * sync time and the phone permissions, the switch listener then needs the overlay permission, and
 * when that permission is missing the system overlay screen is opened and onActivityResult
 * finishes the job. The fileOpened field mirrors the stored value, so the switch can show checked
 * while nothing has been saved yet, until the permission result comes back.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.core.config.AppContextHolder;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.DateUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 工作平台来电获取文件设置
 */
public class ComingCallSettingActivity extends FrmBaseActivity {

    @BindView(R.id.tb)
    SwitchButton tbOpenFile;
    @BindView(R.id.tv_syn_time)
    TextView tvSynTime;

    /**
     * Mirrors the stored flag and changes only when "1" or "0" is written, or when the overlay
     * result grants permission; it can differ from the switch's checked state.
     */
    private boolean fileOpened;
    private String lastSynTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_comingcallset_activity);
        initView();
    }

    public void initView() {
        setTitle(getString(R.string.coming_call_title));
        // Any stored value other than exactly "1", including none, counts as off.
        fileOpened = TextUtils.equals("1", CacheStorage.get(AppContextHolder.getComingCallKey()));
        tbOpenFile.setChecked(fileOpened);
        tbOpenFile.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                // Guards against writes when the switch is set programmatically to the state
                // already stored, such as when onActivityResult unchecks it while fileOpened is
                // still false.
                if (isChecked == fileOpened) {
                    return;
                }

                if (isChecked) {
                    // If the overlay permission is missing, the switch stays checked but nothing
                    // is stored; onActivityResult later stores "1" or unchecks the switch.
                    if (checkOverlayPermission()) {
                        fileOpened = true;
                        CacheStorage.put(AppContextHolder.getComingCallKey(), "1");
                    }
                } else {
                    fileOpened = false;
                    CacheStorage.put(AppContextHolder.getComingCallKey(), "0");
                }
            }
        });

        String lastSyn = CacheStorage.get("key_lastSynTime");
        // With no stored sync time the label stays empty, which clickSwitch uses to refuse
        // enabling the feature.
        if (!TextUtils.isEmpty(lastSyn)) {
            // Parsing and re-formatting with the same pattern normalises the stored text before it
            // is shown and kept in lastSynTime.
            Date date = DateUtil.parse(lastSyn, DateUtil.DEFAULT_PATTERN);
            lastSynTime = DateUtil.format(date, DateUtil.DEFAULT_PATTERN);
            tvSynTime.setText(lastSynTime);
        }
    }

    @OnClick(R.id.tb_btn)
    public void clickSwitch() {
        // An empty label means no sync has ever been recorded, so the toggle is refused with a
        // prompt.
        if (TextUtils.isEmpty(tvSynTime.getText().toString())) {
            toast(getString(R.string.coming_call_no_syn));
            return;
        }
        if (!PermissionUtil.hasPermission(pageControl.getActivity(), PermissionUtil.PHONE_PERMISSIONS)) {

            // The switch is not flipped while the permission request is pending, so the user has
            // to tap again after granting it.
            PermissionUtil.requestPermission(pageControl.getActivity(), PermissionUtil.PHONE_PERMISSIONS, PermissionUtil.PHONE_REQUEST_CODE);
            return;
        }
        // Flipping the checked state triggers the listener set in initView, which does the actual
        // storing and the overlay check.
        tbOpenFile.setChecked(!tbOpenFile.isChecked());
    }

    @OnClick(R.id.rl_syn_org)
    public void synOrg() {
        DialogHelper.showDialog(pageControl.getActivity(), pageControl.getActivity().getString(R.string.prompt), pageControl.getActivity().getString(R.string.org_syn_now), true, getString(R.string.confirm), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading(getString(R.string.org_issyning));
                Map<String, String> params = new HashMap<>();
                params.put("method", "synOrganization");
                // The sync runs through the plugin client with method synOrganization; the loading
                // dialog is hidden on both success and failure.
                PluginClient.getInstance().invoke(pageControl.getActivity(), "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject element) {
                        hideLoading();
                        toast(getString(R.string.org_syn_success));
                        // Reads key_lastSynTime again from the cache after success instead of
                        // using the current time, so the label shows whatever the sync stored.
                        String lastSyn = CacheStorage.get("key_lastSynTime");
                        Date date = DateUtil.parse(lastSyn, DateUtil.DEFAULT_PATTERN);
                        lastSynTime = DateUtil.format(date, DateUtil.DEFAULT_PATTERN);
                        tvSynTime.setText(lastSynTime);
                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable String error, @Nullable JsonObject element) {
                        hideLoading();
                        // Shows the server's error text when there is one, otherwise a generic
                        // failure string.
                        toast(TextUtils.isEmpty(error) ? getString(R.string.org_syn_fail) : error);
                    }
                });
            }
        }, null);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the overlay-permission screen opened by checkOverlayPermission; below
        // API 23 nothing is done because that screen is never opened there.
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(ComingCallSettingActivity.this)) {
                    fileOpened = true;
                    CacheStorage.put(AppContextHolder.getComingCallKey(), "1");
                } else {
                    // Unchecking runs the switch listener, which returns early because fileOpened
                    // is still false, so "0" is not written.
                    tbOpenFile.setChecked(false);
                }
            }
        }
    }

    /**
     * 检测系统悬浮窗权限
     */
    public boolean checkOverlayPermission() {
        // Below API 23 the overlay permission is granted at install time, so the check always
        // passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(ComingCallSettingActivity.this)) {
                toast(getString(R.string.coming_call_permission));
                // Returning false here leaves the final decision to onActivityResult with request
                // code 0.
                startActivityForResult(new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION), 0);
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * 来电获取文件设置页
     */
    public static void go(Context context) {
        context.startActivity(new Intent(context, ComingCallSettingActivity.class));
    }
}
