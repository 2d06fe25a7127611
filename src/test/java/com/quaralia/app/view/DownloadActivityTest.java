/*
 * Checks DownloadActivity against a local MockWebServer. A file must download into the app's
 * download folder under the given name and open with a view intent of the matching type. Asked
 * again without redownload, it must be reused; with redownload it must be fetched again. open
 * starts the activity through go, builds it from the recorded intent, and waits for the view
 * intent it starts.
 */
package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quaralia.core.net.Answer;
import com.quaralia.core.util.common.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    @Test
    public void downloadsIntoTheAppFolderOpensItAndKeepsItUnlessAskedAgain() throws Exception {
        // Quiets the mock server's logging below warnings.
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        MockWebServer files = new MockWebServer();
        // One queued response for each expected request; getRequestCount then shows how many
        // requests were made.
        files.enqueue(new MockResponse().setBody("会议纪要"));
        files.start();
        try {
            String url = files.url("/files/notes").toString();
            Intent view = open(url, false);
            File file = new File(AppPaths.getRootPath() + "download/notes.txt");
            assertEquals("会议纪要", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The "txt" type given to go gives text/plain on the view intent.
            assertEquals("text/plain", view.getType());

            // The file is there: it opens again with no second request, unless redownload asks.
            open(url, false);
            assertEquals(1, files.getRequestCount());
            // A new body is queued before the redownload so that the overwrite shows in the file.
            files.enqueue(new MockResponse().setBody("v2"));
            open(url, true);
            assertEquals(2, files.getRequestCount());
            assertEquals("v2", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } finally {
            files.shutdown();
        }
    }

    /** Downloads (autoStart) and opens (autoOpen) the url as notes.txt; the view intent it starts. */
    private static Intent open(String url, boolean redownload) {
        DownloadActivity.go(RuntimeEnvironment.getApplication(), url, "notes.txt", "txt", redownload, true, true);
        DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Waits for the view intent, which the activity starts once the file is in place.
        Answer.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        return shadowOf(page).getNextStartedActivity();
    }
}
