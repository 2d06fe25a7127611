/*
 * Reads the cached menu JSON, takes its "modules" array as a list of ModuleBean, and never returns
 * null.
 */
package com.quaralia.app.manager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.storage.CacheStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's modules, read from the menu params that the init reply cached ("entermenuparams").
 */
public final class ModuleManager {

    private ModuleManager() {
    }

    public static List<ModuleBean> getAllModules() {
        List<ModuleBean> modules = null;
        try {
            JsonObject params = new Gson().fromJson(CacheStorage.get("entermenuparams"), JsonObject.class);
            // A cache miss gives null params; a "modules" that is JSON null makes fromJson return
            // null, which the return line handles.
            if (params != null && params.has("modules")) {
                modules = new Gson().fromJson(params.get("modules"), new TypeToken<List<ModuleBean>>() {
                }.getType());
            }
        } catch (RuntimeException e) {
            // Malformed JSON throws a Gson runtime exception, caught here, so callers then get an
            // empty list.
            e.printStackTrace();
        }
        // Modules come back in cache order; orderno is not applied here.
        return modules == null ? new ArrayList<ModuleBean>() : modules;
    }
}
