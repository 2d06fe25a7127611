package com.quaralia.app.contract;

import android.content.Intent;

import com.quaralia.ui.baseactivity.control.BaseControl;

/**
 * Groups a feature's availability and its on or off state.
 */
public interface PermissionContract {

    interface DataSource {
        /**
         * -1 when the feature is unavailable, else 1 when it is switched on and 0 when it is not.
         */
        int getState();
    }

    interface IPresenter extends BaseControl {
        void showLoading();

        void hideLoading();

        void refresh();

        void setEnabled(boolean enabled);

        void setVisible(boolean visible);

        void finish();

        /**
         * count is passed through with the result Intent.
         */
        void onResult(int count, Intent data);
    }

    interface IView {
        /**
         * Granted, denied and changed are separate callbacks, each with its own flag.
         */
        void onGranted(boolean granted);
        void onDenied(boolean denied);
        void onChanged(boolean changed);
    }
}
