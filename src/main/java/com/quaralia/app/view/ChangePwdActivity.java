/*
 * Lets the user change their password: the nav bar's left item cancels and a right item validates
 * the three fields and submits. Validation stops at the first problem and shows a toast. A valid
 * form is encrypted either by the sm.provider.operation plugin, using the cached encryptmethod, or
 * locally by SecurityUtil, and is then sent through ContactApi.editPersonalPwd. On success a
 * dialog that cannot be dismissed asks the user to sign in again and logs out when confirmed. Any
 * failure hides the loading indicator and shows the server's message or a generic one.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;

import retrofit2.Call;

import com.quaralia.app.R;
import com.quaralia.contact.api.ContactApi;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.security.SecurityUtil;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.MessageDialog;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class ChangePwdActivity extends FrmBaseActivity {
    @BindView(R.id.et_oldpwd)
    EditText etOldPwd;

    @BindView(R.id.et_newpwd)
    EditText etNewPwd;

    @BindView(R.id.et_confirmnewpwd)
    EditText etConfirmNewPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_changedpwd_activity);
        setTitle(getString(R.string.pwd_change_title));
        setupNavBar();
    }

    /**
     * Replaces the back arrow with a text cancel item on the left and shows the save text on the
     * first right item.
     */
    public void setupNavBar() {
        pageControl.getNbBar().hideBack();
        getNbViewHolder().nbLeftTv.setText(getString(R.string.cancel));
        getNbViewHolder().nbLeftTv.setVisibility(View.VISIBLE);
        getNbViewHolder().nbRightTvs[0].setText(getString(R.string.save));
        getNbViewHolder().nbRightTvs[0].setVisibility(View.VISIBLE);
    }

    @Override
    public void setScreenShotEnable() {
        // FLAG_SECURE keeps this window, which holds password fields, out of screenshots and off
        // non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onNbLeft(View leftView) {
        super.onNbLeft(leftView);
        // Only closes the page; nothing entered is sent.
        finish();
    }

    @Override
    public void onNbRight(View nbRight, int index) {
        // index is not checked, so any right item submits the form.
        super.onNbRight(nbRight, index);

        // Input is trimmed, so leading and trailing spaces are not sent, and a field of only
        // spaces counts as empty.
        final String oldPwd = etOldPwd.getText().toString().trim();
        final String newPwd = etNewPwd.getText().toString().trim();
        String confirmPwd = etConfirmNewPwd.getText().toString().trim();
        // Checks run in a fixed order and only the first failing one is reported; for an empty
        // field, focus moves there and the cursor is placed at the end of its text.
        if (TextUtils.isEmpty(oldPwd)) {
            toast(getString(R.string.pwd_input_old));
            etOldPwd.requestFocus();
            etOldPwd.setSelection(etOldPwd.getText().length());
        } else if (TextUtils.isEmpty(newPwd)) {
            toast(getString(R.string.pwd_input_new));
            etNewPwd.requestFocus();
            etNewPwd.setSelection(etNewPwd.getText().length());

        } else if (TextUtils.isEmpty(confirmPwd)) {
            toast(getString(R.string.pwd_confirm_new));
            etConfirmNewPwd.requestFocus();
            etConfirmNewPwd.setSelection(etConfirmNewPwd.getText().length());
        } else if (!TextUtils.equals(newPwd, confirmPwd)) {
            toast(getString(R.string.pwd_notsame_error));
        } else if (TextUtils.equals(newPwd, oldPwd)) {
            toast(getString(R.string.pwd_same_error));
        } else {
            // Every path below ends in a callback that calls hideLoading.
            showLoading();
            // If an encryptmethod is cached, both passwords are encrypted through the
            // sm.provider.operation plugin. Otherwise SecurityUtil encrypts them locally.
            String method = CacheStorage.get("encryptmethod");
            if (!TextUtils.isEmpty(method)) {
                final Map<String, String> encryptMap = new HashMap<>();
                encryptMap.put("method", method);
                encryptMap.put("plaintext", oldPwd);
                PluginClient.getInstance().invoke(getContext(),
                        "sm.provider.operation", encryptMap, new ResponseCallback<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject result) {
                                // The old password's encrypted value. The second request reuses
                                // the same map with only plaintext changed.
                                final String encryptedOldPwd = result.get("result").getAsString();
                                // This runs only after the old password's result has arrived, so
                                // the first call no longer needs the map.
                                encryptMap.put("plaintext", newPwd);
                                PluginClient.getInstance().invoke(getContext(),
                                        "sm.provider.operation", encryptMap,
                                        new ResponseCallback<JsonObject>() {
                                            @Override
                                            public void onResponse(JsonObject result) {
                                                // Only encrypted values are passed to
                                                // editPersonalPwd.
                                                final String encryptedNewPwd = result.get("result").getAsString();
                                                Call<ResponseBody> pendingRequest = ContactApi.editPersonalPwd(encryptedOldPwd,
                                                        encryptedNewPwd);
                                                // The success handling here matches the local branch
                                                // below: a fixed dialog whose button logs the user
                                                // out.
                                                new SimpleRequest(getContext(), pendingRequest, new ResponseCallback<JsonObject>() {
                                                    @Override
                                                    public void onResponse(JsonObject result) {
                                                        hideLoading();
                                                        MessageDialog.MessageDialogBuilder messageDialogBuilder = new MessageDialog.MessageDialogBuilder(getContext());
                                                        // With cancel turned off, the only way to close the
                                                        // dialog is its button, which logs the user out
                                                        // through AppContext.
                                                        messageDialogBuilder.setCancelable(false);
                                                        messageDialogBuilder.setImage(R.mipmap.img_modify_success_pic);
                                                        messageDialogBuilder.setTitle(getString(R.string.pwd_change_success));
                                                        messageDialogBuilder.setMessage(getString(R.string.pwd_relogin));
                                                        messageDialogBuilder.setPositiveButton(getString(R.string.pwd_change_confirm), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                AppContext.getInstance().logout(getContext());
                                                            }
                                                        });
                                                        messageDialogBuilder.build().show();
                                                    }

                                                    @Override
                                                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                                                        hideLoading();
                                                        // Uses the server's message when present, else the
                                                        // generic failure text; each failure callback in
                                                        // this method follows the same rule.
                                                        pageControl.toast(TextUtils.isEmpty(errorMsg) ? getString(R.string.pwd_change_fail) : errorMsg);
                                                    }
                                                }).call();
                                            }

                                            @Override
                                            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                                                // Reached when encrypting the new password fails; no
                                                // change request has been sent.
                                                hideLoading();
                                                pageControl.toast(TextUtils.isEmpty(errorMsg) ? getString(R.string.pwd_change_fail) : errorMsg);
                                            }
                                        });
                            }

                            @Override
                            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                                // Reached when encrypting the old password fails; the new password
                                // is never encrypted and nothing is sent.
                                hideLoading();
                                pageControl.toast(TextUtils.isEmpty(errorMsg) ? getString(R.string.pwd_change_fail) : errorMsg);
                            }
                        });
            } else {
                // Without a cached method, both values go through local SecurityUtil in one
                // request.
                Call<ResponseBody> pendingRequest = ContactApi.editPersonalPwd(SecurityUtil.encrypt(oldPwd), SecurityUtil.encrypt(newPwd));
                new SimpleRequest(getContext(), pendingRequest, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                        hideLoading();
                        MessageDialog.MessageDialogBuilder messageDialogBuilder = new MessageDialog.MessageDialogBuilder(getContext());
                        messageDialogBuilder.setCancelable(false);
                        messageDialogBuilder.setImage(R.mipmap.img_modify_success_pic);
                        messageDialogBuilder.setTitle(getString(R.string.pwd_change_success));
                        messageDialogBuilder.setMessage(getString(R.string.pwd_relogin));
                        messageDialogBuilder.setPositiveButton(getString(R.string.pwd_change_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppContext.getInstance().logout(getContext());
                            }
                        });
                        messageDialogBuilder.build().show();
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                        hideLoading();
                        pageControl.toast(TextUtils.isEmpty(errorMsg) ? getString(R.string.pwd_change_fail) : errorMsg);
                    }
                }).call();
            }
        }
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        context.startActivity(intent);
    }

}
