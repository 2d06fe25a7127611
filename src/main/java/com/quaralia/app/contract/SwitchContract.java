/*
 * Declares a settings page's roles: a data source that reads top and enable values, loads remote
 * or local settings, sets them and deletes or marks all messages read, a presenter that sets
 * switches with boxed Booleans, and a view told the checked and enabled states.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

public interface SwitchContract {

    interface DataSource {
        int getTop();

        int getEnable();

        void deleteAllMessages(ResponseCallback callback);

        void loadSettings(ResponseCallback callback);

        void loadLocalSettings(ResponseCallback callback);

        /**
         * Takes a boxed Boolean, unlike setTop, so null can reach the implementation.
         */
        void setEnabled(Boolean isChecked, ResponseCallback callback);

        void setTop(boolean isTop, ResponseCallback callback);

        void markAllRead(ResponseCallback callback);
    }

    interface IPresenter extends BaseControl {
        /**
         * Like the data source's setEnabled, this and setChecked take a boxed Boolean; unboxing a
         * null into a boolean throws NullPointerException.
         */
        void setEnabled(Boolean isChecked);

        void showLoading();

        void hideLoading();

        void setChecked(Boolean isChecked);

        void refresh();
    }

    interface IView {
        void onSwitched(boolean checked, boolean enabled);
    }
}
