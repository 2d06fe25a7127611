/*
 * Wraps one Paho MqttAsyncClient built on the first connect() from the URI, the client id and file
 * persistence under persistencePath. persistencePath therefore only counts if it is set before
 * that first connect. autoReconnect is read on every connect(), and the subscription each time a
 * connection completes. Each connect() installs a callback that subscribes to the subscription's
 * topics after every successful connection, first or automatic, and hands each message to the
 * given listener. connect() and disconnect() synchronize on the wrapper.
 */
package com.quaralia.mqttshell;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

/**
 * An MQTT client (Eclipse Paho) set up once with its broker, account and subscription. connect()
 * subscribes after every (re)connection and hands each arriving message to the listener.
 */
public class MqttClientWrapper {

    private final String serverUri;
    private final String clientId;
    private final String username;
    private final String password;
    private String persistencePath;
    private boolean autoReconnect;
    private MqttSubscription subscription;
    /**
     * Null until the first connect() and kept after disconnect(), so later connects reuse the same
     * client id and persistence.
     */
    private MqttAsyncClient client;

    public MqttClientWrapper(String serverUri, String clientId, String username, String password) {
        this.serverUri = serverUri;
        this.clientId = clientId;
        this.username = username;
        this.password = password;
    }

    public void setPersistencePath(String persistencePath) {
        this.persistencePath = persistencePath;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void setSubscription(MqttSubscription subscription) {
        this.subscription = subscription;
    }

    /**
     * Starts connecting (it does not wait); does nothing while connected.
     */
    public synchronized void connect(final IMqttMessageListener listener) throws MqttException {
        if (client == null) {
            client = new MqttAsyncClient(serverUri, clientId, new MqttDefaultFilePersistence(persistencePath));
        }
        // Returning before the callback is replaced means a connected client keeps the listener
        // from the earlier call.
        if (client.isConnected()) {
            return;
        }
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                try {
                    // Subscribing here covers automatic reconnects too, because Paho calls
                    // connectComplete after each successful connection.
                    client.subscribe(subscription.topics, subscription.qos);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                listener.messageArrived(topic, message);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(autoReconnect);
        // Credentials are set only when a username is given. A null password with a username goes
        // out as an empty one.
        if (username != null && !username.isEmpty()) {
            options.setUserName(username);
            options.setPassword(password == null ? new char[0] : password.toCharArray());
        }
        // Asynchronous: returns once the attempt has started, and success shows up later as
        // connectComplete.
        client.connect(options);
    }

    public synchronized void disconnect() throws MqttException {
        // Does nothing when never connected or already disconnected. The client object stays for a
        // later connect().
        if (client != null && client.isConnected()) {
            client.disconnect();
        }
    }
}
