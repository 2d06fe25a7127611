package com.quaralia.ejs.jsbridge;

import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.ejs.view.EJSPageHost;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The APIs pages can call and the one dispatch for them. A page calls through prompt() with
 * "JSBridge://module:port/action?json", the JSON URL-encoded (any scheme is accepted).
 */
public class JSBridge {
    /** Version of the core component, for APIs that need a newer one. */
    public static String coreVersion = "7.3.9.q";

    /** Module name to its callable methods by name. */
    public static Map<String, HashMap<String, Method>> exposedMethods = new HashMap<>();

    /** "module.action" of the APIs a page may call before event.config. */
    public static Map<String, String> publicExposedApi = new HashMap<>();

    private static final Pattern MESSAGE = Pattern.compile("\\w+://([^:/?]+):([^/?]*)/([^?]*)(?:\\?(.*))?", Pattern.DOTALL);

    static {
        // event.config is always callable before config.
        publicExposedApi.put("event.config", "");
    }

    public static void register(String name, Class<? extends IBridgeImpl> cls) {
        // The first class registered under a name stays; later ones are ignored.
        if (!exposedMethods.containsKey(name)) {
            exposedMethods.put(name, getAllMethod(cls));
        }
    }

    /**
     * The public static methods of cls that take (receiver, WebView, JSONObject, Callback).
     */
    public static HashMap<String, Method> getAllMethod(Class<? extends IBridgeImpl> cls) {
        HashMap<String, Method> methods = new HashMap<>();
        for (Method method : cls.getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // The first parameter's type is free; it picks the receiver in callAndroidAPI. Of
            // several matching methods with one name, only one is kept.
            if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers()) && types.length == 4
                    && types[1] == WebView.class && types[2] == JSONObject.class && types[3] == Callback.class) {
                methods.put(method.getName(), method);
            }
        }
        return methods;
    }

    /**
     * @return {port, module, action, json}, or {port, error text} for a message it cannot read
     */
    public static String[] parseUrl(String message) {
        Matcher matcher = MESSAGE.matcher(message == null ? "" : message);
        if (!matcher.matches()) {
            // The port is empty here.
            return new String[]{"", "API调用格式错误"};
        }
        // With no query, the JSON is "".
        String json = matcher.group(4) == null ? "" : Uri.decode(matcher.group(4));
        return new String[]{matcher.group(2), matcher.group(1), matcher.group(3), json};
    }

    /**
     * Calls module.action with the page (or, for card APIs, its card view) and answers a failure
     * through the callback.
     *
     * @return "" when the API was called, else the error text
     */
    public static String callAndroidAPI(Map<String, HashMap<String, Method>> apis, EJSPageHost host, String module,
                                        String action, String json, Callback callback) {
        HashMap<String, Method> methods = apis.get(module);
        Method method = methods == null ? null : methods.get(action);
        if (method == null) {
            return fail(callback, module + "." + action + "未注册");
        }
        Class<?> type = method.getParameterTypes()[0];
        // The page wins over its card view; neither fitting fails.
        Object receiver = type.isInstance(host) ? host : type.isInstance(host.getCardView()) ? host.getCardView() : null;
        if (receiver == null) {
            return fail(callback, module + "." + action + "不能在此页面调用");
        }
        try {
            // Empty JSON becomes an empty object.
            JSONObject params = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            method.invoke(null, receiver, host.getWebView(), params, callback);
            // "" means the API was called and answers the callback itself.
            return "";
        } catch (JSONException e) {
            return fail(callback, "参数格式错误");
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            // The API's own exception is answered as its text.
            return fail(callback, String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            return fail(callback, e.toString());
        }
    }

    private static String fail(Callback callback, String msg) {
        callback.applyFail(msg);
        return msg;
    }
}
