package com.quaralia.app.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.contract.UploadContract;
import com.quaralia.app.data.FileSelectPresenter;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.io.FileUtil;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * My files over FileSelectPresenter: the files of the app's folders (or of the page's "path") by
 * kind, sorted by time; deletes them, and in select mode ("isSelect") hands the chosen one back.
 */
public class FileManagePresenter implements UploadContract.IPresenter {
    private PageControl pageControl;
    private UploadContract.IView view;
    private UploadContract.DataSource model;

    public FileManagePresenter(PageControl pageControl, UploadContract.IView view) {
        this.pageControl = pageControl;
        this.view = view;
        // The model reads the activity's page, which is where "path" and "isSelect" come from.
        model = new FileSelectPresenter(pageControl.getActivity());
    }

    /**
     * Scans the folders and shows the files.
     */
    @Override
    public void start() {
        String title = model.getTitle();
        // The default title when the model gives none.
        pageControl.setTitle(TextUtils.isEmpty(title) ? pageControl.getContext().getString(R.string.set_myfile) : title);
        pageControl.showLoading(null);
        // The scan runs through the task runner, so the page doesn't wait on a large folder.
        new AsyncTaskRunner().execute(new Callable<Void>() {
            @Override
            public Void call() {
                model.loadFiles();
                return null;
            }
        }, new TaskCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                showGroups();
            }

            @Override
            public void onError(Throwable error) {
                if (view != null) {
                    // Dropped when the page is gone.
                    view.onFail(error.getMessage());
                }
            }
        });
    }

    private void showGroups() {
        if (view == null) {
            return;
        }
        // The total across all kinds, e.g. groups of 3, 0 and 2 files give 5.
        int count = 0;
        for (List<File> group : model.getFileGroups()) {
            count += group.size();
        }
        view.onFilesReady(model.getFileGroups(), count);
    }

    /**
     * Sorts the files oldest first (true) or newest first (false).
     */
    @Override
    public void setAscending(boolean ascending) {
        // Reverses only when the direction changes, so the same value twice keeps the order.
        if (ascending != model.isAscending()) {
            model.reverseOrder();
        }
        showGroups();
    }

    /**
     * Deletes the files and shows those left.
     */
    @Override
    public void deleteFiles(List<File> files) {
        // On failure nothing is shown and the list stays as it was.
        model.deleteFiles(files, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                showGroups();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
            }
        });
    }

    /**
     * The user chose the file at this path: in select mode it goes back as "resultData", else it
     * opens in an app that views its type.
     */
    @Override
    public void chooseFile(String path) {
        Activity activity = pageControl.getActivity();
        if (model.isSelectMode()) {
            // The path goes back to the page that asked for a file, and this page closes.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("resultData", path));
            activity.finish();
            return;
        }
        File file = new File(path);
        String name = file.getName();
        // The type is the text after the last dot: "report.pdf" gives "pdf". A name without a dot
        // gives the whole name, since lastIndexOf answers -1.
        if (!FileUtil.openFile(activity, file, name.substring(name.lastIndexOf('.') + 1))) {
            pageControl.toast(activity.getString(R.string.file_open_fail));
        }
    }

    // Not used by the files page.

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void showProgress(int progress) {
    }

    @Override
    public void removeItem(int index) {
    }

    @Override
    public void showCount(int count) {
    }

    @Override
    public void onDestroy() {
        view = null;
        pageControl = null;
    }
}
