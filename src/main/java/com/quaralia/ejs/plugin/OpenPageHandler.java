/*
 * Handles the openNewPage plugin call: it reads pageurl, orientation and pagestyle from params,
 * builds an EJSBean and starts EJSWebLoader with it. It then reports success with a null body. An
 * ejs_orientation query parameter in the URL takes precedence over the orientation param.
 */
package com.quaralia.ejs.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.plugin.BasePlugin;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 打开新页面 API
 */

public class OpenPageHandler extends BasePlugin {

    @Override
    public void invoke(Context context, Map<String, String> params, final ResponseCallback<JsonObject> callback) {
        if (!checkParams(params, callback)) {
            return;
        }
        String url = params.get("pageurl");
        String orientation = params.get("orientation");
        String pageStyle = params.get("pagestyle");

        if (!checkNotEmpty(url, callback)) {
            return;
        }

        Uri uri = Uri.parse(url);
        if (uri != null) {
            //携带横竖屏参数的，优先取url中的
            String urlOrientation = uri.getQueryParameter("ejs_orientation");
            if (!TextUtils.isEmpty(urlOrientation)) {
                orientation = urlOrientation;
            }
        }

        Intent intent = new Intent(context, EJSWebLoader.class);

        EJSBean bean = new EJSBean(url);
        if (!TextUtils.isEmpty(orientation)) {
            // Non-numeric text falls back to portrait. The value is also sent as its own
            // "orientation" extra next to the bean.
            bean.orientation = NumberUtil.parseInt(orientation, Configuration.ORIENTATION_PORTRAIT);
            intent.putExtra("orientation", bean.orientation);
        }
        if (!TextUtils.isEmpty(pageStyle)) {
            // Non-numeric text falls back to style 1; with no pagestyle given, the bean keeps its
            // own default.
            bean.pageStyle = NumberUtil.parseInt(pageStyle, 1);
        }
        intent.putExtra("bean", bean);
        context.startActivity(intent);
        // Success is reported as soon as the activity is started, not once the page has loaded.
        if (callback != null) {
            callback.onResponse(null);
        }
    }


}
