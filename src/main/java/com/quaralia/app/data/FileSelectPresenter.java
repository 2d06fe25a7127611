/*
 * Walks the root directories recursively and sorts each regular file into one of four lists by its
 * lowercased extension, which the page reads through getFileGroups. The roots come from the
 * launching intent's path or, failing that, from the app root plus any roots the IM plugin
 * reports. loadFiles rebuilds the lists and sorts them by modification time, reverseOrder flips
 * them in place, and deleteFiles deletes on a background task before rescanning.
 */
package com.quaralia.app.data;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.UploadContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.AppPaths;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.plugin.client.PluginClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Data source for the files page. It collects the files under one or more root paths into four
 * lists: documents, media, archives and everything else.
 */
public class FileSelectPresenter implements UploadContract.DataSource {
    private Context context;
    private String[] rootPaths;
    /**
     * After each loadFiles this holds the four lists in the order documents, media, archives,
     * others; the same inner list objects are reused, so references held by the page stay valid.
     */
    private List<List<File>> fileGroups = new ArrayList<>();
    private List<File> docFiles = new ArrayList<>();
    private List<File> mediaFiles = new ArrayList<>();
    private List<File> zipFiles = new ArrayList<>();
    private List<File> otherFiles = new ArrayList<>();
    /**
     * Extensions per category, read from string arrays; each entry is compared with the lowercased
     * suffix from the last dot, dot included, so only entries in that form can match.
     */
    private List<String> docTypes;
    private List<String> mediaTypes;
    private List<String> zipTypes;
    private boolean isSelect;
    private boolean ascending = true;
    private String title;
    private AsyncTaskRunner taskRunner;

    public FileSelectPresenter(Activity activity) {
        context = activity;
        // Both flags come from the launching intent. isSelectMode returns isSelect, and isAscending
        // returns the current sort direction.
        isSelect = activity.getIntent().getBooleanExtra("isSelect", false);
        title = activity.getIntent().getStringExtra("title");
        // This can finish asynchronously when the IM plugin is asked for its roots, so rootPaths
        // may still be null at the first loadFiles; scanPaths skips null.
        initPaths(activity.getIntent().getStringExtra("path"));
        docTypes = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_word));
        mediaTypes = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_media));
        zipTypes = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_zip));
        taskRunner = new AsyncTaskRunner();
    }

    @Override
    public List<List<File>> getFileGroups() {
        return fileGroups;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void loadFiles() {
        // Every list is emptied before rescanning, so calling this again does not duplicate files.
        fileGroups.clear();
        docFiles.clear();
        mediaFiles.clear();
        zipFiles.clear();
        otherFiles.clear();
        scanPaths(rootPaths);
        fileGroups.add(docFiles);
        fileGroups.add(mediaFiles);
        fileGroups.add(zipFiles);
        fileGroups.add(otherFiles);
        for (List<File> list : fileGroups) {
            // Sorting is by lastModified, oldest first when ascending. Newest first happens only
            // after reverseOrder has flipped the flag.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareFiles((File) o1, (File) o2);
                }

                public int compareFiles(File o1, File o2) {
                    if (ascending) {
                        return Long.compare(o1.lastModified(), o2.lastModified());
                    } else {
                        return Long.compare(o2.lastModified(), o1.lastModified());
                    }
                }
            });
        }
    }

    @Override
    public void reverseOrder() {
        // Flipping the flag and reversing each list keeps the shown order matching isAscending
        // without re-sorting; the next loadFiles sorts afresh by the new flag.
        ascending = !ascending;
        for (int i = 0; i < fileGroups.size(); i++) {
            Collections.reverse(fileGroups.get(i));
        }
    }

    @Override
    public boolean isSelectMode() {
        return isSelect;
    }

    @Override
    public boolean isAscending() {
        return ascending;
    }

    @Override
    public String[] getRootPaths() {
        return rootPaths;
    }

    @Override
    public void deleteFiles(final List<File> files, final ResponseCallback callback) {
        // Deletion runs on the task runner; the rescan runs back on the main thread, which reads the
        // lists. Errors are swallowed, so the callback hears only about success.
        taskRunner.execute(new Callable() {
            @Override
            public Object call() throws Exception {
                for (File file : files) {
                    file.delete();
                }
                return null;
            }
        }, new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                // loadFiles runs in the success callback, after every deletion, so removed files
                // drop out of the lists; a file that could not be deleted is simply found again by
                // the scan.
                loadFiles();
                callback.onResponse(null);
            }

            @Override
            public void onError(Throwable exception) {
            }
        });
    }

    private void initPaths(String path) {
        // A non-empty path from the intent is the only root; otherwise the app root is used, with
        // the IM plugin's roots added only when the ccim plugin is enabled.
        if (!TextUtils.isEmpty(path)) {
            rootPaths = new String[]{path};
        } else {
            final String appPath = AppPaths.getRootPath();
            if (AccountManager.getInstance().isPluginEnabled("ccim")) {
                Map<String, String> param = new HashMap<>();
                param.put("method", "getFileRootPath");
                PluginClient.getInstance().invoke(context, "ccim.provider.localOperation", param, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                        if (result != null && result.get("infolist") instanceof JsonArray) {
                            JsonArray infolist = result.get("infolist").getAsJsonArray();
                            // the app root comes first, followed by the roots reported by the IM module
                            rootPaths = new String[infolist.size() + 1];
                            rootPaths[0] = appPath;
                            // Example: an infolist of two entries gives three roots, the app root
                            // at index 0 and the two entries at 1 and 2.
                            for (int i = 0; i < infolist.size(); i++) {
                                rootPaths[i + 1] = infolist.get(i).getAsString();
                            }
                        } else {
                            // Any reply without an infolist array, like any failure, falls back to
                            // the app root alone.
                            rootPaths = new String[]{appPath};
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject error) {
                        rootPaths = new String[]{appPath};
                    }
                });
            } else {
                rootPaths = new String[]{appPath};
            }
        }
    }

    /**
     * Recurses into subdirectories, skipping any whose absolute path contains .thumnail, and
     * returns quietly for a missing path or one whose listing comes back null.
     */
    private void scanDirectory(String rootPath) {
        File file = new File(rootPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File item : files) {
                String name = item.getName().toLowerCase();
                // Names ending in .temp are skipped. Example: Photo.JPG gives the type .jpg, while
                // a name without a dot gets an empty type.
                if (item.isFile() && !name.endsWith(".temp")) {
                    String type = "";
                    int index = name.lastIndexOf(".");
                    if (index > -1) {
                        type = name.substring(index, name.length());
                    }
                    // Categories are tested in the order documents, media, archives, so an
                    // extension listed in more than one array goes to the first.
                    if (docTypes.contains(type)) {
                        docFiles.add(item);
                    } else if (mediaTypes.contains(type)) {
                        mediaFiles.add(item);
                    } else if (zipTypes.contains(type)) {
                        zipFiles.add(item);
                    } else {
                        otherFiles.add(item);
                    }
                } else if (item.isDirectory() && !item.getAbsolutePath().contains(".thumnail")) {
                    scanDirectory(item.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Roots are scanned in array order; Collections.sort is stable, so files with equal
     * modification times keep this scan order after sorting.
     */
    private void scanPaths(String[] pathRoots) {
        if (pathRoots != null) {
            for (String path : pathRoots) {
                scanDirectory(path);
            }
        }
    }
}
