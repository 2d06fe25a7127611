package com.quaralia.app.util;

import com.quaralia.ui.baseactivity.control.PageControl;

/**
 * Opens the privacy policy (a url or a bundled asset page) in a web page.
 */
public class PrivacyPageOpener {

    private final QrCodeHandler handler;

    public PrivacyPageOpener(PageControl pageControl) {
        handler = new QrCodeHandler(pageControl);
    }

    /**
     * @param showError toast the reason when the page cannot be opened
     */
    public void open(String url, boolean showError) {
        // Goes through QrCodeHandler.handleUrl, so an empty url is ignored and a failure toasts
        // only when showError is set.
        handler.handleUrl(url, showError);
    }
}
