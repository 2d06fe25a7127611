/*
 * Binds each map in rows to one wpl_message_item view through a holder that finds its five views
 * once. Values are read leniently: text() turns a missing key into "", and each number parse is
 * given a fallback, so a row may lack any key. Each bind sets text, visibility, alpha, background
 * and icon, because a recycled holder would otherwise keep the previous row's state.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralia.app.R;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ui.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of message maps: message types, IM chats or messages ("title", "content", "sendtime"). A
 * count in "tips" shows as a badge (dimmed for a no-disturb row), an unread message ("status" 0)
 * as a mark; pinned rows ("istop" 1) stand out. A chat ("chatid") shows the cached photo. The
 * adapter keeps the list it was given: change that list, then notify.
 */
public class MainMessageAdapter extends BaseRecyclerAdapter<MainMessageAdapter.ViewHolder> {

    /**
     * Caches the item's views so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvTitle;
        final TextView tvContent;
        final TextView tvTime;
        final TextView tvTips;

        ViewHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvTips = (TextView) view.findViewById(R.id.tv_tips);
        }
    }

    private final Context context;
    private final List<Map<String, Object>> rows;

    public MainMessageAdapter(Context context, List<Map<String, Object>> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wpl_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, Object> row = rows.get(position);
        holder.tvTitle.setText(text(row, "title"));
        holder.tvContent.setText(text(row, "content"));
        holder.tvTime.setText(text(row, "sendtime"));
        // A missing or unreadable "tips" counts as 0 through the fallback passed in.
        int tips = NumberUtil.parseInt(row.get("tips"), 0);
        // With no count the badge text is cleared, so a row marked only as unread shows an empty
        // badge.
        holder.tvTips.setText(tips > 0 ? String.valueOf(tips) : "");
        // Example: tips "3" shows "3"; tips 0 with status 0 shows the empty mark; tips 0 with no
        // status falls back to 1 and hides the badge.
        holder.tvTips.setVisibility(tips > 0 || NumberUtil.parseInt(row.get("status"), 1) == 0 ? View.VISIBLE : View.GONE);
        // Set on every bind so a recycled badge does not stay dimmed; a missing "isenable" counts
        // as 1, full strength.
        holder.tvTips.setAlpha(NumberUtil.parseInt(row.get("isenable"), 1) == 1 ? 1f : 0.4f);
        // Only "istop" equal to 1 gets the highlight; any other or missing value gets the normal
        // bar colour.
        holder.itemView.setBackgroundResource(NumberUtil.parseInt(row.get("istop"), 0) == 1
                ? R.color.wpl_message_top_bg : R.color.frm_nbbar_bg);
        // Only rows with a "chatid" look up a photo, keyed by that id's string form; other rows
        // leave photo null.
        String photo = row.containsKey("chatid") ? AccountManager.getInstance().getPhotoUrls().get(text(row, "chatid")) : null;
        // Null or empty photo falls back to the bundled icon, so a recycled holder does not keep
        // another chat's picture.
        if (TextUtils.isEmpty(photo)) {
            holder.ivIcon.setImageResource(R.drawable.wpl_message_icon);
        } else {
            ImageLoader.getInstance().displayImage(photo, holder.ivIcon);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * A null or missing value becomes "", and anything else its toString, so numeric fields print
     * as their plain string form.
     */
    private static String text(Map<String, Object> row, String key) {
        Object value = row.get(key);
        return value == null ? "" : value.toString();
    }
}
