package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * The message types and the no-disturb setting of each.
 */
public interface MessageTypeContract {

    interface DataSource {
        List<Map<String, Object>> getTypes();

        /**
         * The loaded types are read with getTypes once the callback answers.
         */
        void loadTypes(ResponseCallback callback);

        /**
         * value true lets the type notify; false sets it to no-disturb.
         */
        void setTypeNoDisturb(Boolean value, int position, ResponseCallback callback);
    }
}
