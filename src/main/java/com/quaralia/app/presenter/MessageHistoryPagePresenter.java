package com.quaralia.app.presenter;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.app.contract.TabContract;
import com.quaralia.app.data.MessageHistoryPresenter;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;
import java.util.Map;

/**
 * One page of a message type's history (type 1 unread, -1 all) over MessageHistoryPresenter: loads
 * it page by page, marks a message read and deletes one. The view always gets the model's list.
 */
public class MessageHistoryPagePresenter implements TabContract.IPresenter {
    private PageControl pageControl;
    private TabContract.IView view;
    private final MessageHistoryPresenter model;
    /**
     * Blocks overlapping loads; it is set in load and cleared in both of its callbacks.
     */
    private boolean loading;

    public MessageHistoryPagePresenter(PageControl pageControl, TabContract.IView view, String typeId, int type) {
        this.pageControl = pageControl;
        this.view = view;
        model = new MessageHistoryPresenter(pageControl.getContext(), typeId, type);
    }

    @Override
    public void start() {
        load(true);
    }

    /** From the first page again. */
    @Override
    public void refresh() {
        if (!loading) {
            // A refresh asked for during a load is dropped, not queued.
            model.setPageIndex(1);
            load(true);
        }
    }

    /** The next page, when there is one. */
    @Override
    public void loadMore() {
        if (model.hasMore()) {
            load(false);
        }
    }

    /** The page shows no spinner of its own. */
    @Override
    public void hideLoading() {
    }

    private void load(final boolean init) {
        if (loading) {
            return;
        }
        loading = true;
        // Rows marked read or deleted here have left the server's list, which moved up by as
        // many: the next page is the one that holds the first row not shown yet, and the rows it
        // repeats are dropped. Page 1 replaces the list.
        final List<Map<String, Object>> items = model.getItems();
        final int shown = items.size();
        if (!init) {
            // With pageSize 20 and 38 rows shown this asks for page 38 / 20 + 1 = 2; with 20
            // shown, page 2 as well.
            model.setPageIndex(shown / model.pageSize + 1);
        }
        model.loadPage(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                loading = false;
                // This runs only when at least one full page is shown. The new rows follow the
                // shown ones in the same list, and the first shown % pageSize of them repeat. For
                // example, with pageSize 20 and 38 shown, page 2 is asked for and items 38 to 55
                // are cleared. Math.min keeps a short reply from throwing.
                if (!init && shown >= model.pageSize) {
                    items.subList(shown, Math.min(items.size(), shown + shown % model.pageSize)).clear();
                }
                // An index of -1 means the whole list changed rather than one row.
                loaded(init, true, -1);
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                loading = false;
                failed(init, errorDesc);
            }
        });
    }

    private void loaded(boolean init, boolean success, int index) {
        if (view != null) {
            view.onMessagesLoaded(init, success, model.getItems(), index);
        }
    }

    private void failed(boolean init, String message) {
        if (view != null) {
            if (!TextUtils.isEmpty(message)) {
                // view and pageControl are cleared together, so pageControl is set whenever view
                // is.
                pageControl.toast(message);
            }
            loaded(init, false, -1);
        }
    }

    /**
     * Opening an unread message marks it read: it leaves the unread page; the all page reloads to
     * show it read.
     */
    @Override
    public void openMessage(final int index) {
        // Only rows with status 0 go on; a missing or unparsable status defaults to 1, so such
        // rows are left alone.
        if (NumberUtil.parseInt(model.getItems().get(index).get("status"), 1) != 0) {
            return;
        }
        model.markRead(index, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                // Type 1 is the unread page, where only the opened row changes; the all page
                // reloads from page 1.
                if (model.getType() == 1) {
                    loaded(false, true, index);
                } else {
                    refresh();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                failed(false, errorDesc);
            }
        });
    }

    /** Deletes the message. */
    @Override
    public void deleteMessage(final int index) {
        model.deleteMessage(index, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                loaded(false, true, index);
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                failed(false, errorDesc);
            }
        });
    }

    /** A history page has no badge of its own. */
    @Override
    public void showBadge(int index) {
    }

    @Override
    public boolean isEnabled() {
        // Paging stays enabled only while the model reports more pages.
        return model.hasMore();
    }

    /** Shown again: the other page may have changed its messages. */
    @Override
    public void onShow() {
        refresh();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDestroy() {
        view = null;
        pageControl = null;
    }
}
