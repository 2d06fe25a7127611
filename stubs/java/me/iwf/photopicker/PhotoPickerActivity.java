/*
 * Stand-in for PhotoPicker's picker and preview screens (me.iwf.photopicker, not served): a checklist
 * of the photos in the app's image folder (or, for a preview, of the given photos); OK hands back the
 * checked photos' paths under "SELECTED_PHOTOS".
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoPickerActivity extends Activity {
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String EXTRA_SELECTED = "ORIGINAL_PHOTOS";
    static final String EXTRA_PREVIEW = "PREVIEW";
    static final String EXTRA_CURRENT_ITEM = "current_item";
    static final String EXTRA_SHOW_DELETE = "show_delete";

    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "bmp", "webp");

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean preview = intent.getBooleanExtra(EXTRA_PREVIEW, false);
        List<String> selected = intent.getStringArrayListExtra(EXTRA_SELECTED);
        if (preview) {
            paths.addAll(selected);
        } else {
            boolean gif = intent.getBooleanExtra(EXTRA_SHOW_GIF, false);
            File[] files = new File(AppPaths.getImageDirectory()).listFiles();
            for (File file : files == null ? new File[0] : files) {
                String type = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
                if (file.isFile() && (IMAGE_TYPES.contains(type) || gif && "gif".equals(type))) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        final int max = preview ? paths.size() : intent.getIntExtra(EXTRA_MAX_COUNT, 9);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        for (int i = 0; i < paths.size(); i++) {
            list.setItemChecked(i, selected != null && selected.contains(paths.get(i)));
        }
        list.setEnabled(!preview || intent.getBooleanExtra(EXTRA_SHOW_DELETE, false));
        list.setSelection(intent.getIntExtra(EXTRA_CURRENT_ITEM, 0));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Over the limit the new check is silently undone, whereas PhotoPicker shows a
                // toast naming the maximum.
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
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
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
