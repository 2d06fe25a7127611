package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.io.File;
import java.util.List;

/**
 * Groups the files page's roles; files are grouped by kind as a list of lists.
 */
public interface UploadContract {

    interface DataSource {
        /**
         * Each inner list is one group of files.
         */
        List<List<File>> getFileGroups();

        boolean isAscending();

        String getTitle();

        String[] getRootPaths();

        boolean isSelectMode();

        void loadFiles();

        void reverseOrder();

        /**
         * Deletes the files and scans again; the callback hears only about success.
         */
        void deleteFiles(List<File> files, ResponseCallback callback);
    }

    interface IPresenter extends BaseControl {
        void showLoading();

        void hideLoading();

        void setAscending(boolean ascending);

        void setVisible(boolean visible);

        void showProgress(int progress);

        void deleteFiles(List<File> files);

        void chooseFile(String path);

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
