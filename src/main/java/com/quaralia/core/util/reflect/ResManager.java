package com.quaralia.core.util.reflect;

import android.content.Context;

import com.quaralia.core.application.AppContext;

/**
 * Resource ids by name.
 */
public final class ResManager {

    private ResManager() {
    }

    /**
     * The id of the string resource with this name; 0 when there is none.
     */
    public static int getStringId(String name) {
        Context context = AppContext.getContext();
        // The lookup is by name at run time; 0 means not found and is never a valid id.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
