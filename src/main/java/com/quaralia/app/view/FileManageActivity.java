/*
 * Lists files in expandable groups that FileManagePresenter supplies through onFilesReady. The
 * activity keeps the groups it last received, so tap and long-press positions map back to File
 * objects; a tap passes the path to presenter.chooseFile, a confirmed long press passes the file
 * to presenter.deleteFiles, and the nav bar's right button flips the order flag sent to
 * setAscending. The go methods start it with a path and title, or in select mode for a result.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.quaralia.app.R;
import com.quaralia.app.contract.UploadContract;
import com.quaralia.app.presenter.FileManagePresenter;
import com.quaralia.core.util.common.DateUtil;
import com.quaralia.core.util.file.ImageUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * My files by kind. A tap opens a file (or, in select mode, hands it back), a long press deletes
 * it, and the nav bar's button turns the time order round.
 */
public class FileManageActivity extends FrmBaseActivity implements UploadContract.IView,
        ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Created with pageControl and this view in onCreate; onDestroy hands the page's end to it.
     */
    private UploadContract.IPresenter presenter;
    private ExpandableListView listView;
    /**
     * The last groups from the presenter, one list per file kind; list positions index into it.
     */
    private List<List<File>> groups = new ArrayList<>();
    /**
     * Starts true, so the first press of the sort button asks for descending order.
     */
    private boolean ascending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_filemanage_activity);
        // The nav bar's first right text becomes the sort button; its taps arrive in onNbRight.
        getNbViewHolder().nbRightTvs[0].setText(getString(R.string.file_sort));
        getNbViewHolder().nbRightTvs[0].setVisibility(View.VISIBLE);
        listView = (ExpandableListView) findViewById(R.id.elv_file);
        listView.setOnChildClickListener(this);
        listView.setOnItemLongClickListener(this);
        presenter = new FileManagePresenter(pageControl, this);
        presenter.start();
    }

    /**
     * IView's onStart is the activity's own (made public); the presenter shows the loading.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onFilesReady(List<List<File>> groups, int count) {
        hideLoading();
        this.groups = groups;
        // Group names come from the file_groups array by index, so it must hold at least as many
        // entries as the presenter's groups.
        String[] names = getResources().getStringArray(R.array.file_groups);
        List<Map<String, String>> groupData = new ArrayList<>();
        List<List<Map<String, String>>> childData = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            // A header reads its name followed by the file count, for example a name then (3) for
            // three files.
            groupData.add(Collections.singletonMap("text", names[i] + " (" + groups.get(i).size() + ")"));
            List<Map<String, String>> children = new ArrayList<>();
            for (File file : groups.get(i)) {
                Map<String, String> child = new HashMap<>();
                child.put("text", file.getName());
                // The second line shows the size and the modification time, two spaces apart.
                child.put("info", ImageUtil.formatFileSize(file.length()) + "  "
                        + DateUtil.format(new Date(file.lastModified()), DateUtil.DEFAULT_PATTERN));
                children.add(child);
            }
            childData.add(children);
        }
        // Group rows bind "text" to one text view; child rows bind "text" and "info" to the two
        // lines of simple_list_item_2.
        listView.setAdapter(new SimpleExpandableListAdapter(this, groupData, android.R.layout.simple_expandable_list_item_1,
                new String[]{"text"}, new int[]{android.R.id.text1}, childData, android.R.layout.simple_list_item_2,
                new String[]{"text", "info"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        presenter.chooseFile(groups.get(groupPosition).get(childPosition).getAbsolutePath());
        // Returning true marks the tap as handled.
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The long-press position counts headers and expanded children together, so it is
        // converted to a packed group and child position first.
        long packed = listView.getExpandableListPosition(position);
        if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            // A long press on a group header is left unconsumed.
            return false;
        }
        final File file = groups.get(ExpandableListView.getPackedPositionGroup(packed))
                .get(ExpandableListView.getPackedPositionChild(packed));
        DialogHelper.showDialog(this, getString(R.string.prompt), getString(R.string.file_delete_confirm), true,
                getString(R.string.confirm), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The file goes to the presenter for deletion only from the confirm
                        // button.
                        presenter.deleteFiles(Collections.singletonList(file));
                    }
                }, null);
        return true;
    }

    @Override
    public void onNbRight(View view, int index) {
        // Each press flips the order and passes the new flag to the presenter.
        ascending = !ascending;
        presenter.setAscending(ascending);
    }

    @Override
    public void onFail(String msg) {
        // Ends any loading and toasts the presenter's message.
        hideLoading();
        toast(msg);
    }

    /**
     * The upload progress and completion callbacks of UploadContract.IView change nothing on this
     * page.
     */
    @Override
    public void onProgress(int output, int input, int bytesWritten) {
    }

    @Override
    public void onUploaded(boolean multiple, int index) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    public static void go(Context context) {
        // No path and no title, so the page shows the app's folders.
        go(context, null, null);
    }

    /**
     * The files under path (the app's folders when empty), under the title.
     */
    public static void go(Context context, String path, String title) {
        Intent intent = new Intent(context, FileManageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Select mode: the chosen file's path comes back as the result's "resultData".
     */
    public static void go(Activity activity, int requestCode) {
        // Select mode sets only isSelect; path and title stay absent.
        Intent intent = new Intent(activity, FileManageActivity.class);
        intent.putExtra("isSelect", true);
        activity.startActivityForResult(intent, requestCode);
    }
}
