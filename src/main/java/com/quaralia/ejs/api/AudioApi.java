/*
 * Exposes audio recording and playback to web pages through the bridge. Recording goes through the
 * shared AudioRecorder singleton: startRecord configures and starts it, stopRecord reads back its
 * file path and duration, and cancelRecord discards the recording. Playback keeps one MediaPlayer
 * in a static field that startPlay, its completion listener and stopPlay all share. That field is
 * null whenever no player is held, and each path that ends playback releases the player and clears
 * the field.
 */
package com.quaralia.ejs.api;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.quaralia.core.util.device.AudioRecorder;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSPageHost;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AudioApi implements IBridgeImpl {
    public static String RegisterName = "audio";

    public static void startRecord(final EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        // Without the record permission, the system prompt is shown but the call fails at once, so
        // the page has to call again after the user grants it.
        if (!PermissionUtil.hasPermission(host.getPageControl().getContext(), PermissionUtil.RECORD_AUDIO_PERMISSIONS)) {
            PermissionUtil.requestPermission(host.getPageControl().getContext(), PermissionUtil.RECORD_AUDIO_PERMISSIONS, PermissionUtil.REQUEST_CODE_RECORD_AUDIO);
            callback.applyFail(host.getPageControl().getContext().getString(R.string.toast_no_permission));
            return;
        }
        // 录音参数
        String folderPath = config.optString("folderPath");
        int maxTime = config.optInt("maxDuration", 120);
        int minTime = config.optInt("minduration", 1);
        String fileName = config.optString("fileName");

        AudioRecorder recorder = AudioRecorder.getInstance();
        if (!TextUtils.isEmpty(folderPath)) recorder.setFolderPath(folderPath);

        if (!TextUtils.isEmpty(fileName)) recorder.setFileName(fileName);

        if (minTime < 0 || minTime > 120) {
            callback.applyFail("音频录制最短时间在1-120秒之间");
            return;
        }
        // Only values that differ from the defaults are pushed, so a minimum of 0 or 1 leaves the
        // recorder's own setting alone, and so does a maximum of 120 at the later step.
        if (minTime > 1) recorder.setMinDuration(minTime);

        // The maximum, in seconds, must be strictly greater than the minimum. For example,
        // minduration 3 with maxDuration 60 sets 3 and 60, while 5 with 5 fails here.
        if (maxTime <= minTime || maxTime < 1) {
            callback.applyFail("音频录制最长时间不能小于最短时间");
            return;
        }
        if (maxTime < 120) recorder.setMaxDuration(maxTime);
        recorder.start();

        callback.applySuccess();

    }

    public static void stopRecord(final EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        // Only a recording in progress gives a result, and the path and duration are read after
        // stop so that they describe the finished file. In any other state the call fails with an
        // empty message.
        if (AudioRecorder.getInstance().getState() == AudioRecorder.STATE_RECORDING) {
            AudioRecorder.getInstance().stop();
            Map<String, Object> map = new HashMap<>();
            map.put("path", AudioRecorder.getInstance().getFilePath());
            map.put("duration", AudioRecorder.getInstance().getDuration());
            callback.applySuccess(map);
        } else {
            callback.applyFail("");
        }
    }

    public static void cancelRecord(final EJSPageHost host, final WebView webView, JSONObject config, Callback callback) {
        AudioRecorder.getInstance().cancel();
        callback.applySuccess();
    }

    /**
     * This shared player is null when idle, and it is touched from startPlay's worker thread, from
     * the completion listener and from stopPlay.
     */
    public static MediaPlayer mediaPlayer;

    public static void startPlay(final EJSPageHost host, final WebView webView, JSONObject config, final Callback callback) {
        final String path = config.optString("path");
        // prepare() is synchronous, so the file check and preparation run off the caller's thread.
        // Success is reported once playback starts, not when it ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (!file.exists()) {
                    callback.applyFail(webView.getContext().getString(R.string.file_not_found));
                    return;
                }

                try {
                    // A playing player is stopped, released and replaced, while one that exists
                    // but is not playing is reused as it is.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    } else if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();
                    }

                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // When playback finishes on its own, the player is released and the field
                    // cleared, so the next startPlay builds a fresh one.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    });
                    callback.applySuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A player left in its error state would fail every later play.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    callback.applyFail(e.toString());
                }
            }
        }).start();
    }

    public static void stopPlay(final EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        // Only a playing player is stopped and released, and the call succeeds either way.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        callback.applySuccess();
    }
}
