package com.quaralia.app.data;

import android.content.Context;

import com.quaralia.app.contract.BaseContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.client.PluginClient;

import java.util.HashMap;
import java.util.Map;

/**
 * A contact's card, fetched through the contact plugin by userguid or sequenceid.
 */
public class ContactDetailModel implements BaseContract.DataSource {
    protected Context context;

    public ContactDetailModel(Context context) {
        this.context = context;
    }

    /**
     * Either id may be null; the plugin prefers the sequenceid.
     */
    public void loadDetail(String userguid, String sequenceid, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The method name picks the plugin's operation.
        params.put("method", "getContactDetailInfo");
        params.put("userguid", userguid);
        // A null id is put in as null; HashMap accepts it.
        params.put("sequenceid", sequenceid);
        // The plugin's answer, or its failure, goes to the callback.
        PluginClient.getInstance().invoke(context, "contact.provider.serverOperation", params, callback);
    }
}
