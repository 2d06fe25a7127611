/*
 * Turns CacheMenuModel's groups of rows into cards of clickable rows inside a given container.
 * Each row carries its title as its tag, and onClick picks an action by comparing that tag with
 * localized strings. Clearing the cache runs on a background task. When it finishes, the presenter
 * replaces the model so the size is counted again, and start pushes the fresh groups to the view.
 * onDestroy clears the page control and view, so clicks and task callbacks arriving afterwards do
 * nothing.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralia.app.R;
import com.quaralia.app.contract.LayoutContract;
import com.quaralia.app.project.settings.CacheMenuModel;
import com.quaralia.app.view.ComingCallSettingActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.common.AppPaths;
import com.quaralia.core.util.file.ImageUtil;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Settings: draws CacheMenuModel's rows (no icons) and routes their clicks by title. Clearing the
 * cache deletes what the model counts as cache and draws the rows again with the new size.
 */
public class SettingPresenter implements LayoutContract.IPresenter, View.OnClickListener {
    private PageControl pageControl;
    private LayoutContract.IView view;
    /**
     * Not final: clearCache swaps in a new CacheMenuModel so the cache size shown is counted
     * again.
     */
    private LayoutContract.DataSource model;

    public SettingPresenter(PageControl pageControl, LayoutContract.IView view) {
        this.pageControl = pageControl;
        this.view = view;
        model = new CacheMenuModel(pageControl.getContext());
    }

    @Override
    public void start() {
        if (view != null) {
            // Sends the groups to the view, which gets them drawn into a container.
            view.onMenuLoaded(model.getMenuGroups());
        }
    }

    @Override
    public void showMenu(LinearLayout container, List<List<Map<String, String>>> groups) {
        if (pageControl == null) {
            return;
        }
        Context context = pageControl.getContext();
        // Clearing first lets this run again after a cache clear without doubling the rows.
        container.removeAllViews();
        for (List<Map<String, String>> group : groups) {
            // An empty group would otherwise draw an empty card.
            if (group.isEmpty()) {
                continue;
            }
            LinearLayout card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setBackgroundResource(R.drawable.frm_setting_item);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only a bottom margin is set, which spaces consecutive cards apart.
            params.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.wpl_card_item_spacing));
            for (Map<String, String> item : group) {
                View row = LayoutInflater.from(context).inflate(R.layout.wpl_card_item_adapter, null);
                // The shared card row layout has an icon slot that these settings leave empty.
                row.findViewById(R.id.icon).setVisibility(View.GONE);
                ((TextView) row.findViewById(R.id.tv_text)).setText(item.get("ITEM_TEXT"));
                ((TextView) row.findViewById(R.id.tv_tips)).setText(item.get("ITEM_TIP"));
                // The title doubles as the click key; onClick compares it with the localized
                // strings, so a row whose title matches none of them does nothing when clicked.
                row.setTag(item.get("ITEM_TEXT"));
                row.setBackgroundResource(R.drawable.frm_click_listitem_bg);
                row.setOnClickListener(this);
                card.addView(row);
            }
            container.addView(card, params);
        }
    }

    @Override
    public void onClick(View v) {
        if (pageControl == null) {
            return;
        }
        Context context = pageControl.getContext();
        String tag = (String) v.getTag();
        // TextUtils.equals accepts null, so a row without a title simply matches nothing.
        if (TextUtils.equals(tag, context.getString(R.string.set_clear_cache))) {
            clearCache();
        } else if (TextUtils.equals(tag, context.getString(R.string.coming_call_title))) {
            ComingCallSettingActivity.go(context);
        } else if (TextUtils.equals(tag, context.getString(R.string.set_im_chat))) {
            // The IM module's own chat settings.
            Map<String, String> params = new HashMap<>();
            params.put("method", "goChatSetting");
            // The IM module's name comes from the model, and the module opens its own page through
            // the plugin client.
            PluginClient.getInstance().invoke(context, model.getImModule(), "provider", "openNewPage", params,
                    new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject result) {
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                            if (pageControl != null) {
                                pageControl.toast(errorMsg);
                            }
                        }
                    });
        }
    }

    /**
     * Deletes the image loader's disk cache, the app's image folder and its cache dir, which
     * CacheMenuModel counts.
     */
    private void clearCache() {
        // The spinner stays up until the task reports success or an error.
        pageControl.showLoading(null);
        // The folders are resolved here, on the calling thread, while pageControl is still known
        // to be set; the background task uses only this array.
        final File[] folders = {ImageLoader.getInstance().getDiskCache().getDirectory(),
                new File(AppPaths.getImageDirectory()), pageControl.getContext().getCacheDir()};
        new AsyncTaskRunner().execute(new Callable<Void>() {
            @Override
            public Void call() {
                ImageLoader.getInstance().clearMemoryCache();
                for (File folder : folders) {
                    // listFiles gives null for a path that is not a readable directory; the loop
                    // condition below skips such a folder. Only the contents are deleted, so the
                    // folders themselves stay.
                    File[] children = folder.listFiles();
                    for (int i = 0; children != null && i < children.length; i++) {
                        ImageUtil.deleteFile(children[i]);
                    }
                }
                return null;
            }
        }, new TaskCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The page may have been destroyed while files were being deleted; then nothing is
                // updated.
                if (pageControl != null) {
                    hideLoading();
                    pageControl.toast(pageControl.getContext().getString(R.string.set_clear_success));
                    // A fresh model counts the now smaller cache, and start sends its groups to
                    // the view again.
                    model = new CacheMenuModel(pageControl.getContext());
                    start();
                }
            }

            @Override
            public void onError(Throwable error) {
                // On an error no message is shown, and the rows keep their old size.
                hideLoading();
            }
        });
    }

    @Override
    public void hideLoading() {
        // Guarded because the cache task's callbacks can run after onDestroy.
        if (pageControl != null) {
            pageControl.hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        view = null;
        pageControl = null;
    }
}
