/*
 * Stand-in for Matisse's picker screen (com.zhihu.matisse, not served): a checklist of the files of
 * the chosen types in the app's image folder; OK hands back the checked files' paths.
 */
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.AppPaths;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {
    public static final String EXTRA_TYPES = "types";
    public static final String EXTRA_MAX = "max";
    public static final String EXTRA_ORIENTATION = "orientation";
    public static final String EXTRA_THEME = "theme";

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        List<MimeType> types = (List<MimeType>) getIntent().getSerializableExtra(EXTRA_TYPES);
        File[] files = new File(AppPaths.getImageDirectory()).listFiles();
        for (File file : files == null ? new File[0] : files) {
            for (MimeType type : types) {
                if (file.isFile() && type.matches(file.getName())) {
                    paths.add(file.getAbsolutePath());
                    break;
                }
            }
        }
        final int max = getIntent().getIntExtra(EXTRA_MAX, 1);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Over the limit the new check is silently undone, whereas Matisse itself tells
                // the user the limit by a toast or dialog.
                if (list.getCheckedItemCount() > max) {
                    list.setItemChecked(position, false);
                }
            }
        });
        Button ok = new Button(this);
        ok.setText(R.string.confirm);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> picked = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    if (checked.get(i)) {
                        picked.add(paths.get(i));
                    }
                }
                // Only the path list comes back here, whereas Matisse also returns the picked
                // items' content URIs under its own result extra.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, picked));
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(ok);
        setContentView(root);
    }
}
