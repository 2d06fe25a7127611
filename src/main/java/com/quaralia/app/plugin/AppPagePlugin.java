/*
 * Routes a plugin call to one app screen, chosen by the "method" parameter: a file download, a
 * contact's details, the downloaded-file list, a file picker or a person picker. Both invoke
 * overloads return early when checkParams reports false, then read plain string parameters and
 * compare the method name without regard to case. Flag parameters count as true only when they are
 * exactly "1". Branches that open a screen directly answer the callback with a null response. The
 * two picker branches give no callback response, and they need an Activity context or a Fragment
 * target. Any other case ends in reportParamError.
 */
package com.quaralia.app.plugin;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.plugin.BasePlugin;
import com.google.gson.JsonObject;

import java.util.Map;

public class AppPagePlugin extends BasePlugin
{
    /**
     * Every parameter is read up front; keys a branch does not use, or that the caller left out,
     * are simply null.
     */
    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback)
    {
        if (!checkParams(params, callback))
        {
            return;
        }
        // A missing method is null, and a literal's equalsIgnoreCase(null) is false, so a null
        // method falls through to reportParamError.
        String method = params.get("method");
        String userGuid = params.get("userguid");
        String sequenceID = params.get("sequenceid");
        String url = params.get("url");
        String filename = params.get("filename");
        String extension = params.get("type");
        String isForceDownload = params.get("redownload");
        String isAutoOpen = params.get("autoopen");
        String isAutoStart = params.get("autostart");
        String requestCode = params.get("requestcode");
        String isSingle = params.get("issingle");
        String selectedUsers = params.get("selectedusers");
        String unableSelect = params.get("unableselectusers");
        String path = params.get("path");
        String title = params.get("title");
        String groupEnableSelect = params.get("isgroupenable");
        String maxSelectCount = params.get("maxchoosecount");

        if ("goDownloadFile".equalsIgnoreCase(method))
        {
            // A download needs a url; checkNotEmpty answers the callback itself when it fails.
            if (!checkNotEmpty(url, callback))
            {
                return;
            }
            // "1".equals(null) is false, so a missing flag means off; a value such as "true" or
            // "yes" also means off.
            DownloadActivity.go(context, url, filename, extension, "1".equals(isForceDownload), "1".equals(isAutoOpen), "1".equals(isAutoStart));
            // The callback is optional; a null JsonObject is the success answer for this branch.
            if (callback != null)
            {
                callback.onResponse(null);
            }
        }
        else if ("goContactDetail".equalsIgnoreCase(method))
        {

            // Either id is enough to open the contact; only when both are null is it a parameter
            // error.
            if (userGuid == null && sequenceID == null)
            {
                reportParamError(callback);
            }
            else
            {
                ContactDetailActivity.go(context, userGuid, sequenceID);
                if (callback != null)
                {
                    callback.onResponse(null);
                }
            }
        }
        else if ("goShowDownloadFile".equalsIgnoreCase(method))
        {
            // path and title are passed on unchecked and may be null.
            FileManageActivity.go(context, path, title);
            if (callback != null)
            {
                callback.onResponse(null);
            }
        }
        else if ("goSelectDownloadFile".equalsIgnoreCase(method) && context instanceof Activity)
        {
            // The picked file is expected to come back through the Activity's result for this
            // request code, with 0 as the fallback for a missing code. No callback response is
            // sent here. A non-Activity context skips this branch, and the call ends in
            // reportParamError.
            FileManageActivity.go(((Activity) context), NumberUtil.parseInt(requestCode, 0));
        }
        else if ("goSelectPerson".equalsIgnoreCase(method) && context instanceof Activity)
        {
            // maxSelectCount goes on as the raw string; "1" in issingle or isgroupenable switches
            // those options on.
            ChoosePersonActivity.go(((Activity) context), TextUtils.equals("1", isSingle), TextUtils.equals("1", groupEnableSelect), maxSelectCount, selectedUsers, unableSelect, NumberUtil.parseInt(requestCode, 0));
        }
        else
        {
            reportParamError(callback);
        }
    }

    /**
     * Overload used when the result must go to a Fragment. Only goSelectPerson with a Fragment
     * target is handled; everything else is a parameter error.
     */
    @Override
    public void invoke(Context context, Map<String, String> params, Object target, ResponseCallback<JsonObject> callback)
    {
        if (!checkParams(params, callback))
        {
            return;
        }
        String method = params.get("method");
        String isSingle = params.get("issingle");
        String selectedUsers = params.get("selectedusers");
        String unableSelect = params.get("unableselectusers");
        String requestCode = params.get("requestcode");
        String groupEnableSelect = params.get("isgroupenable");
        String maxSelectCount = params.get("maxchoosecount");

        // The same person-picker options as the Activity path, but started from the Fragment so
        // its result goes there.
        if ("goSelectPerson".equalsIgnoreCase(method) && target instanceof Fragment)
        {
            ChoosePersonActivity.go(((Fragment) target), TextUtils.equals("1", isSingle), TextUtils.equals("1", groupEnableSelect), maxSelectCount, selectedUsers, unableSelect, NumberUtil.parseInt(requestCode, 0));
        }
        else
        {
            reportParamError(callback);
        }
    }
}
