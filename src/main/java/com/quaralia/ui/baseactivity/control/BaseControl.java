package com.quaralia.ui.baseactivity.control;

/**
 * Base of the presenters: the page starts them and may destroy them.
 */
public interface BaseControl {
    /**
     * Has no default, so every presenter implements it; onDestroy may be left as is.
     */
    void start();

    default void onDestroy() {
    }
}
