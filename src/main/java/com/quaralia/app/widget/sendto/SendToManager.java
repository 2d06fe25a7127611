package com.quaralia.app.widget.sendto;

import android.text.TextUtils;

/**
 * Remembers a file shared into the app ("sendto_sendfileurl") until it is sent on. The share
 * entry that records one is not part of the app yet.
 */
public class SendToManager {

    private static final SendToManager INSTANCE = new SendToManager();

    private String sendFileUrl;

    public static SendToManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPendingSendTo() {
        return !TextUtils.isEmpty(sendFileUrl);
    }

    public String getPendingSendTo() {
        return sendFileUrl;
    }

    public void clearPendingSendTo() {
        sendFileUrl = null;
    }
}
