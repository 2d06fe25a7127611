/*
 * Gives any RecyclerView adapter item tap and long-tap listeners by setting click handlers on each
 * item view when it is bound. The listeners are read when a click happens, so listeners set after
 * binding still work. Subclasses bind their data in the two-argument onBindViewHolder, which the
 * super call in the payload version reaches.
 */
package com.quaralia.ui.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Base of the list adapters: reports taps and long taps on an item to its listeners.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.Adapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(RecyclerView.Adapter adapter, View view, int position);
    }

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public void onBindViewHolder(final VH holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition is read when the click happens, so the index is still
                    // right after items move; it can be NO_POSITION (-1) while the adapter is
                    // updating.
                    onItemClickListener.onItemClick(BaseRecyclerAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener, false lets the long press fall through to a normal click. With
                // a listener, true consumes it so no click follows.
                if (onItemLongClickListener == null) {
                    return false;
                }
                onItemLongClickListener.onItemLongClick(BaseRecyclerAdapter.this, v, holder.getAdapterPosition());
                return true;
            }
        });
    }
}
