package com.quaralia.message.bean;

/**
 * Settings of the message module: the MQTT account and broker, the message REST base and channel.
 */
public class MessageConfigBean {
    /**
     * The account for the MQTT broker at mqttserveruri; the service stops when no client can be
     * made.
     */
    public String username;
    public String password;
    public String channelid;
    public String messageresturl;
    public String mqttserveruri;
}
