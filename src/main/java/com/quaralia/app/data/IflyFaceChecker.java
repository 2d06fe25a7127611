package com.quaralia.app.data;

import com.quaralia.app.contract.PermissionContract;
import com.quaralia.core.config.AppContextHolder;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.common.AccountManager;

/**
 * Reports whether face verification is available and switched on.
 */
public class IflyFaceChecker implements PermissionContract.DataSource {

    /**
     * Read once at construction, so later changes to the account setting are not seen.
     */
    private boolean iflyEnabled = AccountManager.getInstance().isPluginEnabled("iflyface");

    @Override
    public int getState() {
        // -1 when the face feature is unavailable, otherwise 1 if the stored flag is "1", else 0
        if (!iflyEnabled) {
            return -1;
        } else {
            return "1".equals(CacheStorage.get(AppContextHolder.getIflyFaceKey())) ? 1 : 0;
        }
    }
}
