/*
 * Drives the profile screen: start pushes the signed-in user's display name, unit name and id,
 * plus the menu groups from SettingsMenuModel, to the view, and showMenu draws each group as a
 * card of rows. Each row's button is tagged with its ITEM_TAG, or else its ITEM_TEXT. onClick
 * matches that tag against the same string resources the model reads its titles from, then opens
 * an activity or asks the plugin client to open a web page. The view and controller are shared by
 * every method, and the entry points and plugin callbacks check them before use.
 */
package com.quaralia.app.project.profile;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.config.IEmployee;
import com.quaralia.app.contract.ChartContract;
import com.quaralia.app.project.settings.SettingsMenuModel;
import com.quaralia.app.view.AboutActivity;
import com.quaralia.app.view.ChangePwdActivity;
import com.quaralia.app.view.FeedbackActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.SettingActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.StringUtil;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the profile menu cards and routes their clicks. After onDestroy clears view and
 * controller, showMenu and onClick do nothing.
 */
public class ProfilePresenter implements View.OnClickListener, ChartContract.IPresenter {
    /**
     * Supplies the context for resources, string lookups, inflation and activity launches, and
     * shows failure toasts.
     */
    private PageControl controller;
    private ChartContract.DataSource model;
    private ChartContract.IView view;

    /**
     * Pixel sizes read once in the constructor: marginLr insets the thin dividers between rows,
     * and cardSpacing is the gap left below each card.
     */
    private int marginLr, cardSpacing;

    public ProfilePresenter(PageControl controller, ChartContract.IView view) {
        this.controller = controller;
        this.view = view;

        // The model gets the application context, so it holds no reference to the hosting page.
        model = new SettingsMenuModel(controller.getContext()
                .getApplicationContext());

        marginLr = controller.getContext().getResources()
                .getDimensionPixelSize(R.dimen.wpl_personal_item_marginlr);
        cardSpacing = controller.getContext().getResources()
                .getDimensionPixelSize(R.dimen.wpl_card_item_spacing);
    }

    @Override
    public void start() {
        String name = AccountManager.getInstance().getUserInfo().optString("displayname");
        String ouname = AccountManager.getInstance().getUserInfo().optString("ouname");
        String userId = AccountManager.getInstance().getUserId();
        // If start runs after onDestroy, the view is gone and nothing is shown, though the account
        // data has already been read.
        if (view != null) {
            view.showUser(name, ouname, userId);
            view.onMenuLoaded(model.getMenuGroups());
        }
    }

    @Override
    public void onDestroy() {
        // Dropping both references means this presenter no longer holds the page, and a plugin
        // callback that arrives later sees a null controller and skips its toast.
        if (view != null) {
            view = null;
        }
        if (controller != null) {
            controller = null;
        }
    }

    @Override
    public void showMenu(LinearLayout container, List<List<Map<String, String>>> groups) {
        // A null container is not checked here. Groups become cards in list order, and addGroup
        // skips null or empty groups.
        if (groups == null || controller == null || view == null) {
            return;
        }

        for (List<Map<String, String>> group : groups) {
            addGroup(container, group);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the String set on the row button in addGroup; a view whose tag is not a
        // String would make this cast throw.
        String tag = (String) v.getTag();

        // The card branch is a separate if, not part of the chain below, so the chain is still
        // evaluated afterwards; it matches nothing more unless two titles have the same text.
        if (controller != null && TextUtils.equals(tag, controller.getContext()
                .getString(R.string.set_myCard))) { // 名片
            Map<String, String> params = new HashMap<>();
            String epointUrl = AccountManager.getInstance().getPlatformUrl();
            // Keeps the platform URL up to and including the first "EMP7": for "abcEMP7/x",
            // indexOf gives 3, lastIndex is 7, and the prefix "abcEMP7" gets the page path
            // appended. Without "EMP7", indexOf gives -1 and the prefix is the first three
            // characters.
            int lastIndex = epointUrl.indexOf("EMP7") + "EMP7".length();
            params.put("pageurl",
                    epointUrl.substring(0, lastIndex) + IEmployee.PAGE_MINE_CARD_URL);
            // Asks the plugin client to open the built page URL. A failure message is toasted only
            // while the presenter is still live, and success needs no handling.
            PluginClient.getInstance().invoke(controller.getContext(), "ejs.provider.openNewPage", params, new ResponseCallback<JsonObject>() {
                @Override
                public void onFailure(int statusCode, @Nullable String msg, @Nullable JsonObject data) {
                    if (controller != null) {
                        controller.toast(msg);
                    }
                }

                @Override
                public void onResponse(JsonObject ejsCallback) {

                }
            });
        }

        // Each remaining title opens its own screen; at most one branch of this chain runs per
        // click.
        if (controller != null && TextUtils.equals(tag, controller.getContext()
                .getString(R.string.set_myfile))) {
            FileManageActivity.go(controller.getContext());
        } else if (controller != null && TextUtils.equals(tag, controller.getContext()
                .getString(R.string.set_account_save))) {

            ChangePwdActivity.go(controller.getContext());

        } else if (controller != null && TextUtils.equals(tag, controller.getContext()
                .getString(R.string.feedback_title))) {//意见反馈

            // Platforms at 7.2 or later get the web feedback page; anything lower gets the native
            // FeedbackActivity.
            String version = AccountManager.getInstance().getPlatformVersion();
            // Compared part by part as numbers, so "7.10" counts as newer than "7.2".
            if (StringUtil.compareVersion(version, "7.2") >= 0) {
                Map<String, String> params = new HashMap<>();
                String epointUrl = AccountManager.getInstance().getPlatformUrl();
                // Same prefix rule as the card branch; 4 is the length of "EMP7".
                int lastIndex = epointUrl.indexOf("EMP7") + 4;
                params.put("pageurl",
                        epointUrl.substring(0, lastIndex) + IEmployee.PAGE_FEEDBACK_URL);
                PluginClient.getInstance().invoke(controller.getContext(), "ejs.provider.openNewPage", params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onFailure(int statusCode, @Nullable String msg, @Nullable JsonObject data) {
                        if (controller != null) {
                            controller.toast(msg);
                        }
                    }

                    @Override
                    public void onResponse(JsonObject ejsCallback) {

                    }
                });
            } else if (controller != null) {
                FeedbackActivity.go(controller.getContext());
            }
        } else if (controller != null && TextUtils.equals(tag, controller.getContext()
                .getString(R.string.about_title))) {

            AboutActivity.go(controller.getContext());
        } else if (controller != null && TextUtils.equals(tag, controller.getContext()
                .getString(R.string.set_title))) {
            SettingActivity.go(controller.getContext());

        }


    }


