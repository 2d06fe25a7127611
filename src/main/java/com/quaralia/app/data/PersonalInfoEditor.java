/*
 * Edits one personal-info field. The constructor takes the field key and its current text from the
 * intent. save sends that key with a new value to the contact server provider and hands the reply
 * to the caller's callback.
 */
package com.quaralia.app.data;

import android.content.Context;
import android.content.Intent;

import com.quaralia.app.contract.LoginContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.client.PluginClient;

import java.util.HashMap;
import java.util.Map;

public class PersonalInfoEditor implements LoginContract.DataSource {

    private String key;
    private String text;

    public PersonalInfoEditor(Intent intent) {
        key = intent.getStringExtra("key");
        text = intent.getStringExtra("text");
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void save(Context context, String value, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "editPersonalInfo");
        // The key is the one read from the intent at construction, fixed for this editor's
        // lifetime.
        params.put("key", key);
        // The new value comes from the value argument, not from the stored text.
        params.put("value", value);
        PluginClient.getInstance().invoke(context, "contact.provider.serverOperation", params, callback);
    }
}
