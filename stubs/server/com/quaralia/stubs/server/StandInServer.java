/*
 * Routes each HTTP request by its path to a handler that reads and changes one JSON tree, which is
 * loaded from the data file when the object is built. Building the object also clears the app's
 * account, token and message singletons through reflection. start() then binds to a free loopback
 * port and sets the base address. Any broker must be given before pointApp(), and start() must run
 * before pointApp() or any request, because withBase() writes that base address into the data it
 * hands out. Sign-in and refresh fill the two token maps, and every later path needs a live access
 * token, with expiry measured against the shiftable clock. The request-serving methods and
 * sendMessage are synchronized, because requests arrive on the server's threads while a test calls
 * in from its own.
 */
package com.quaralia.stubs.server;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.security.SecurityUtil;
import com.quaralia.message.client.MessageClientManager;
import com.quaralia.sm.SmCrypto;
import com.quaralia.sso.bean.SsoConfigBean;
import com.quaralia.sso.token.TokenManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the servers the app talks to: the platform REST server (app.api.RequestFactory),
 * the business REST server (contact.api.ContactApi, ejs UploadService), the message REST server
 * (message.api.MessageRequests) and the SSO server (sso.api.RequestFactory). One in-process HTTP
 * server on 127.0.0.1; its data is server-data.json beside this file, where "{base}" stands for
 * the server's own address and "{mqtt}" for its MQTT broker's (none unless useBroker). Every answer is computed from that data and the request, and changes
 * are kept in memory. Replies are the envelope {"status":{"code":1,"text":""},"custom":{...}}
 * (code 0 and a text on failure); a missing or expired token answers HTTP 401.
 * Paths: EMP7/rest/ (platform), rest/ (business), message/, sso/rest/, then the builder's name.
 */
public class StandInServer extends Dispatcher {

    private static final String DATA_FILE = "stubs/server/com/quaralia/stubs/server/server-data.json";

    private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");
    /** MockWebServer logs every request; kept here so that its level holds. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    /** A signed-in user's tokens. */
    private static class Session {
        JsonObject user;
        String accessToken;
        String refreshToken;
        long expires;
        long refreshExpires;
    }

    private final MockWebServer server = new MockWebServer();
    private final JsonObject data;
    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, Session> refreshTokens = new HashMap<>();
    /** "userguid/typeid" to {istop, isenable}. */
    private final Map<String, JsonObject> typeSettings = new HashMap<>();
    private final Map<String, Integer> failedChecks = new HashMap<>();
    private final Map<String, Map<String, String>> lastForms = new HashMap<>();
    private long clockOffset;
    private int photoVersion;
    private String base;
    private MqttBroker broker;

