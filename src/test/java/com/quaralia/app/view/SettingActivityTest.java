/*
 * Checks that the settings screen's clear-cache row deletes the files under the app cache
 * directory and the AppPaths image directory, leaves files under the root path's download folder,
 * and sets its shown size to 0B. The files are written before the activity starts, so the size
 * shown at start is not 0B.
 */
package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.net.Answer;
import com.quaralia.core.util.common.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static void write(File file) throws Exception {
        // Parent folders are created first and 4096 zero bytes are written, so each file adds a
        // nonzero size.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
    }

    private static View clearRow(SettingActivity activity) {
        // The row is found by its tag, the clear-cache string.
        return activity.findViewById(R.id.ll_menu).findViewWithTag(activity.getString(R.string.set_clear_cache));
    }

    private static String shownSize(SettingActivity activity) {
        return ((TextView) clearRow(activity).findViewById(R.id.tv_tips)).getText().toString();
    }

    @Test
    public void clearingTheCacheEmptiesItsFoldersAndTheShownSize() throws Exception {
        File cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
        File imageDir = new File(AppPaths.getImageDirectory());
        write(new File(cacheDir, "web/page.cache"));
        write(new File(imageDir, "photo.jpg"));
        File myFile = new File(AppPaths.getRootPath(), "download/report.pdf");
        write(myFile);
        final SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertNotEquals("0B", shownSize(activity));

        clearRow(activity).performClick();
        // Clearing finishes asynchronously, so the label is polled until it reads 0B before the
        // folders are checked.
        Answer.until(() -> "0B".equals(shownSize(activity)));
        assertEquals(0, cacheDir.listFiles().length);
        assertEquals(0, imageDir.listFiles().length);
        assertTrue(myFile.exists());
    }
}
