package com.quaralia.stubs.server;

import com.quaralia.message.bean.MessageConfigBean;
import com.quaralia.message.client.MessageClientManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

/**
 * Stands in for the message server's MQTT broker: moquette on 127.0.0.1 at a free port, kept in
 * memory, letting in only the account that MessageClientManager connects with. publish() sends
 * to a topic as the message server does; hasSubscriber() tells whether someone listens on one.
 */
public class MqttBroker {

    private final Server server = new Server();
    private final Set<String> topics = ConcurrentHashMap.newKeySet();
    private int port;

    public void start() throws IOException {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        Properties properties = new Properties();
        properties.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        properties.setProperty(BrokerConstants.PORT_PROPERTY_NAME, String.valueOf(port));
        properties.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
        properties.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        properties.setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false");
        AbstractInterceptHandler subscriptions = new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "stand-in-subscriptions";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                topics.add(message.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        };
        server.startServer(new MemoryConfig(properties), Collections.singletonList(subscriptions), null, new IAuthenticator() {
            @Override
            public boolean checkValid(String clientId, String username, byte[] password) {
                MessageConfigBean config = MessageClientManager.getInstance().getConfig();
                return config.username.equals(username) && password != null
                        && Arrays.equals(config.password.getBytes(StandardCharsets.UTF_8), password);
            }
        }, new PermitAllAuthorizatorPolicy());
    }

    public String uri() {
        return "tcp://127.0.0.1:" + port;
    }

    /**
     * Topic filters are only ever added, so unlike a broker's own subscription table this stays
     * true after an unsubscribe or disconnect. It also compares exact filter strings, so a
     * wildcard subscription does not count for a topic it matches.
     */
    public boolean hasSubscriber(String topic) {
        return topics.contains(topic);
    }

    public void publish(String topic, String text) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(text, StandardCharsets.UTF_8)).build(), "stand-in-server");
    }

    public void stop() {
        server.stopServer();
    }
}
