/*
 * Decides whether JavaScript in a page may call native code, then forwards allowed calls. callJava
 * splits the request and rejects it when the page needs authentication, the module.action pair is
 * not public and authentication has not succeeded. It then picks the module's method table,
 * preferring this instance's registrations over the shared JSBridge ones, and records any
 * callbackFunc for the port. Finally it hands the call to JSBridge.callAndroidAPI. Authentication
 * applies only when the ejs_auth_enable string resource is "1" and the page host is not one of
 * AccountManager's allowed domains. The port-to-callback map is static, so it is shared by all
 * instances, and its static methods synchronize on the class.
 */
package com.quaralia.ejs.jsbridge;

import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSPageHost;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/*
 * JS调用API管理类	 
 */
public class JSBridgeAuth {
    // jsBridge 权限控制
    /** 需要认证的接口列表 */
    private Map<String, HashMap<String, Method>> exposedMethods = new HashMap<String, HashMap<String, Method>>();
    /** 认证是否成功 */
    private boolean authSuccess = false;
    /** 认证是否支持 */
    private boolean authEnable = false;
    /** 用于鉴权的地址 */
    private String registerUrl;
    /** 用来存储api调用后的回调函数 */
    private static Map<String, String> apiPortMap;

    public JSBridgeAuth() {
        // Only the exact text "1" turns authentication on; any other value leaves it off for this
        // instance.
        authEnable = "1".equals(AppContext.getContext().getString(R.string.ejs_auth_enable));
    }

    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
    }

    public boolean isAuthEnable(EJSBean bean) {
        // Both the app-wide switch and the page domain check must ask for authentication.
        return authEnable && ejsAuthEnable(bean);
    }

    public boolean isAuthSuccess() {
        return authSuccess;
    }

    public void setAuthSuccess(boolean authSuccess) {
        this.authSuccess = authSuccess;
    }


    public Map<String, HashMap<String, Method>> getRegistApi() {
        return exposedMethods;
    }

    /**
     * The first registration of a name wins and later ones with the same name are ignored. If
     * getAllMethod throws, the failure is printed and the name stays unregistered.
     */
    public void register(String objectName, Class<? extends IBridgeImpl> cls) {
        try {
            if (!exposedMethods.containsKey(objectName)) {
                exposedMethods.put(objectName, JSBridge.getAllMethod(cls));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TextUtils.equals treats two null URLs as equal, so the URL check passes while neither side
     * has been set.
     */
    public boolean isRegister(String registerUrl, String objectName) {
        return TextUtils.equals(this.registerUrl, registerUrl) && exposedMethods.containsKey(objectName);
    }

    /**
     * 取消注册
     */
    public void unRegister() {
        // Sets exposedMethods to null, so isRegister and callJava afterwards throw, getRegistApi
        // returns null and register only prints the failure.
        authSuccess = false;
        registerUrl = null;
        exposedMethods.clear();
        exposedMethods = null;
    }

    /**
     * 核心方法：JS调用APP方法
     *
     * @描述:Js调用接口，返回结果
     */
    public String callJava(EJSPageHost host, String jscontent) {
        if (host == null || host.getWebView() == null) {
            return "EJSContainert is null";
        }
        String result = "";
        // 分割
        String[] portAndParams = JSBridge.parseUrl(jscontent);
        String port = portAndParams[0];
        Callback callback = new Callback(port, host.getWebView());
        // A short result is taken as an error: element 1 carries the message, which goes to the
        // page as a failure and is also returned.
        if (portAndParams.length < 4) {
            result = portAndParams[1];
            callback.applyFail(result);
            return result;
        }
        String module = portAndParams[1];
        String action = portAndParams[2];
        String jsonStr = portAndParams[3];

        // Passes when the page domain is allowed or the "module.action" key is public; for
        // example, module "device" and action "getInfo" look up "device.getInfo".
        boolean authWhiteListSuccess = !ejsAuthEnable(host.getBean()) || JSBridge.publicExposedApi.containsKey(module + "." + action);
        // 验证白名单和鉴权
        if (!authWhiteListSuccess && authEnable && !authSuccess) {
            result = "没有权限，请先调用event.config进行鉴权";
            callback.applyFail(result);
            return result;
        }

        // 验证插件是否注册
        Map<String, HashMap<String, Method>> apis = null;
        boolean isRegistController = exposedMethods.containsKey(module);
        boolean isPubController = JSBridge.exposedMethods.containsKey(module);

        // An instance registration shadows a shared JSBridge module with the same name.
        if (isRegistController) {
            apis = exposedMethods;
        } else if (isPubController) {
            apis = JSBridge.exposedMethods;
        }

        if (apis == null) {
            result = module + "未注册";
            callback.applyFail(result);
            return result;
        }

        // A cheap case-insensitive text check comes first, so JSON is parsed only when a callback
        // may be present.
        if (jsonStr.toLowerCase().contains("callbackfunc")) {
            addApiPort(port, getCallBackFunc(jsonStr));
        }

        return JSBridge.callAndroidAPI(apis, host, module, action, jsonStr, callback);
    }

    /**
     * 方法描述：获取对应端口的回调函数
     */
    synchronized static String getPortCallBackFunc(String port) {
        String callBackFunc = "";
        if (apiPortMap != null && apiPortMap.containsKey(port)) {
            callBackFunc = apiPortMap.get(port);
            if (TextUtils.isEmpty(callBackFunc)) {
                return "";
            }
            apiPortMap.remove(port);
        }
        return callBackFunc;
    }

    /**
     * 添加端口和回调函数
     */
    private static synchronized void addApiPort(String port, String callBackFunc) {
        if (apiPortMap == null) {
            apiPortMap = new HashMap<String, String>();
        }
        // Empty callbacks are not stored, so such ports later read back as "".
        if (!TextUtils.isEmpty(callBackFunc))
            apiPortMap.put(port, callBackFunc);

    }

    /**
     * 把json字符串转json对象,并获取到callbackFunc的回调函数
     */
    private static synchronized String getCallBackFunc(String jsonStr) {

        String callBackFunc = "";

        try {
            Gson gson = new Gson();
            Map<String, Object> objMap = gson.fromJson(jsonStr, new TypeToken<Map<String, Object>>() {
            }.getType());
            callBackFunc = String.valueOf(objMap.get("callbackFunc"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callBackFunc;
    }

    /**
     * 方法描述：获取对应的url的domain
     */
    private String getDomain(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                URL u = new URL(url);
                return u.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 方法描述：判断页面域名是否需要进行鉴权
     */
    private boolean ejsAuthEnable(EJSBean bean) {
        if (bean == null) {
            return true;
        }
        String requestHost = getDomain(bean.pageUrl);
        if (TextUtils.isEmpty(requestHost)) {
            return true;
        }
        String[] allowedDomains = AccountManager.getInstance().getAllowDomains();
        if (allowedDomains == null || allowedDomains.length == 0) {
            return true;
        }
        for (String domain : allowedDomains) {
            if (TextUtils.equals(domain, requestHost)) {
                return false;
            }
        }
        return true;
    }
}
