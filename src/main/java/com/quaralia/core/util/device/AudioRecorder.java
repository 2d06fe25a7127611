package com.quaralia.core.util.device;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quaralia.core.util.common.AppPaths;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to a file (AAC in MPEG-4). The folder, file name and limits apply to the
 * next recording and go back to their defaults when it ends.
 */
public class AudioRecorder {

    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;

    /**
     * Only getInstance is synchronized. Use the recorder from one thread.
     */
    private static AudioRecorder instance;

    private MediaRecorder recorder;
    private int state = STATE_IDLE;
    private String folderPath;
    private String fileName;
    private int minDuration = 1;
    /**
     * Seconds. release() restores 1 and 120 after every recording.
     */
    private int maxDuration = 120;
    private String filePath = "";
    private long startTime;
    private int duration;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** Shortest recording kept, in seconds. */
    public void setMinDuration(int seconds) {
        minDuration = seconds;
    }

    /** Longest recording, in seconds. */
    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
    }

    /**
     * Starts a new recording, dropping one still running.
     */
    public void start() {
        if (state == STATE_RECORDING) {
            // drops it; the settings made for the new recording stay
            recorder.release();
            new File(filePath).delete();
        }
        String folder = TextUtils.isEmpty(folderPath) ? AppPaths.getRootPath() + "audio/" : folderPath;
        new File(folder).mkdirs();
        // The default name is the start time in milliseconds, for example "1700000000000.m4a".
        String name = TextUtils.isEmpty(fileName) ? System.currentTimeMillis() + ".m4a" : fileName;
        filePath = new File(folder, name).getAbsolutePath();
        // Cleared so getDuration does not report the previous recording.
        duration = 0;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            // When the limit is reached, MediaRecorder stops by itself, but state stays RECORDING
            // until stop() or cancel().
            recorder.setMaxDuration(maxDuration * 1000);
            recorder.prepare();
            recorder.start();
            // elapsedRealtime is unaffected by changes to the wall clock.
            startTime = SystemClock.elapsedRealtime();
            state = STATE_RECORDING;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A failed start also clears the folder, name and limits set for it.
            release();
            filePath = "";
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Ends the recording and keeps the file; one shorter than the minimum is dropped (path "").
     */
    public void stop() {
        if (state != STATE_RECORDING) {
            return;
        }
        // Whole seconds, cut down: 1.9 s counts as 1 and 0.8 s as 0, which is dropped when the
        // minimum is 1. The value is capped at the limit, since the recorder stopped there.
        duration = (int) Math.min((SystemClock.elapsedRealtime() - startTime) / 1000, maxDuration);
        boolean kept = duration >= minDuration;
        try {
            // MediaRecorder throws here when it received no valid data. The file is then dropped.
            recorder.stop();
        } catch (RuntimeException e) {
            kept = false;
        }
        release();
        if (!kept) {
            new File(filePath).delete();
            filePath = "";
        }
    }

    /**
     * Ends the recording and deletes its file.
     */
    public void cancel() {
        if (state == STATE_RECORDING) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            release();
        }
        // This runs with no recording going too, so it deletes the file the last stop() kept.
        if (!TextUtils.isEmpty(filePath)) {
            new File(filePath).delete();
        }
        filePath = "";
        duration = 0;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Length in seconds of the last recording.
     */
    public int getDuration() {
        return duration;
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        state = STATE_IDLE;
        folderPath = null;
        fileName = null;
        minDuration = 1;
        maxDuration = 120;
    }
}
