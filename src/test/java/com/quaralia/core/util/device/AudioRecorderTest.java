/*
 * Checks that restarting the AudioRecorder singleton while it is recording picks up a file name
 * set between the two start() calls. The new path must end in that name.
 */
package com.quaralia.core.util.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    @Test
    public void startWhileRecordingRecordsWithTheSettingsMadeForTheNewRecording() {
        AudioRecorder recorder = AudioRecorder.getInstance();
        recorder.start();
        assertEquals(AudioRecorder.STATE_RECORDING, recorder.getState());
        // The name changes while the first recording is still running; the second start() must use
        // it.
        recorder.setFileName("second.m4a");
        recorder.start();
        assertTrue(recorder.getFilePath(), recorder.getFilePath().endsWith("/second.m4a"));
        // cancel() ends the recording the test started on the shared instance.
        recorder.cancel();
    }
}
