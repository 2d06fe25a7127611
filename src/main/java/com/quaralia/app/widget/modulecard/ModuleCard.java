/*
 * Home card with a title and one sliding row of the user's modules. refreshModules rebuilds the
 * row from ModuleManager in sorted order and records each module's badge by module id. refreshTips
 * asks the local message store for the message types. showTips matches each type's typeid to a
 * module id and sets that badge. It passes the sum to the listener. destroy drops the listener and
 * page control, and after that showTips changes nothing.
 */
package com.quaralia.app.widget.modulecard;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralia.app.R;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.manager.ModuleManager;
import com.quaralia.app.util.QrCodeHandler;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home card of the user's modules (ModuleManager), icon and name each, in one row that slides
 * sideways; a click opens the module's page. A module's unread tips are those of the message type
 * of the same id (the local message store); their sum goes to the listener.
 */
public class ModuleCard extends LinearLayout {

    /**
     * Receives the summed tips, an Integer, as Object.
     */
    public interface OnTipsChangeListener {
        void onTipsChanged(Object tips);
    }

    /** Modules per row (per screen width). */
    protected static final int COLUMNS = 4;

    private PageControl pageControl;
    private OnTipsChangeListener listener;
    /** Module id to its badge. */
    private final Map<String, TextView> tipViews = new HashMap<>();

    public ModuleCard(PageControl pageControl, OnTipsChangeListener listener) {
        super(pageControl.getContext());
        this.pageControl = pageControl;
        this.listener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        TextView title = new TextView(getContext());
        title.setText(R.string.wpl_module_card_title);
        title.setTextColor(ContextCompat.getColor(getContext(), R.color.frm_nb_title));
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, 0);
        // The title is child 0; refreshModules keeps it and replaces everything after it.
        addView(title);
        refreshModules();
    }

    /**
     * Rebuilds the modules from the cached menu.
     */
    public void refreshModules() {
        // On the first call the count is 1, so nothing is removed.
        removeViews(1, getChildCount() - 1);
        tipViews.clear();
        List<ModuleBean> modules = ModuleManager.getAllModules();
        // Uses ModuleBean's natural order.
        Collections.sort(modules);
        List<View> items = new ArrayList<>();
        for (ModuleBean module : modules) {
            items.add(createItem(module));
        }
        addItems(items);
    }

    /**
     * Puts the module views in the card: one row, a quarter of the screen each, sliding sideways.
     */
    protected void addItems(List<View> items) {
        HorizontalScrollView slider = new HorizontalScrollView(getContext());
        slider.setHorizontalScrollBarEnabled(false);
        LinearLayout row = new LinearLayout(getContext());
        // A screen 1080px wide gives items 270px wide: four fit and the rest scroll into view.
        int width = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        for (View item : items) {
            row.addView(item, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        }
        slider.addView(row);
        addView(slider);
    }

    private View createItem(final ModuleBean module) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.wpl_module_item, this, false);
        ((TextView) item.findViewById(R.id.tv_module_name)).setText(module.modulename);
        // Without an icon URL or an initialised loader, the image view keeps what the layout gives
        // it.
        if (!TextUtils.isEmpty(module.iconurl) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(module.iconurl, (ImageView) item.findViewById(R.id.iv_module_icon));
        }
        // Modules sharing an id share this entry, so only the last one's badge is updated.
        tipViews.put(module.moduleid, (TextView) item.findViewById(R.id.tv_module_tips));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openModule(pageControl, module);
            }
        });
        return item;
    }

    /**
     * Opens a module's page in the web container.
     */
    static void openModule(PageControl pageControl, ModuleBean module) {
        new QrCodeHandler(pageControl).handleUrl(module.pageurl, true);
    }

    /**
     * Reads the message types' unread tips from the local message store; without it every tip is 0.
     */
    public void refreshTips() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getLastMsg");
        PluginClient.getInstance().invoke(getContext(), "message.provider.localOperation", params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(@Nullable JsonObject data) {
                        // A missing "infolist" is handled like a failure: every badge is 0.
                        showTips(data != null && data.has("infolist") ? data.getAsJsonArray("infolist") : null);
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject data) {
                        showTips(null);
                    }
                });
    }

    private void showTips(JsonArray types) {
        // After destroy neither the badges nor the total are updated.
        if (listener == null) {
            return;
        }
        int total = 0;
        for (Map.Entry<String, TextView> entry : tipViews.entrySet()) {
            int tips = 0;
            // Scans every type for each module; if several types match, the last one with "tips"
            // wins.
            for (int i = 0; types != null && i < types.size(); i++) {
                JsonObject type = types.get(i).getAsJsonObject();
                JsonElement typeId = type.get("typeid");
                if (typeId != null && typeId.getAsString().equals(entry.getKey()) && type.has("tips")) {
                    tips = type.get("tips").getAsInt();
                }
            }
            entry.getValue().setText(String.valueOf(tips));
            // A badge is shown only for a positive count, but every count is added to the total.
            entry.getValue().setVisibility(tips > 0 ? VISIBLE : GONE);
            total += tips;
        }
        listener.onTipsChanged(total);
    }

    public void destroy() {
        // Dropping these stops further tip updates; a later click on a module would pass a null
        // page control.
        listener = null;
        pageControl = null;
    }
}
