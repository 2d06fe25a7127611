/*
 * Uploads a personal photo by file path through the contact server provider, using the context
 * field inherited from the superclass.
 */
package com.quaralia.app.data;

import android.content.Context;

import com.quaralia.app.R;
import com.quaralia.app.contract.ModuleSearchContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.client.PluginClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PhotoUploader extends ContactDetailModel implements ModuleSearchContract.ModuleDataSource {
    public PhotoUploader(Context context) {
        super(context);
    }

    @Override
    public void uploadPhoto(String path, final ResponseCallback callback) {
        File photoFile = new File(path);
        // A missing file is reported at once with code -1 and a file-not-found message, and no
        // request is sent.
        if (!photoFile.exists()) {
            callback.onFailure(-1, context.getString(R.string.file_not_found), null);
            return;
        }
        // The extension keeps its dot, for example "/a/b.jpg" gives ".jpg"; a path with no dot
        // gives "".
        String piccontenttype = path.lastIndexOf(".") > -1 ? path.substring(path.lastIndexOf("."), path.length()) : "";
        Map<String, String> params = new HashMap<>();
        params.put("method", "updatePersonalPhoto");
        params.put("piccontenttype", piccontenttype);
        // The server is given the local path itself, not the file contents, along with the
        // extension as the content type.
        params.put("picpath", path);

        PluginClient.getInstance().invoke(context, "contact.provider.serverOperation", params, callback);
    }
}
