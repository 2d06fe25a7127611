package com.quaralia.contact.store;

import com.google.gson.Gson;
import com.quaralia.contact.bean.UserDetailBean;
import com.quaralia.core.storage.CacheStorage;

/**
 * Keeps the last fetched details of each contact in the cache, as JSON under the user's guid.
 */
public final class UserDetailStore {

    private static final String KEY_PREFIX = "key_userDetail_";

    private UserDetailStore() {
    }

    public static void save(UserDetailBean bean) {
        CacheStorage.put(KEY_PREFIX + bean.userguid, new Gson().toJson(bean));
    }
}
