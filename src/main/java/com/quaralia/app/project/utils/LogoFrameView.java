/*
 * Shows a sequence of image resources in one ImageView by posting itself on the main-thread
 * handler once per gap. Calling start cancels any run in progress, restarts from frame 0 and
 * notifies the listener's onStarted. Once the frames run out, onFinished follows. With three
 * frames and the default 35 ms gap, the frames appear at 0, 35 and 70 ms, and onFinished comes at
 * 105 ms. With no frames at all, onFinished comes at once.
 */
package com.quaralia.app.project.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays a frame animation: shows the given images one by one, one every gap time.
 */
public class LogoFrameView extends ImageView {

    public interface OnFrameFinishedListener {
        void onStarted();

        void onFinished();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int[] frames = new int[0];
    private int gapTime = 35;
    private int index;
    private OnFrameFinishedListener listener;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Each run shows one frame and schedules the next; the run after the last frame ends
            // the chain.
            if (index < frames.length) {
                setImageResource(frames[index++]);
                handler.postDelayed(this, gapTime);
            } else if (listener != null) {
                listener.onFinished();
            }
        }
    };

    public LogoFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrames(int[] frames) {
        this.frames = frames;
    }

    public void setOnFrameFinishedListener(OnFrameFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * Milliseconds between two frames.
     */
    public void setGapTime(int gapTime) {
        this.gapTime = gapTime;
    }

    /**
     * Plays the frames from the first; onFinished comes one gap time after the last.
     */
    public void start() {
        // Drops a pending frame from an earlier start, so two chains never run at once.
        handler.removeCallbacks(nextFrame);
        index = 0;
        if (listener != null) {
            listener.onStarted();
        }
        // The first frame is shown synchronously; the rest follow on the handler.
        nextFrame.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the chain once the view leaves the window; after that, onFinished never comes.
        handler.removeCallbacks(nextFrame);
    }
}
