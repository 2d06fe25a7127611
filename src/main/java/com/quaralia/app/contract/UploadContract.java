package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.io.File;
import java.util.List;

/**
 * Groups file selection and upload roles; files are grouped as a list of lists.
 */
public interface UploadContract {

    interface DataSource {
        /**
         * Each inner list is one group of files.
         */
        List<List<File>> getFileGroups();

        boolean isMultiple();

        String getTitle();

        String[] getAllowedTypes();

        boolean canUpload();

        void loadFiles();

        void clearFiles();

        /**
         * Uploads one group at a time; progress and completion come back through IView.
         */
        void uploadFiles(List<File> files, ResponseCallback callback);
    }

    interface IPresenter extends BaseControl {
        void showLoading();

        void hideLoading();

        void setEnabled(boolean enabled);

        void setVisible(boolean visible);

        void showProgress(int progress);

        void showFiles(List<File> files);

        void showMessage(String message);

        void removeItem(int index);

        void showCount(int count);

    }

    interface IView {
        void onStart();

        /**
         * count accompanies groups so the view can show a total without recounting.
         */
        void onFilesReady(List<List<File>> groups, int count);

        void onProgress(int output, int input, int bytesWritten);

        void onFail(String msg);

        /**
         * index identifies which upload finished when multiple is true.
         */
        void onUploaded(boolean multiple, int index);
    }
}
