package com.quaralia.app.manager;

import com.quaralia.core.util.common.AccountManager;
import com.quaralia.message.client.MessageClientManager;
import com.quaralia.mqttshell.MqttClientWrapper;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * App-wide state that belongs to one platform and its session.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * Drops what the old platform left running when the platform changes: its push connection.
     */
    public void release() {
        MessageClientManager messages = MessageClientManager.getInstance();
        // Null when no push connection was made.
        MqttClientWrapper client = messages.getClient();
        if (client != null) {
            try {
                // A failed disconnect is only logged; the client is cleared anyway, so the next
                // platform starts its own connection.
                client.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        messages.setClient(null);
    }

    /**
     * Ends the logged-in session (token and login flag); the remembered user stays.
     */
    public static void clearSession() {
        AccountManager.getInstance().clearSession();
    }

    /**
     * The init reply carried a jump url. Nothing to do here: the splash opens it once the init
     * request is done (SessionContract.IView.onJumpUrl), so it opens only once.
     */
    public static void openJumpUrl() {
    }
}
