/*
 * Lets a page shown inside a card drive the card around it. Every call forwards to the
 * CardViewController passed as the first argument, where other bridge classes take a page host.
 * Most calls report success right after the change, while the two button calls keep the callback
 * and apply it on each click instead.
 */
package com.quaralia.ejs.api;

import android.view.View;

import com.quaralia.core.util.common.JsonArrayUtil;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ui.widget.cardview.CardViewController;
import com.quaralia.ui.widget.cardview.CardView;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卡片相关api
 */
public class CardApi implements IBridgeImpl {
    public static String RegisterName = "card";
    
    public static void hide(CardViewController controller, WebView webView, JSONObject config, Callback callback) {
        controller.hide();
        callback.applySuccess();
    }

    public static void setTitle(CardViewController controller, WebView webView, JSONObject config, Callback callback) {
        String titleText = config.optString("text");
        // Missing keys arrive as empty strings from optString and are passed on unchanged.
        String titleImageUrl = config.optString("imageUrl");
        controller.setTitle(titleText, titleImageUrl);
        callback.applySuccess();
    }

    public static void hideTitleBar(CardViewController controller, WebView webView, JSONObject config, Callback callback) {
        controller.hideTitleBar();
        callback.applySuccess();
    }

    public static void addActionBtns(CardViewController controller, WebView webView, JSONObject config, final Callback callback) {
        JSONArray array = config.optJSONArray("buttonTexts");
        String[] titles = JsonArrayUtil.toStringArray(array, null);
        // Fails when buttonTexts is absent or cannot be turned into a string array.
        if (array != null && titles != null) {
            controller.addActionButtons(titles, new CardView.OnButtonClickListener() {
                @Override
                public void onButtonClick(View v, int pos) {
                    // Each click applies success again, carrying the clicked button's position
                    // under "which".
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("which", pos);
                    callback.applySuccess(resultMap);
                }
            });
        } else {
            callback.applyFail("按钮添加失败");
        }
    }

    public static void hideActionBar(CardViewController controller, WebView webView, JSONObject config, Callback callback) {
        controller.hideActionBar();
        callback.applySuccess();
    }

    public static void showTip(CardViewController controller, WebView webView, JSONObject config, Callback callback) {
        String tip = config.optString("tip");
        controller.showTip(tip);
        callback.applySuccess();
    }

    public static void hideTip(CardViewController controller, WebView webView, JSONObject config, Callback callback) {
        controller.hideTip();
        callback.applySuccess();
    }

    public static void setTitleBtn(CardViewController controller, WebView webView, JSONObject config, final Callback callback) {
        String title = config.optString("text");
        // No success is sent when the button is set up; the callback fires only when the button is
        // clicked, once per click.
        controller.setTitleButton(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.applySuccess();
            }
        });

    }

    public static void setContentHeight(CardViewController controller, WebView webView, JSONObject config, Callback callback) {
        String heightStr = config.optString("unit");
        // A missing or unparseable unit leaves 0, so it fails the check below just as a negative
        // one does. For example, "1.5" is applied, while "0", "-2" and "abc" all fail.
        float unit = 0;
        try {
            unit = Float.parseFloat(heightStr);
        } catch (Exception e) {
        }
        if (unit <= 0) {
            callback.applyFail("参数不合法");
        } else {
            controller.setContentHeightByUnit(unit);
            callback.applySuccess();
        }
    }

}
