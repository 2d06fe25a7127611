/*
 * Runs as a started service that connects the MQTT client held by MessageClientManager. For each
 * arriving message it calls the message module's serverOperation action with method getLastMsg.
 * Once that succeeds, it posts a MessageEvent with code 4098 and an empty payload on EventBus.
 * Paho delivers messages on its own thread, and one Handler moves them to the main thread.
 * onDestroy clears that Handler's queue before disconnecting the client. If the manager has no
 * client, the service stops itself right away.
 */
package com.quaralia.message.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.message.client.MessageClientManager;
import com.quaralia.mqttshell.MqttClientWrapper;
import com.quaralia.plugin.client.PluginClient;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Push of new messages: connects MessageClientManager's MQTT client, which subscribes to the
 * user's topic. Each message refreshes the message list from the server (and the local store
 * with it), then posts a MessageEvent of type {@link #EVENT_NEW_MESSAGE}, on which the message
 * tab reloads. Without a client (no broker address or user) the service stops.
 */
public class MessageMqttService extends Service {

    private static final int EVENT_NEW_MESSAGE = 4098;

    /**
     * Bound to the main looper, so refresh() and the plugin call it starts run on the main thread,
     * whatever thread delivered the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MqttClientWrapper client;

    public static void start(Context context) {
        context.startService(new Intent(context, MessageMqttService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, MessageMqttService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read again on every start command. If this client is already connected, connect()
        // returns early and keeps its earlier listener.
        client = MessageClientManager.getInstance().getClient();
        if (client == null) {
            stopSelf();
            // Not sticky, so the system does not restart a service that has nothing to connect.
            return START_NOT_STICKY;
        }
        try {
            client.connect(new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // The topic and payload are ignored, so every arrival causes one full reload
                    // of the list.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
        // Sticky: if the process is killed, the system may restart the service and call
        // onStartCommand again, which connects anew.
        return START_STICKY;
    }

    private void refresh() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getLastMsg");
        PluginClient.getInstance().invoke(this, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                EventBus.getDefault().post(new MessageEvent(EVENT_NEW_MESSAGE, Collections.<String, Object>emptyMap()));
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject error) {
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (client != null) {
            try {
                client.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            client = null;
        }
    }
}