    private void addGroup(LinearLayout container, List<Map<String, String>> group) {
        // A null or empty group produces no card at all, not even its dividers.
        if (group == null || group.isEmpty()) {
            return;
        }
        // This relies on controller being non-null; showMenu checks it before any group is added.
        LayoutInflater inflater = LayoutInflater.from(controller.getContext());
        LinearLayout cardLayout = new LinearLayout(controller.getContext());
        cardLayout.setBackgroundResource(R.drawable.frm_setting_item);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only a bottom margin is set, so stacked cards have cardSpacing between them and also
        // below the last one.
        params.setMargins(0, 0, 0, cardSpacing);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        cardLayout.setLayoutParams(params);
        // A card with three rows comes out as: wide divider, row, inset divider, row, inset
        // divider, row, wide divider. The i != 0 test keeps an inset divider from sitting directly
        // under the top wide one.
        cardLayout.addView(createDivider(true));
        for (int i = 0; i < group.size(); i++) {
            Map<String, String> map = group.get(i);
            View row = inflater.inflate(R.layout.wpl_card_item_adapter, null);
            if (i != 0) {
                cardLayout.addView(createDivider(false));
            }
            ImageView imageView = row.findViewById(R.id.icon);
            // The icon is hidden, but its resource is still set. parseInt throws if "ITEM_ICON" is
            // missing.
            imageView.setVisibility(View.GONE);
            imageView
                    .setImageResource(Integer.parseInt(map.get("ITEM_ICON")));
            ((TextView) row.findViewById(R.id.tv_text)).setText(map.get("ITEM_TEXT"));
            // A tip is set only when present; otherwise the layout's own tips text stays.
            if (!TextUtils.isEmpty(map.get("ITEM_TIP"))) {
                ((TextView) row.findViewById(R.id.tv_tips)).setText(map.get("ITEM_TIP"));
            }

            View btn = row.findViewById(R.id.rl_btn);
            // Falling back to ITEM_TEXT lets items with no explicit tag still be matched in
            // onClick, because that text is the same localized title onClick compares against.
            if (!TextUtils.isEmpty(map.get("ITEM_TAG"))) {
                btn.setTag(map.get("ITEM_TAG"));
            } else {
                btn.setTag(map.get("ITEM_TEXT"));
            }
            // The listener goes on the rl_btn view found inside the row, so that view's tag is
            // what onClick receives.
            btn.setOnClickListener(this);
            btn.setBackgroundResource(R.drawable.frm_click_listitem_bg);
            cardLayout.addView(row);
        }
        cardLayout.addView(createDivider(true));
        container.addView(cardLayout);
    }

    /**
     * 分割线
     *
     * @param isWide 是否宽
     * @return 分割线视图
     */
    private View createDivider(boolean isWide) {
        // Uses the controller's context, so it only works while controller is set, as it is when
        // reached from addGroup. Dividers are 1 pixel tall and full width, and inset ones start
        // marginLr pixels from the left.
        LinearLayout divider = new LinearLayout(controller.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        if (!isWide) {
            params.setMargins(marginLr, 0, 0, 0);
        }
        divider.setLayoutParams(params);
        divider.setBackgroundResource(R.color.line);
        return divider;
    }
}
