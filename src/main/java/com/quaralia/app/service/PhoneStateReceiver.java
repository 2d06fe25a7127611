/*
 * Watches phone-state broadcasts only while the stored incoming-call switch equals "1". A ringing
 * call with a number is looked up asynchronously in the contact plugin. The first match starts
 * PhoneService with the ringing state and a two-line text: display name, newline, department. If
 * the lookup finds no match or fails, nothing starts. An idle state starts the service with the
 * idle state, but only while the float window is showing.
 */
package com.quaralia.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.app.widget.PhoneFloatWindow;
import com.quaralia.core.config.AppContextHolder;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.plugin.client.PluginClient;

import java.util.HashMap;
import java.util.Map;

/**
 * While the incoming-call switch is on: a call ringing from a number of the synced organisation
 * starts PhoneService with the caller's name and department; the phone going idle again ends it.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Any stored value other than "1", including none, ignores every broadcast.
        if (!TextUtils.equals("1", CacheStorage.get(AppContextHolder.getComingCallKey()))) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Requiring the float window means an idle state with no caller shown starts nothing.
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && PhoneFloatWindow.isShowing()) {
            startService(context, TelephonyManager.CALL_STATE_IDLE, null);
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && !TextUtils.isEmpty(number)) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "searchContactsWithKeyword");
            params.put("keyword", number);
            PluginClient.getInstance().invoke(context, "contact.provider.localOperation", params,
                    new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject result) {
                            // Only the first entry of "infolist" is used when several contacts
                            // match the number.
                            JsonArray users = result.getAsJsonArray("infolist");
                            if (users != null && users.size() > 0) {
                                JsonObject user = users.get(0).getAsJsonObject();
                                // When "ouname" is absent, the second line is empty, so the text
                                // ends with the newline.
                                startService(context, TelephonyManager.CALL_STATE_RINGING,
                                        user.get("displayname").getAsString() + "\n"
                                                + (user.has("ouname") ? user.get("ouname").getAsString() : ""));
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                        }
                    });
        }
    }

    /**
     * Idle calls pass null as info, so the service gets only the state.
     */
    private static void startService(Context context, int phoneState, String info) {
        Intent service = new Intent(context, PhoneService.class);
        service.putExtra("phoneState", phoneState);
        service.putExtra("info", info);
        context.startService(service);
    }
}
