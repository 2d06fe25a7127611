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
        List<Map<String, Object>> getTypes();

        List<Map<String, Object>> getChats();

        int getUnreadCount();

        String getImModule();

        /**
         * Pins or unpins the message type at index.
         */
        void toggleTypeTop(int index, ResponseCallback callback);

        void loadChats(ResponseCallback callback);

        /**
         * The int argument of the actions below is the row's position in its list.
         */
        void deleteTypeMessages(int v, ResponseCallback callback);

        void toggleChatTop(int v, ResponseCallback callback);

        /**
         * Takes no callback, so completion is not reported through a response.
         */
        void loadOfflineMessages();

        void deleteChat(int v, ResponseCallback callback);

        void toggleTypeNoDisturb(int v, ResponseCallback callback);

        void ignoreChat(int v, ResponseCallback callback);

        void loadChatPhotos(boolean force, ResponseCallback callback);

        /**
         * The callback receives whether the types changed.
         */
        void loadTypes(ResponseCallback<Boolean> callback);

        void registerPush(ResponseCallback callback);
    }

    interface IPresenter extends BaseControl {
        void onPullRefresh();

        void onNavRightClick();

        void openType(int position);

        void openChat(int position);

        void showChatMenu(int position);

        void showTypeMenu(int position);

        void onChatsBound(boolean visible);

        void refresh();

        /**
         * A pushed message or an IM change, which the view receives.
         */
        void onMessageEvent(MessageEvent event);

        void finish();
    }

    interface IView {
        void showLine();
        void stopRefreshing();
        /**
         * Each gets the model's own list, the same instance every time.
         */
        void onTypesLoaded(List<Map<String, Object>> list);
        void onChatsLoaded(List<Map<String, Object>> list);
        void hideLine();
        void onChatPhotosLoaded();

        /**
         * Hears the unread count, for the tab's badge.
         */
        interface Listener {
            void onUnreadCountChanged(Object count);
        }
    }
}