    public StandInServer() throws IOException {
        freshProcess();
        data = new JsonParser().parse(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /**
     * Each test is a new start of the app, as a new process would be: the singletons that hold a
     * previous test's session or an answer still in flight (its main looper is gone) are dropped.
     */
    private static void freshProcess() {
        try {
            for (Class<?> type : new Class<?>[]{AccountManager.class, TokenManager.class, MessageClientManager.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void start() throws IOException {
        SERVER_LOG.setLevel(Level.WARNING);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        base = "http://127.0.0.1:" + server.getPort() + "/";
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** The server's address, ending in "/". */
    public String baseUrl() {
        return base;
    }

    public String platformUrl() {
        return base + "EMP7/rest/";
    }

    /** The fields of the last request to this path (e.g. "/rest/editPersonalPwd"), as the server read them. */
    public synchronized Map<String, String> lastForm(String path) {
        return lastForms.get(path);
    }

    /** Pushes new messages through the broker, whose address the init reply then gives. */
    public void useBroker(MqttBroker broker) {
        this.broker = broker;
    }

    /** A new message for a user, as the message server takes one in; pushed to the user's topic. */
    public synchronized void sendMessage(String touser, String typeid, String title, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("messageguid", UUID.randomUUID().toString());
        message.addProperty("typeid", typeid);
        message.addProperty("touser", touser);
        message.addProperty("title", title);
        message.addProperty("content", content);
        message.addProperty("sendtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now())));
        message.addProperty("status", 0);
        data.getAsJsonArray("messages").add(message);
        if (broker != null) {
            broker.publish("topic-common-message-" + touser, message.toString());
        }
    }

    /** Moves the server's clock on, so that tokens expire. */
    public void advanceClock(long seconds) {
        clockOffset += seconds * 1000L;
    }

    /**
     * Points the app at this server as a start-up with its init reply would: the platform URL,
     * then the init commonparams in the cache, re-read by the singletons that hold them.
     */
    public void pointApp() {
        AccountManager.getInstance().setPlatformUrl(platformUrl());
        for (Map.Entry<String, JsonElement> param : withBase("commonparams").entrySet()) {
            CacheStorage.put(param.getKey(), param.getValue().getAsString());
        }
        AccountManager.getInstance().loadCommonParams();
        CacheStorage.put("entermenuparams", withBase("entermenuparams").toString());
        MessageClientManager.getInstance().initConfig();
        SsoConfigBean config = new SsoConfigBean();
        config.oauthresturl = CacheStorage.get("oauth-rest-url");
        config.oauthclientid = CacheStorage.get("oauth-client-id");
        config.oauthclientsecret = CacheStorage.get("oauth-client-secret");
        config.oauthscope = CacheStorage.get("oauth-client-scope");
        TokenManager.getInstance().setConfig(config);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        Map<String, String> form = readForm(request);
        lastForms.put(path, form);
        switch (path) {
            case "/EMP7/rest/init": return init(form);
            case "/EMP7/rest/app": return app(form);
            case "/EMP7/rest/user": return checkUser(form);
            case "/EMP7/rest/share": return checkLogin(form);
            case "/EMP7/rest/check": return check(form);
            case "/sso/rest/login": return login(form);
            case "/sso/rest/token": return token(form);
            default: break;
        }
        Session session = accessTokens.get(request.getHeader("Authorization") == null ? ""
                : request.getHeader("Authorization").replaceFirst("^Bearer ", ""));
        if (session == null || session.expires < now()) {
            return new MockResponse().setResponseCode(HttpURLConnection.HTTP_UNAUTHORIZED);
        }
        JsonObject me = session.user;
        switch (path) {
            case "/sso/rest/userInfo": return ok(summary(me));
            case "/sso/rest/logout": return logout(session);
            case "/rest/searchContacts": return searchContacts(form);
            case "/rest/getOUAndUserList": return getOUAndUserList(form);
            case "/rest/getParentOUList": return getParentOUList(form);
            case "/rest/getContactDetailInfo": return userDetail(find("users", "userguid", form.get("userguid")));
            case "/rest/getUserDetailWithSequenceid": return userDetail(find("users", "sequenceid", form.get("sequenceid")));
            case "/rest/getPersonalDetailInfo":
            case "/rest/getUserInfo": return ok(summary(me));
            case "/rest/getGroupList": return getGroupList(me, form);
            case "/rest/getGroupMemberList": return getGroupMemberList(me, form);
            case "/rest/addMyGroup": return addMyGroup(me, form);
            case "/rest/editMyGroup": return editMyGroup(me, form);
            case "/rest/deleteMyGroup": return deleteMyGroup(me, form);
            case "/rest/addMyGroupMember": return addMyGroupMember(me, form);
            case "/rest/deleteMyGroupMember": return deleteMyGroupMember(me, form);
            case "/rest/updatePersonalPhoto":
            case "/rest/updatePersonalPhotoFile": return updatePersonalPhoto(me, form);
            case "/rest/editPersonalInfo": return editPersonalInfo(me, form);
            case "/rest/editPersonalPwd": return editPersonalPwd(me, form);
            case "/rest/getAllUserListWithOUGuid": return getAllUserListWithOUGuid(form);
            case "/rest/getUserInfoList": return getUserInfoList(form);
            case "/rest/getOUInfo": return getOUInfo(form);
            case "/rest/uploadAttach": return uploadAttach(form);
            case "/message/getLastMessages": return getLastMessages(me);
            case "/message/getAllMessageTypes": return getAllMessageTypes(me);
            case "/message/getHistory":
            case "/message/getHistoryByStatus": return getHistory(me, form);
            case "/message/getEnableAndTop": return getEnableAndTop(me, form);
            case "/message/setTop": return setTypeFlag(me, form, "istop", form.get("istop"));
            case "/message/setNoDisturb": return setTypeFlag(me, form, "isenable", "1".equals(form.get("isnodisturb")) ? "0" : "1");
            case "/message/deleteByTypeId": return deleteMessages(me, "typeid", Collections.singletonList(form.get("typeid")));
            case "/message/deleteByMessageGuids": return deleteMessages(me, "messageguid", split(form.get("messageguids")));
            case "/message/getStatus": return getStatus(me, form);
            case "/message/setStatusByMessageGuid": return setStatus(me, "messageguid", form.get("messageguid"), form);
            case "/message/setStatusByTypeId": return setStatus(me, "typeid", form.get("typeid"), form);
            default: return new MockResponse().setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
        }
    }

    // ---- platform

    private MockResponse init(Map<String, String> form) {
        if (!text(data, "appkey").equals(form.get("appkey"))) {
            return fail("应用不存在");
        }
        JsonObject custom = new JsonObject();
        custom.add("commonparams", withBase("commonparams"));
        custom.add("entermenuparams", withBase("entermenuparams"));
        return ok(custom);
    }

    /** Success tells the app to clear its cache: only for an app code the platform has wiped. */
    private MockResponse app(Map<String, String> form) {
        for (JsonElement code : data.getAsJsonArray("wipedappcodes")) {
            if (code.getAsString().equals(form.get("appcode"))) {
                return ok(new JsonObject());
            }
        }
        return fail("无需清除");
    }

    private MockResponse checkUser(Map<String, String> form) {
        JsonObject user = find("users", "loginid", form.get("loginid"));
        if (user == null || !text(user, "userguid").equals(form.get("userguid"))) {
            return platformReply(1001, "用户不存在");
        }
        return platformReply(1, "");
    }

    /**
     * 1001: wrong login id or password; 1002: right, but a user flagged "devicecheck" must check
     * this device; 1003: locked after five failed checks in a row.
     */
    private MockResponse checkLogin(Map<String, String> form) {
        JsonObject user = find("users", "loginid", form.get("username"));
        if (user == null) {
            return platformReply(1001, "用户名或密码错误");
        }
        String loginid = text(user, "loginid");
        int failed = failedChecks.containsKey(loginid) ? failedChecks.get(loginid) : 0;
        if (failed >= 5) {
            return platformReply(1003, "登录失败次数过多，账号已锁定");
        }
        if (!text(user, "password").equals(decodeAny(form.get("password")))) {
            failedChecks.put(loginid, failed + 1);
            return platformReply(1001, "用户名或密码错误");
        }
        failedChecks.remove(loginid);
        return user.has("devicecheck") ? platformReply(1002, "新设备登录，请验证设备") : platformReply(1, "");
    }

    private MockResponse platformReply(int code, String desc) {
        JsonObject custom = new JsonObject();
        custom.addProperty("code", code);
        custom.addProperty("desc", desc);
        custom.addProperty("version", text(data, "platformversion"));
        return ok(custom);
    }

    /** The newest app version; isupdate 1 when it is newer than the version asked about. */
    private MockResponse check(Map<String, String> form) {
        JsonObject custom = withBase("appversion");
        String[] newest = text(custom, "version").split("\\.");
        String[] asked = (form.get("version") == null ? "" : form.get("version")).split("\\.");
        int compare = 0;
        for (int i = 0; compare == 0 && i < Math.max(newest.length, asked.length); i++) {
            compare = Integer.compare(i < newest.length ? NumberUtil.parseInt(newest[i], 0) : 0,
                    i < asked.length ? NumberUtil.parseInt(asked[i], 0) : 0);
        }
        custom.addProperty("isupdate", compare > 0 ? 1 : 0);
        return ok(custom);
    }

    // ---- SSO

    /** Password grant; the password comes as encrypttype says: "0" plain, "2" SM2, else SecurityUtil. */
    private MockResponse login(Map<String, String> form) {
        if (!text(withBase("commonparams"), "oauth-client-id").equals(form.get("client_id"))) {
            return fail("客户端无效");
        }
        JsonObject user = find("users", "loginid", form.get("username"));
        if (user == null || !text(user, "password").equals(decode(form.get("password"), form.get("encrypttype")))) {
            return fail("用户名或密码错误");
        }
        return issue(user);
    }

    /** Refresh grant: a new token pair for a known, unexpired refresh token; else 401. */
    private MockResponse token(Map<String, String> form) {
        Session old = refreshTokens.get(form.get("refresh_token"));
        if (old == null || old.refreshExpires < now()) {
            return new MockResponse().setResponseCode(HttpURLConnection.HTTP_UNAUTHORIZED);
        }
        accessTokens.remove(old.accessToken);
        refreshTokens.remove(old.refreshToken);
        return issue(old.user);
    }

    private MockResponse issue(JsonObject user) {
        JsonObject lifetimes = data.getAsJsonObject("token");
        Session session = new Session();
        session.user = user;
        session.accessToken = UUID.randomUUID().toString();
        session.refreshToken = UUID.randomUUID().toString();
        session.expires = now() + lifetimes.get("expires_in").getAsLong() * 1000L;
        session.refreshExpires = now() + lifetimes.get("refresh_expires_in").getAsLong() * 1000L;
        accessTokens.put(session.accessToken, session);
        refreshTokens.put(session.refreshToken, session);
        JsonObject custom = new JsonObject();
        custom.addProperty("access_token", session.accessToken);
        custom.addProperty("refresh_token", session.refreshToken);
        custom.add("expires_in", lifetimes.get("expires_in"));
        return ok(custom);
    }

    private MockResponse logout(Session session) {
        accessTokens.remove(session.accessToken);
        refreshTokens.remove(session.refreshToken);
        return ok(new JsonObject());
    }

    // ---- contacts

    private MockResponse searchContacts(Map<String, String> form) {
        String keyword = form.containsKey("keyword") ? form.get("keyword") : "";
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : list("users")) {
            if (text(user, "displayname").contains(keyword) || text(user, "loginid").contains(keyword)
                    || text(user, "mobile").contains(keyword)) {
                found.add(summary(user));
            }
        }
        JsonObject custom = new JsonObject();
        custom.add("userlist", page(found, form));
        custom.addProperty("usercount", found.size());
        return ok(custom);
    }

    private MockResponse getOUAndUserList(Map<String, String> form) {
        JsonObject custom = new JsonObject();
        custom.add("oulist", array(select("ous", "parentguid", form.get("ouguid"))));
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject user : select("users", "ouguid", form.get("ouguid"))) {
            users.add(summary(user));
        }
        custom.add("userlist", array(users));
        return ok(custom);
    }

    /** The OUs above the given one, the top first. */
    private MockResponse getParentOUList(Map<String, String> form) {
        List<JsonObject> parents = new ArrayList<>();
        JsonObject ou = find("ous", "ouguid", form.get("ouguid"));
        while (ou != null && (ou = find("ous", "ouguid", text(ou, "parentguid"))) != null) {
            parents.add(0, ou);
        }
        JsonObject custom = new JsonObject();
        custom.add("parentoulist", array(parents));
        return ok(custom);
    }

    private MockResponse userDetail(JsonObject user) {
        return user == null ? fail("人员不存在") : ok(summary(user));
    }

    /** Public groups, or the user's own. */
    private List<JsonObject> groups(JsonObject me, Map<String, String> form) {
        List<JsonObject> groups = new ArrayList<>();
        boolean isPublic = "1".equals(form.get("ispublic"));
        for (JsonObject group : list("groups")) {
            if (isPublic ? group.get("ispublic").getAsInt() == 1
                    : group.get("ispublic").getAsInt() == 0 && text(group, "owner").equals(text(me, "userguid"))) {
                groups.add(group);
            }
        }
        return groups;
    }

    private MockResponse getGroupList(JsonObject me, Map<String, String> form) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject group : groups(me, form)) {
            JsonObject row = new JsonObject();
            row.add("groupguid", group.get("groupguid"));
            row.add("groupname", group.get("groupname"));
            rows.add(row);
        }
        JsonObject custom = new JsonObject();
        custom.add("grouplist", array(rows));
        return ok(custom);
    }

    /** Members of one group (groupguid) or of all the groups asked for, filtered by keyword. */
    private MockResponse getGroupMemberList(JsonObject me, Map<String, String> form) {
        String keyword = form.containsKey("keyword") ? form.get("keyword") : "";
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject group : groups(me, form)) {
            if (form.containsKey("groupguid") && !text(group, "groupguid").equals(form.get("groupguid"))) {
                continue;
            }
            for (JsonElement member : group.getAsJsonArray("members")) {
                JsonObject user = find("users", "userguid", member.getAsString());
                if (user != null && text(user, "displayname").contains(keyword)) {
                    JsonObject row = new JsonObject();
                    row.add("groupguid", group.get("groupguid"));
                    row.add("objectguid", user.get("userguid"));
                    row.add("objectname", user.get("displayname"));
                    rows.add(row);
                }
            }
        }
        JsonObject custom = new JsonObject();
        custom.add("userlist", page(rows, form));
        return ok(custom);
    }

    private MockResponse addMyGroup(JsonObject me, Map<String, String> form) {
        JsonObject group = new JsonObject();
        group.addProperty("groupguid", "g-" + UUID.randomUUID());
        group.addProperty("groupname", form.get("groupname"));
        group.addProperty("ispublic", 0);
        group.add("owner", me.get("userguid"));
        JsonArray members = new JsonArray();
        members.add(me.get("userguid"));
        group.add("members", members);
        data.getAsJsonArray("groups").add(group);
        JsonObject custom = new JsonObject();
        custom.add("groupguid", group.get("groupguid"));
        return ok(custom);
    }

    /** The user's own group named in the request, or null. */
    private JsonObject myGroup(JsonObject me, Map<String, String> form) {
        JsonObject group = find("groups", "groupguid", form.get("groupguid"));
        return group != null && text(group, "owner").equals(text(me, "userguid")) ? group : null;
    }

    private MockResponse editMyGroup(JsonObject me, Map<String, String> form) {
        JsonObject group = myGroup(me, form);
        if (group == null) {
            return fail("群组不存在");
        }
        group.addProperty("groupname", form.get("groupname"));
        return ok(new JsonObject());
    }

    private MockResponse deleteMyGroup(JsonObject me, Map<String, String> form) {
        JsonObject group = myGroup(me, form);
        if (group == null) {
            return fail("群组不存在");
        }
        data.getAsJsonArray("groups").remove(group);
        return ok(new JsonObject());
    }

    private MockResponse addMyGroupMember(JsonObject me, Map<String, String> form) {
        JsonObject group = myGroup(me, form);
        JsonObject user = find("users", "userguid", form.get("userguid"));
        if (group == null || user == null) {
            return fail(group == null ? "群组不存在" : "人员不存在");
        }
        if (!group.getAsJsonArray("members").contains(user.get("userguid"))) {
            group.getAsJsonArray("members").add(user.get("userguid"));
        }
        return ok(new JsonObject());
    }

    private MockResponse deleteMyGroupMember(JsonObject me, Map<String, String> form) {
        JsonObject group = myGroup(me, form);
        if (group == null) {
            return fail("群组不存在");
        }
        group.getAsJsonArray("members").remove(new JsonPrimitive(String.valueOf(form.get("userguid"))));
        return ok(new JsonObject());
    }

    /** Keeps a new photo address for the user (the picture itself is not served). */
    private MockResponse updatePersonalPhoto(JsonObject me, Map<String, String> form) {
        me.addProperty("photourl", base + "EMP7/photo/" + text(me, "userguid") + "-" + (++photoVersion) + form.get("contenttype"));
        JsonObject custom = new JsonObject();
        custom.add("photourl", me.get("photourl"));
        return ok(custom);
    }

    private MockResponse editPersonalInfo(JsonObject me, Map<String, String> form) {
        String key = form.get("key");
        if (Arrays.asList("userguid", "loginid", "password", "ouguid", "sequenceid").contains(key) || !me.has(key)) {
            return fail("该信息不可修改");
        }
        me.addProperty(key, form.get("value"));
        return ok(new JsonObject());
    }

    /** Both passwords may come plain, SM2- or SecurityUtil-encrypted. */
    private MockResponse editPersonalPwd(JsonObject me, Map<String, String> form) {
        if (!text(me, "password").equals(decodeAny(form.get("oldpwd")))) {
            return fail("原密码错误");
        }
        me.addProperty("password", decodeAny(form.get("newpwd")));
        return ok(new JsonObject());
    }

    /** Users of the OU and of every OU below it. */
    private MockResponse getAllUserListWithOUGuid(Map<String, String> form) {
        List<String> ous = new ArrayList<>(Collections.singletonList(form.get("ouguid")));
        for (int i = 0; i < ous.size(); i++) {
            for (JsonObject child : select("ous", "parentguid", ous.get(i))) {
                ous.add(text(child, "ouguid"));
            }
        }
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject user : list("users")) {
            if (ous.contains(text(user, "ouguid"))) {
                users.add(summary(user));
            }
        }
        JsonObject custom = new JsonObject();
        custom.add("userlist", page(users, form));
        return ok(custom);
    }

    private MockResponse getUserInfoList(Map<String, String> form) {
        List<String> userguids = split(form.get("userguids"));
        List<String> sequenceids = split(form.get("sequenceids"));
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject user : list("users")) {
            if (userguids.contains(text(user, "userguid")) || sequenceids.contains(text(user, "sequenceid"))) {
                users.add(summary(user));
            }
        }
        JsonObject custom = new JsonObject();
        custom.add("infolist", array(users));
        return ok(custom);
    }

    private MockResponse getOUInfo(Map<String, String> form) {
        JsonObject ou = find("ous", "ouguid", form.get("ouguid"));
        if (ou == null) {
            return fail("部门不存在");
        }
        JsonObject info = ou.deepCopy();
        info.addProperty("usercount", select("users", "ouguid", text(ou, "ouguid")).size());
        JsonObject custom = new JsonObject();
        custom.add("ouinfo", info);
        return ok(custom);
    }

    private MockResponse uploadAttach(Map<String, String> form) {
        String guid = TextUtils.isEmpty(form.get("attachGuid")) ? UUID.randomUUID().toString() : form.get("attachGuid");
        JsonObject custom = new JsonObject();
        custom.addProperty("attachguid", guid);
        return ok(custom);
    }

    // ---- messages (each user's own)

    private List<JsonObject> messages(JsonObject me) {
        return select("messages", "touser", text(me, "userguid"));
    }

    /** The user's pin and notification flags of a message type; null for an unknown type. */
    private JsonObject settings(JsonObject me, String typeid) {
        JsonObject type = find("messagetypes", "typeid", typeid);
        if (type == null) {
            return null;
        }
        String key = text(me, "userguid") + "/" + typeid;
        if (!typeSettings.containsKey(key)) {
            JsonObject flags = new JsonObject();
            flags.add("istop", type.get("istop"));
            flags.add("isenable", type.get("isenable"));
            typeSettings.put(key, flags);
        }
        return typeSettings.get(key);
    }

    /** One row per message type the user has messages of: the last one, unread count, flags; pinned first, then newest. */
    private MockResponse getLastMessages(JsonObject me) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject type : list("messagetypes")) {
            JsonObject last = null;
            int unread = 0;
            for (JsonObject message : select("messages", "typeid", text(type, "typeid"))) {
                if (text(message, "touser").equals(text(me, "userguid"))) {
                    unread += message.get("status").getAsInt() == 0 ? 1 : 0;
                    last = last == null || text(message, "sendtime").compareTo(text(last, "sendtime")) > 0 ? message : last;
                }
            }
            if (last != null) {
                JsonObject row = settings(me, text(type, "typeid")).deepCopy();
                row.add("typeid", type.get("typeid"));
                row.add("title", type.get("typename"));
                row.add("content", last.get("title"));
                row.add("sendtime", last.get("sendtime"));
                row.addProperty("tips", unread);
                rows.add(row);
            }
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int top = b.get("istop").getAsInt() - a.get("istop").getAsInt();
                return top != 0 ? top : text(b, "sendtime").compareTo(text(a, "sendtime"));
            }
        });
        JsonObject custom = new JsonObject();
        custom.add("infolist", array(rows));
        return ok(custom);
    }

    private MockResponse getAllMessageTypes(JsonObject me) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject type : list("messagetypes")) {
            JsonObject row = settings(me, text(type, "typeid")).deepCopy();
            row.add("typeid", type.get("typeid"));
            row.add("typename", type.get("typename"));
            rows.add(row);
        }
        JsonObject custom = new JsonObject();
        custom.add("infolist", array(rows));
        return ok(custom);
    }

    /** The user's messages of a type, newest first, paged; with a status only those (0 unread, 1 read). */
    private MockResponse getHistory(JsonObject me, Map<String, String> form) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject message : messages(me)) {
            if (text(message, "typeid").equals(form.get("typeid"))
                    && (!form.containsKey("status") || text(message, "status").equals(form.get("status")))) {
                rows.add(message);
            }
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return text(b, "sendtime").compareTo(text(a, "sendtime"));
            }
        });
        JsonObject custom = new JsonObject();
        custom.add("infolist", page(rows, form));
        return ok(custom);
    }

    private MockResponse getEnableAndTop(JsonObject me, Map<String, String> form) {
        JsonObject flags = settings(me, form.get("typeid"));
        if (flags == null) {
            return fail("消息类型不存在");
        }
        JsonObject custom = new JsonObject();
        custom.add("info", flags);
        return ok(custom);
    }

    private MockResponse setTypeFlag(JsonObject me, Map<String, String> form, String flag, String value) {
        JsonObject flags = settings(me, form.get("typeid"));
        if (flags == null) {
            return fail("消息类型不存在");
        }
        flags.addProperty(flag, "1".equals(value) ? 1 : 0);
        return ok(new JsonObject());
    }

    private MockResponse deleteMessages(JsonObject me, String key, List<String> values) {
        for (JsonObject message : messages(me)) {
            if (values.contains(text(message, key))) {
                data.getAsJsonArray("messages").remove(message);
            }
        }
        return ok(new JsonObject());
    }

    private MockResponse getStatus(JsonObject me, Map<String, String> form) {
        for (JsonObject message : messages(me)) {
            if (text(message, "messageguid").equals(form.get("messageguid"))) {
                JsonObject custom = new JsonObject();
                custom.add("status", message.get("status"));
                return ok(custom);
            }
        }
        return fail("消息不存在");
    }

    private MockResponse setStatus(JsonObject me, String key, String value, Map<String, String> form) {
        for (JsonObject message : messages(me)) {
            if (text(message, key).equals(value)) {
                message.addProperty("status", Integer.parseInt(form.get("status")));
            }
        }
        return ok(new JsonObject());
    }

    // ---- helpers

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** A part of the data with "{base}" and "{mqtt}" replaced by this server's and its broker's address. */
    private JsonObject withBase(String key) {
        String mqtt = broker == null ? "" : broker.uri();
        return new JsonParser().parse(data.get(key).toString().replace("{base}", base).replace("{mqtt}", mqtt)).getAsJsonObject();
    }

    private static MockResponse ok(JsonObject custom) {
        return reply(1, "", custom);
    }

    private static MockResponse fail(String text) {
        return reply(0, text, new JsonObject());
    }

    private static MockResponse reply(int code, String text, JsonObject custom) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("text", text);
        JsonObject envelope = new JsonObject();
        envelope.add("status", status);
        envelope.add("custom", custom);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(envelope.toString());
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : data.getAsJsonArray(name)) {
            items.add(item.getAsJsonObject());
        }
        return items;
    }

    private List<JsonObject> select(String name, String key, String value) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : list(name)) {
            if (text(item, key).equals(value)) {
                items.add(item);
            }
        }
        return items;
    }

    private JsonObject find(String name, String key, String value) {
        List<JsonObject> items = select(name, key, value);
        return items.isEmpty() ? null : items.get(0);
    }

    /** A user as the app sees one: no password, with the OU's name. */
    private JsonObject summary(JsonObject user) {
        JsonObject summary = user.deepCopy();
        summary.remove("password");
        JsonObject ou = find("ous", "ouguid", text(user, "ouguid"));
        summary.addProperty("ouname", ou == null ? "" : text(ou, "ouname"));
        return summary;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    /** Page currentpageindex (from 1) of pagesize items; a pagesize below 1 means all. */
    private static JsonArray page(List<JsonObject> items, Map<String, String> form) {
        int size = form.containsKey("pagesize") ? Integer.parseInt(form.get("pagesize")) : -1;
        int index = form.containsKey("currentpageindex") ? Integer.parseInt(form.get("currentpageindex")) : 1;
        if (size < 1) {
            return array(items);
        }
        int from = Math.min(items.size(), Math.max(0, (index - 1) * size));
        return array(items.subList(from, Math.min(items.size(), from + size)));
    }

    private static List<String> split(String ids) {
        return TextUtils.isEmpty(ids) ? Collections.<String>emptyList() : Arrays.asList(ids.split(";"));
    }

    /** "0" plain, "2" SM2 with the default key pair, anything else SecurityUtil; null when it cannot be read. */
    private static String decode(String password, String encrypttype) {
        if ("0".equals(encrypttype) || password == null) {
            return password;
        }
        try {
            return "2".equals(encrypttype) ? SmCrypto.decrypt(password) : SecurityUtil.decrypt(password);
        } catch (Exception e) {
            return null;
        }
    }

    /** A password whose form the request does not name: SM2, else SecurityUtil, else plain. */
    private static String decodeAny(String password) {
        String plain = decode(password, "2");
        if (plain == null) {
            plain = decode(password, "1");
        }
        return TextUtils.isEmpty(plain) ? password : plain;
    }

    /** The fields of a url-encoded or multipart form. */
    private static Map<String, String> readForm(RecordedRequest request) {
        Map<String, String> form = new HashMap<>();
        String type = request.getHeader("Content-Type") == null ? "" : request.getHeader("Content-Type");
        String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
        try {
            if (type.startsWith("multipart/")) {
                for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                    int split = part.indexOf("\r\n\r\n");
                    Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
                    if (name.find()) {
                        String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                        form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    }
                }
            } else if (!body.isEmpty()) {
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return form;
    }
}
