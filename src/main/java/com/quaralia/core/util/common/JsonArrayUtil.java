package com.quaralia.core.util.common;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between JSON forms.
 */
public final class JsonArrayUtil {

    private JsonArrayUtil() {
    }

    /**
     * The array's items as strings; defaultValue when there is no array.
     */
    public static String[] toStringArray(JSONArray array, String[] defaultValue) {
        // defaultValue is returned itself, not a copy.
        if (array == null) {
            return defaultValue;
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            // Items that are not strings come out as text, for example 3 as "3".
            values[i] = array.optString(i);
        }
        return values;
    }

    /**
     * A Gson object as an org.json object (empty for null), the form page callbacks take.
     */
    public static JSONObject fromGson(JsonObject object) {
        try {
            // This copies by going through JSON text, so later changes to either object do not
            // reach the other.
            return object == null ? new JSONObject() : new JSONObject(object.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
