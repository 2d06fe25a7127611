/*
 * Bridge actions that change the nav bar and the area under it on the page's fragment. The button
 * and segment actions fail when the page has no nav bar. The search field and segments add new
 * views and wire them to the fragment's search handlers or the controller's onSegClick. Their
 * later events go there, not to this call's callback, which is answered as soon as the views are
 * in place.
 */
package com.quaralia.ejs.api;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.core.util.common.JsonArrayUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSPageHost;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.NavBarControl;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * The page's nav bar: its left and right buttons (OnClickNbLeft, OnClickNbRight), a search field
 * (OnSearch) and segments in place of the title (OnSegmentClick).
 */
public class NavigatorApi implements IBridgeImpl {
    public static String RegisterName = "navigator";

    /**
     * An empty text hides the button.
     */
    public static void setLeftText(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        NavBarControl nbBar = host.getPageControl().getNbBar();
        // getNbBar() is null on pages without a nav bar, so it is checked before its view holder
        // is touched.
        if (nbBar == null) {
            callback.applyFail("页面没有导航栏");
            return;
        }
        setButton(nbBar.getViewHolder().nbLeftTv, config.optString("text"));
        callback.applySuccess();
    }

    /**
     * which 0 or 1 picks the button; an empty text hides it.
     */
    public static void setRightText(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        NavBarControl nbBar = host.getPageControl().getNbBar();
        int which = config.optInt("which", 0);
        // which defaults to 0 and must index the holder's right buttons; with two buttons, which 2
        // fails. The null test comes first, so the array length is never read without a bar.
        if (nbBar == null || which < 0 || which >= nbBar.getViewHolder().nbRightTvs.length) {
            callback.applyFail("页面没有此按钮");
            return;
        }
        setButton(nbBar.getViewHolder().nbRightTvs[which], config.optString("text"));
        callback.applySuccess();
    }

    private static void setButton(TextView button, String text) {
        button.setText(text);
        // GONE rather than INVISIBLE, so a hidden button takes no room in the bar.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Puts a search field under the nav bar; searching an empty field clears the search.
     */
    public static void showSearchBar(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        // The cast gives access to onNbSearch and onNbSearchClear, which receive the field's
        // search actions.
        final FrmBaseFragment fragment = (FrmBaseFragment) host.getPageControl().getFragment();
        Context context = host.getPageControl().getContext();
        EditText input = new EditText(context);
        input.setSingleLine();
        input.setHint(config.optString("hint", context.getString(R.string.frm_search_hint)));
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = v.getText().toString();
                // An empty keyword clears the search instead of searching for nothing.
                if (keyword.isEmpty()) {
                    fragment.onNbSearchClear();
                } else {
                    fragment.onNbSearch(keyword);
                }
                // Returning true consumes every editor action of the field, not only the search
                // key.
                return true;
            }
        });
        ((ViewGroup) host.getPageControl().getRootView()).addView(input, host.getPageControl().getNbBar() == null ? 0 : 1);
        callback.applySuccess();
    }

    /**
     * Shows the segments titles[] in place of the title; the tapped one is highlighted.
     */
    public static void setSegment(final EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        NavBarControl nbBar = host.getPageControl().getNbBar();
        String[] titles = JsonArrayUtil.toStringArray(config.optJSONArray("titles"), null);
        // A missing titles array and an empty one both fail here, before any view is built.
        if (nbBar == null || titles == null || titles.length == 0) {
            callback.applyFail(webView.getContext().getString(R.string.status_request_error));
            return;
        }
        final Context context = host.getPageControl().getContext();
        final LinearLayout segments = new LinearLayout(context);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap recolours all segments: the tapped one gets frm_nb_text and the rest
                // frm_text. Its index (0 for the first) then goes to onSegClick.
                for (int i = 0; i < segments.getChildCount(); i++) {
                    ((TextView) segments.getChildAt(i)).setTextColor(ContextCompat.getColor(context,
                            segments.getChildAt(i) == v ? R.color.frm_nb_text : R.color.frm_text));
                }
                host.getController().onSegClick(segments.indexOfChild(v));
            }
        };
        for (String title : titles) {
            TextView segment = new TextView(context);
            segment.setText(title);
            segment.setGravity(Gravity.CENTER);
            segment.setPadding(24, 0, 24, 0);
            // Only the first segment starts highlighted, because the child count is 0 only before
            // it is added.
            segment.setTextColor(ContextCompat.getColor(context, segments.getChildCount() == 0 ? R.color.frm_nb_text : R.color.frm_text));
            segment.setOnClickListener(listener);
            // Segments are as wide as their text plus 24 px padding on each side, and as tall as
            // the bar.
            segments.addView(segment, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The title is hidden, not removed. A second call adds another centred row, and the
        // earlier one is not taken away.
        nbBar.getViewHolder().tvTitle.setVisibility(View.GONE);
        ((ViewGroup) nbBar.getNbView()).addView(segments, params);
        callback.applySuccess();
    }
}
