package com.quaralia.mqttshell;

/**
 * The topics a client subscribes to on each connect, each with its QoS.
 */
public class MqttSubscription {

    /**
     * Paired by index with qos; both arrays must have the same length.
     */
    final String[] topics;
    final int[] qos;

    public MqttSubscription(String[] topics, int[] qos) {
        this.topics = topics;
        this.qos = qos;
    }
}
