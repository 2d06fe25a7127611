package com.quaralia.core.receiver;

import java.util.Map;

/**
 * An EventBus event between modules: a type code and its data.
 */
public class MessageEvent {

    public int type;
    public Map<String, Object> data;

    /**
     * data is kept as given, with no copy, and null is allowed.
     */
    public MessageEvent(int type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }
}
