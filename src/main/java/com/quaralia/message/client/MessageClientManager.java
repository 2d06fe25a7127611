/*
 * Holds one shared MQTT client and its message configuration for the app. The configuration is
 * loaded from CacheStorage when the singleton is created. getClient builds the client from that
 * configuration on demand, using the logged-in user's guid for both the client id and the
 * subscribed topic. Calling setClient(null) clears the cached client, so the next getClient call
 * builds a new one.
 */
package com.quaralia.message.client;

import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.AppPaths;
import com.quaralia.core.util.common.StringUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.message.bean.MessageConfigBean;
import com.quaralia.mqttshell.MqttClientWrapper;
import com.quaralia.mqttshell.MqttSubscription;

import java.util.UUID;

/**
 * 消息模块Client管理类，单例
 */
public class MessageClientManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile MessageClientManager instance;
    private MqttClientWrapper mqttClient;
    private MessageConfigBean config;

    public static MessageClientManager getInstance() {
        if (instance == null) {
            synchronized (MessageClientManager.class) {
                if (instance == null) {
                    instance = new MessageClientManager();
                }
            }
        }
        return instance;
    }

    private MessageClientManager() {
        initConfig();
    }

    /**
     * Reads the channel id, REST URL and MQTT server URI saved in CacheStorage; values saved later
     * are picked up only when this runs again. Username and password are fixed strings.
     */
    public void initConfig() {
        MessageConfigBean config = new MessageConfigBean();
        config.username = "YOUR_MQTT_USERNAME";
        config.password = "YOUR_MQTT_PASSWORD";
        config.channelid = CacheStorage.get("message-channel-id");
        config.messageresturl = CacheStorage.get("message-rest-url");
        config.mqttserveruri = CacheStorage.get("message-mqtt-uri");

        setConfig(config);
    }

    /**
     * 获得Mqtt客户端对象
     *
     * @return Mqtt客户端对象，实例化失败时为null
     */
    public MqttClientWrapper getClient() {
        // A client is built when none is cached or when the account is not logged in. Each check
        // below returns null without touching the field, so an earlier client stays stored but is
        // not returned.
        if (mqttClient == null || !AccountManager.getInstance().isLoggedIn()) {
            if (config == null) {
                return null;
            }
            String clientId = buildClientId();
            if (TextUtils.isEmpty(clientId)) {
                return null;
            }
            String serverUrl = config.mqttserveruri;
            if (!StringUtil.isValidUrl(serverUrl)) {
                return null;
            }
            String userGuid = AccountManager.getInstance().getUserInfo().optString("userguid");
            if (TextUtils.isEmpty(userGuid)) {
                return null;
            }
            String username = config.username;
            String password = config.password;
            // Subscribes to one per-user topic at QoS 1, that is at-least-once delivery.
            String[] topic = {"topic-common-message-" + userGuid};
            int[] qos = {1};
            mqttClient = new MqttClientWrapper(serverUrl, clientId, username, password);
            mqttClient.setPersistencePath(AppPaths.getRootPath() + "mqtt/");
            mqttClient.setAutoReconnect(true);
            mqttClient.setSubscription(new MqttSubscription(topic, qos));
        }
        return mqttClient;
    }

    /**
     * 设置Mqtt客户端对象
     *
     * @param client Mqtt客户端对象
     */
    public void setClient(MqttClientWrapper client) {
        this.mqttClient = client;
    }

    /**
     * 设置配置
     *
     * @param config 配置
     */
    public void setConfig(MessageConfigBean config) {
        this.config = config;
    }

    /**
     * 获取配置信息
     *
     * @return 配置信息
     */
    public MessageConfigBean getConfig() {
        // Falls back to an all-empty config when setConfig(null) has cleared it, so callers never
        // get null here.
        if (config == null) {
            config = new MessageConfigBean();
            config.channelid = "";
            config.messageresturl = "";
            config.mqttserveruri = "";
            config.password = "";
            config.username = "";
        }
        return config;
    }

    /**
     * Joins the user guid and device id with an underscore, so guid u1 and device d9 give u1_d9.
     * When the device id is empty a random UUID is used instead, which differs on every call.
     */
    private String buildClientId() {
        String userGuid = AccountManager.getInstance().getUserInfo().optString("userguid");
        if (TextUtils.isEmpty(userGuid)) {
            return null;
        }
        String deviceId = DeviceUtil.getDeviceId(AppContext.getInstance());
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        return userGuid + "_" + deviceId;
    }

}
