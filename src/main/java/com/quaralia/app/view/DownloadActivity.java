/*
 * Fetches a url with OkHttp into a file in the app's download folder, then lets another app open
 * it. onCreate fixes the target file and either takes an existing copy, starts at once, or waits
 * for the button. download streams the body to disk on OkHttp's thread, while showProgress and
 * onDownloaded post their view updates to the UI thread. The done flag switches the single button
 * from downloading to opening, and onDestroy cancels a request still running.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.AppPaths;
import com.quaralia.core.util.file.ImageUtil;
import com.quaralia.core.util.io.FileUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a url into the app's download folder, showing the progress, then opens the file with
 * another app: at once when autoOpen asks for it, else from the button. A file already there is
 * taken as it is unless redownload asks for a new copy; autoStart starts without the button.
 */
public class DownloadActivity extends FrmBaseActivity implements View.OnClickListener {
    private String url;
    private String type;
    private File file;
    private boolean autoOpen;
    /**
     * Set once a complete file is on disk; from then on the button opens the file instead of
     * downloading.
     */
    private boolean done;
    /**
     * The request in flight, kept so onDestroy can cancel it.
     */
    private Call call;
    private ProgressBar pbDownload;
    private TextView tvProgress;
    private Button btnAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_download_activity);
        setTitle(getString(R.string.download_title));
        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");
        autoOpen = getIntent().getBooleanExtra("autoOpen", false);
        String name = getIntent().getStringExtra("filename");
        // The name is the filename extra, or else the url's last path segment: a url ending in
        // /files/report.pdf with no filename gives report.pdf in the download folder.
        file = new File(AppPaths.getRootPath() + "download/", TextUtils.isEmpty(name) ? Uri.parse(url).getLastPathSegment() : name);
        pbDownload = (ProgressBar) findViewById(R.id.pb_download);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        btnAction = (Button) findViewById(R.id.btn_action);
        btnAction.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_name)).setText(file.getName());
        // An existing file counts as done with no network call unless redownload is set; otherwise
        // autoStart decides whether the download begins now or waits for a tap.
        if (file.isFile() && !getIntent().getBooleanExtra("redownload", false)) {
            onDownloaded();
        } else if (getIntent().getBooleanExtra("autoStart", false)) {
            download();
        }
    }

    @Override
    public void onClick(View v) {
        if (done) {
            open();
        } else {
            download();
        }
    }

    private void download() {
        // The button stays disabled while a request runs, so a second tap cannot start a parallel
        // download into the same file.
        btnAction.setEnabled(false);
        call = new OkHttpClient().newCall(new Request.Builder().url(url).build());
        // OkHttp runs both callbacks off the main thread, so every view change below is posted
        // through runOnUiThread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A failed download removes its partial file, so the isFile check in onCreate
                // never treats it as finished.
                file.delete();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnAction.setEnabled(true);
                        tvProgress.setText(getString(R.string.download_fail, e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        // A non-2xx status becomes an IOException whose message is the code, so a
                        // 404 shows 404 in the failure text.
                        throw new IOException(String.valueOf(answer.code()));
                    }
                    // contentLength is -1 when the server sent no length; showProgress then shows
                    // bytes read only.
                    long total = answer.body().contentLength();
                    long read = 0;
                    byte[] buffer = new byte[8192];
                    file.getParentFile().mkdirs();
                    try (InputStream in = answer.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        // Reads up to 8192 bytes per pass and reports the running total after each
                        // write.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            read += n;
                            showProgress(read, total);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDownloaded();
                        }
                    });
                } catch (IOException e) {
                    // Errors while reading or writing take the same path as a network failure.
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * @param total -1 when the server did not say
     */
    private void showProgress(final long read, final long total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // read * 100 is computed in long before the cast: with 4096 of 16384 bytes read
                // the bar shows 25.
                pbDownload.setProgress(total > 0 ? (int) (read * 100 / total) : 0);
                tvProgress.setText(ImageUtil.formatFileSize(read) + (total > 0 ? " / " + ImageUtil.formatFileSize(total) : ""));
            }
        });
    }

    private void onDownloaded() {
        done = true;
        pbDownload.setProgress(100);
        // Always runs on the UI thread, from onCreate or posted after the output stream is closed,
        // so the length shown is final.
        tvProgress.setText(getString(R.string.download_done, ImageUtil.formatFileSize(file.length())));
        btnAction.setText(getString(R.string.download_open));
        btnAction.setEnabled(true);
        if (autoOpen) {
            open();
        }
    }

    private void open() {
        String name = file.getName();
        // Without a type the extension is the text after the last dot: report.pdf gives pdf, and a
        // name with no dot yields the whole name.
        String extension = TextUtils.isEmpty(type) ? name.substring(name.lastIndexOf('.') + 1) : type;
        if (!FileUtil.openFile(this, file, extension)) {
            toast(getString(R.string.download_no_app));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // call is still null when no download was ever started.
        if (call != null) {
            call.cancel();
        }
    }

    public static void go(Context context, String url, String filename, String type, boolean redownload, boolean autoOpen,
                          boolean autoStart) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("filename", filename);
        intent.putExtra("type", type);
        intent.putExtra("redownload", redownload);
        intent.putExtra("autoOpen", autoOpen);
        intent.putExtra("autoStart", autoStart);
        context.startActivity(intent);
    }
}
