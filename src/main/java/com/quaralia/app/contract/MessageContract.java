package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

/**
 * Groups message list paging, read state, notification settings and subscription.
 */
public interface MessageContract {

    interface DataSource {
        /**
         * Maps hold Object values, so callers must cast fields to their real types.
         */
        List<Map<String, Object>> getList();

        List<Map<String, Object>> getUnread();

        int getCount();

        String getTitle();

        /**
         * Loads one page by index; loadAll fetches everything.
         */
        void loadPage(int index, ResponseCallback callback);

        void loadAll(ResponseCallback callback);

        /**
         * The int argument is used consistently for the actions below to pick the target message.
         */
        void updateItem(int v, ResponseCallback callback);

        void markRead(int v, ResponseCallback callback);

        /**
         * Takes no callback, so completion is not reported through a response.
         */
        void markAllRead();

        void sendItem(int v, ResponseCallback callback);

        void deleteItem(int v, ResponseCallback callback);

        void loadDetail(int v, ResponseCallback callback);

        void setNotify(boolean isChecked, ResponseCallback callback);

        /**
         * Result is typed Boolean so the callback receives the status directly.
         */
        void checkStatus(ResponseCallback<Boolean> callback);

        void subscribe(ResponseCallback callback);
    }

    interface IPresenter extends BaseControl {
        void showEmpty();

        void clear();

        void showCount(int count);

        void removeItem(int position);

        void markRead(int position);

        void selectItem(int position);

        void setVisible(boolean visible);

        void refresh();

        /**
         * The view registers the receiver, tying its lifetime to the view.
         */
        void registerReceiver(MessageEvent arg);

        void finish();
    }

    interface IView {
        void showLine();
        void onRefreshed();
        /**
         * onLoaded replaces the list; onAppended adds to it.
         */
        void onLoaded(List<Map<String, Object>> list);
        void onAppended(List<Map<String, Object>> list);
        void onEmpty();
        void onError();

        /**
         * Generic event hook; the payload type is up to the sender.
         */
        interface Listener {
            void onEvent(Object obj);
        }
    }
}
