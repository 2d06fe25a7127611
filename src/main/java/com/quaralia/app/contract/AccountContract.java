/*
 * Declares three roles for one account screen: a data source exposing the account's profile fields
 * and status flags, a presenter that shows loading or an error and can finish, and a view told of
 * start, progress, success, failure and results.
 */
package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BaseControl;

public interface AccountContract {

    interface DataSource {
        String getName();

        String getAddress();

        String getPhone();

        String getAvatarUrl();

        String getEmail();

        boolean isEnabled();

        boolean isVerified();

        boolean isDeleted();

        boolean isLocked();
    }

    interface IPresenter extends BaseControl {
        void showLoading();

        void hideLoading();

        void showError();

        @Override
        void onDestroy();

        void finish();
    }

    interface IView {
        void onStart();

        void onProgress(long totalSize, long readSize, String name);

        void onSuccess();

        void onFailure();

        void onResult(String t, String resp);
    }
}
