/*
 * Routes contact-directory requests from the plugin host to ContactApi calls. invoke reads a flat
 * string map and picks a handler by the case-insensitive "method" value. Each handler checks its
 * inputs, builds a Retrofit call and runs it through SimpleRequest. Most handlers wrap the
 * caller's callback to reshape the JSON reply, mainly by renaming ccworksequenceid to sequenceid
 * when the ccim plugin is enabled, and some also write results into UserDetailStore or the
 * AccountManager user record. State kept across invocations is a lazily built Gson, the latest
 * search call and a single ContactSyncManager.
 */
package com.quaralia.contact.plugin;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.contact.api.ContactApi;
import com.quaralia.contact.bean.UserDetailBean;
import com.quaralia.contact.store.UserDetailStore;
import com.quaralia.contact.sync.ContactSyncManager;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.security.SecurityUtil;
import com.quaralia.plugin.BasePlugin;
import com.quaralia.plugin.client.PluginClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录插件
 */
public class ContactPlugin extends BasePlugin {
    /**
     * Created on the first invoke and reused. The response handlers below dereference it, so they
     * depend on invoke having run first; this holds because every handler is private and reached
     * only through invoke.
     */
    private Gson gson;
    /**
     * Holds the most recent search call so that the next search can cancel it. Only
     * searchContactsWithKeyword reads or writes this field.
     */
    private Call<ResponseBody> pendingCall;
    /**
     * Built on the first synOrganization and then kept, so its isSyncing state spans invocations
     * and a second sync request is refused while one is running.
     */
    private ContactSyncManager syncManager;

    /**
     * Reads every parameter, then hands the relevant ones to exactly one handler chosen by
     * "method"; the handler reports through the same callback.
     */
    @Override
    public void invoke(final Context context, Map<String, String> pluginParams, final ResponseCallback<JsonObject> callback) {
        // Lazy creation here is what the Gson-using handlers rely on, since none of them creates
        // the instance.
        if (gson == null) {
            gson = new Gson();
        }
        if (!checkParams(pluginParams, callback)) {
            return;
        }

        // Every key is read up front, whatever the method. Absent keys come back as null, and most
        // handlers pass them on unchanged, so nulls can reach ContactApi unless a handler checks
        // them itself.
        String method = pluginParams.get("method");
        String userguid = pluginParams.get("userguid");
        String ouguid = pluginParams.get("ouguid");
        String type = pluginParams.get("type");
        String keyword = pluginParams.get("keyword");
        String groupguid = pluginParams.get("groupguid");
        String groupname = pluginParams.get("groupname");
        String objectguid = pluginParams.get("objectguid");
        String picContenttype = pluginParams.get("piccontenttype");
        String picContent = pluginParams.get("piccontent");
        String picPath = pluginParams.get("picpath");
        String issynall = pluginParams.get("issynall");
        String key = pluginParams.get("key");
        String value = pluginParams.get("value");
        String oldpwd = pluginParams.get("oldpwd");
        String newpwd = pluginParams.get("newpwd");
        String currentpageindex = pluginParams.get("currentpageindex");
        String pagesize = pluginParams.get("pagesize");
        String sequenceid = pluginParams.get("sequenceid");
        String encrypttype = pluginParams.get("encrypttype");

        // Method names match without regard to case, so "getouanduserlist" reaches the same
        // handler. A null or unknown method fails every equalsIgnoreCase and falls through to
        // reportParamError.
        if ("getOUAndUserList".equalsIgnoreCase(method)) {
            getOUAndUserList(context, ouguid, callback);
        } else if ("getParentOUList".equalsIgnoreCase(method)) {
            getParentOUList(context, ouguid, callback);
        } else if ("getContactDetailInfo".equalsIgnoreCase(method)) {
            getContactDetailInfo(context, userguid, sequenceid, callback);
        } else if ("getPersonalDetailInfo".equalsIgnoreCase(method)) {
            getPersonalDetailInfo(context, callback);
        } else if ("getUserInfo".equalsIgnoreCase(method)) {
            getUserInfo(context, callback);
        } else if ("getGroupList".equalsIgnoreCase(method)) {
            getGroupList(context, type, callback);
        } else if ("getGroupMemberList".equalsIgnoreCase(method)) {
            getGroupMemberList(context, type, groupguid, keyword, currentpageindex, pagesize, callback);
        } else if ("addMyGroup".equalsIgnoreCase(method)) {
            addMyGroup(context, groupname, callback);
        } else if ("editMyGroup".equalsIgnoreCase(method)) {
            editMyGroup(context, groupname, groupguid, callback);
        } else if ("deleteMyGroup".equalsIgnoreCase(method)) {
            deleteMyGroup(context, groupguid, callback);
        } else if ("addMyGroupMember".equalsIgnoreCase(method)) {
            addMyGroupMember(context, groupguid, objectguid, callback);
        } else if ("deleteMyGroupMember".equalsIgnoreCase(method)) {
            deleteMyGroupMember(context, groupguid, objectguid, callback);
        } else if ("updatePersonalPhoto".equalsIgnoreCase(method)) {
            updatePersonalPhoto(context, picContenttype, picContent, picPath, callback);
        } else if ("editPersonalInfo".equalsIgnoreCase(method)) {
            editPersonalInfo(context, key, value, callback);
        } else if ("editPersonalPwd".equalsIgnoreCase(method)) {
            editPersonalPwd(context, oldpwd, newpwd, callback);
        } else if ("synOrganization".equalsIgnoreCase(method)) {
            synOrganization(context, issynall, callback);
        } else if ("searchContactsWithKeyword".equalsIgnoreCase(method)) {
            // Only search replaces a null keyword with an empty string; getGroupMemberList
            // receives keyword as it is.
            searchContactsWithKeyword(context, keyword == null ? "" : keyword, currentpageindex, pagesize, callback);
        } else if ("getUserDetailWithSequenceid".equalsIgnoreCase(method)) {
            getUserDetailWithSequenceid(context, sequenceid, callback);
        } else if ("getAllUserListWithOUGuid".equalsIgnoreCase(method)) {
            getAllUserListWithOUGuid(context, ouguid, callback);
        } else if ("getUserInfoList".equalsIgnoreCase(method)) {
            getUserInfoList(context, userguid, sequenceid, callback);
        } else if ("getOUInfo".equalsIgnoreCase(method)) {
            getOUInfo(context, ouguid, callback);
        } else if ("editPwd".equalsIgnoreCase(method)) {
            editPwd(context, oldpwd, newpwd, encrypttype, callback);
        } else {
            reportParamError(callback);
        }
    }

    /**
     * 联系人搜索，新的搜索会取消尚未完成的上一次搜索
     */
    private void searchContactsWithKeyword(Context context, String keyword, String currentpageindex, String pagesize, final ResponseCallback<JsonObject>
            callback) {
        // Page values arrive as strings and are parsed with NumberUtil, which is given -1 for the
        // size and 1 for the index as defaults.
        int pageSize = NumberUtil.parseInt(pagesize, -1);
        int pageIndex = NumberUtil.parseInt(currentpageindex, 1);

        // Cancelling the previous unfinished call means a fast typist's earlier searches do not
        // overwrite the latest results.
        if (pendingCall != null && !pendingCall.isCanceled()) {
            pendingCall.cancel();
        }
        // Stored before checkRequest, so the field always refers to the newest call, even one that
        // is then rejected.
        pendingCall = ContactApi.searchContacts(keyword, pageIndex, pageSize);
        if (!checkRequest(pendingCall, callback)) {
            return;
        }

        new SimpleRequest(context, pendingCall, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (callback != null) {
                    JsonObject jsonObject = new JsonObject();
                    // Conversion runs before the copy. The copied array is the same JsonArray
                    // instance, so the renamed ids also appear under infolist.
                    convertSequenceIds(data, "userlist");
                    // The reply is reshaped: userlist becomes infolist, usercount is kept and
                    // every other field is dropped. A reply without a userlist array yields an
                    // object with no infolist.
                    if (data.get("userlist") instanceof JsonArray) {
                        jsonObject.add("infolist", data.get("userlist"));
                    }
                    if (data.has("usercount")) {
                        jsonObject.add("usercount", data.get("usercount"));
                    }
                    callback.onResponse(jsonObject);
                }
            }

            @Override
            public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject data) {
                if (callback != null) {
                    callback.onFailure(errorcode, errordesc, data);
                }
            }
        }).call();
    }

    /**
     * 获取组织、以及其下的人员信息
     */
    private void getOUAndUserList(Context context, String ouguid, final ResponseCallback<JsonObject> callback) {
        // An empty ouguid stops here, before any request is built.
        if (!checkNotEmpty(ouguid, callback)) {
            return;
        }

        Call<ResponseBody> request = ContactApi.getOUAndUserList(ouguid);
        if (!checkRequest(request, callback)) {
            return;
        }

        // The wrapper exists only to rename ids in userlist; the rest of the reply passes through
        // unchanged.
        new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (callback != null) {
                    convertSequenceIds(data, "userlist");
                    callback.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject data) {
                if (callback != null) {
                    callback.onFailure(errorcode, errordesc, data);
                }
            }
        }).call();
    }

    /**
     * 获取上级组织
     */
    private void getParentOUList(Context context, String ouguid, final ResponseCallback<JsonObject> callback) {
        if (!checkNotEmpty(ouguid, callback)) {
            return;
        }

        // 如果返回的为根部门，则不调接口直接返回空表数据
        if ("".equals(ouguid.trim())) {
            callback.onResponse(new JsonObject());
            return;
        }

        Call<ResponseBody> request = ContactApi.getParentOUList(ouguid);
        if (!checkRequest(request, callback)) {
            return;
        }

        new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // Only parentoulist survives, renamed to infolist. A reply that lacks it or holds
                // a non-array gives the caller an empty object rather than a failure.
                JsonObject jsonObject = new JsonObject();
                if (data.has("parentoulist") && data.get("parentoulist") instanceof JsonArray) {
                    jsonObject.add("infolist", data.get("parentoulist"));
                }
                callback.onResponse(jsonObject);
            }

            @Override
            public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject data) {
                callback.onFailure(errorcode, errordesc, data);
            }
        }).call();
    }

    /**
     * 个人通讯录: 获取联系人详细信息，优先按sequenceid查询
     */
    private void getContactDetailInfo(final Context context, String userguid, String sequenceid, final ResponseCallback<JsonObject> callback) {
        // Either id is enough. When both are given, sequenceid wins and userguid is ignored.
        if (userguid == null && sequenceid == null) {
            reportParamError(callback);
            return;
        }

        Call<ResponseBody> request;
        if (sequenceid == null) {
            request = ContactApi.getContactDetailInfo(userguid);
        } else {
            request = ContactApi.getUserDetailWithSequenceid(sequenceid);
        }
        if (!checkRequest(request, callback)) {
            return;
        }

        new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // The id is renamed before Gson parsing so that the stored bean carries
                // sequenceid. The store is written even when no callback was supplied.
                convertSequenceId(data);
                UserDetailBean userDetailBean = gson.fromJson(data.toString(), UserDetailBean.class);
                UserDetailStore.save(userDetailBean);

                if (callback != null) {
                    callback.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject data) {
                if (callback != null) {
                    callback.onFailure(errorcode, errordesc, data);
                }
            }
        }).call();
    }

    /**
     * 个人通讯录: 获取个人信息
     */
    private void getPersonalDetailInfo(Context context, final ResponseCallback<JsonObject> callback) {
        Call<ResponseBody> request = ContactApi.getPersonalDetailInfo();
        if (!checkRequest(request, callback)) {
            return;
        }

        new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                try {
                    // 更新本地账号信息中的头像地址
                    String oldPhotoUrl = AccountManager.getInstance().getUserInfo().optString("photourl");
                    // A reply without photourl leaves the account's photo as it is.
                    String newPhotoUrl = data.has("photourl") ? data.get("photourl").getAsString() : oldPhotoUrl;
                    // optString yields "" for a missing key. With no stored photourl and none in
                    // the reply, both sides are "" and nothing is written.
                    if (!TextUtils.equals(newPhotoUrl, oldPhotoUrl)) {
                        JSONObject user = AccountManager.getInstance().getUserInfo();
                        user.putOpt("photourl", newPhotoUrl);
                        AccountManager.getInstance().setUserInfo(user.toString());
                    }
                } catch (JSONException e) {
                    // A JSON failure here only skips the account update; conversion, storing and
                    // the callback still happen.
                    e.printStackTrace();
                }

                // Same conversion-then-store order as getContactDetailInfo, so UserDetailStore
                // sees the sequenceid form of the caller's own record.
                convertSequenceId(data);
                UserDetailBean userDetailBean = gson.fromJson(data.toString(), UserDetailBean.class);
                UserDetailStore.save(userDetailBean);

                if (callback != null) {
                    callback.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject data) {
                if (callback != null) {
                    callback.onFailure(errorcode, errordesc, data);
                }
            }
        }).call();
    }

    private void getUserInfo(final Context context, final ResponseCallback<JsonObject> callback) {
        Call<ResponseBody> request = ContactApi.getUserInfo();
        if (!checkRequest(request, callback)) {
            return;
        }

        // This is the only request in this class run with setAutoRefreshToken(false); every other
        // request keeps the SimpleRequest default.
        new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                convertSequenceId(jsonObject);
                if (callback != null) {
                    callback.onResponse(jsonObject);
                }
            }

            @Override
            public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject jsonObject) {
                if (callback != null) {
                    callback.onFailure(errorcode, errordesc, jsonObject);
                }
            }
        }).setAutoRefreshToken(false).call();
    }

    /**
     * 通讯录 获取群组
     *
     * @param type 为"public"时获取公共组，否则获取我的组
     */
    private void getGroupList(Context context, String type, final ResponseCallback<JsonObject> callback) {
        // The match is exact and case-sensitive: "public" selects public groups, while "Public" or
        // null selects the user's own groups, unlike the case-insensitive method dispatch.
        Call<ResponseBody> request = ContactApi.getGroupList(TextUtils.equals("public", type));
        if (!checkRequest(request, callback)) {
            return;
        }

        new SimpleRequest(context, request, callback).call();
    }

    /**
     * 通讯录 获取群组成员
     *
     * @param type 为"public"时获取公共组，否则获取我的组
     */
    private void getGroupMemberList(Context context, String type, String groupguid, String keyword, String currentpageindex, String pagesize,
                   final ResponseCallback<JsonObject> callback) {
        // Parsed the same way as in search, with size default -1 and index default 1.
        int pageSize = NumberUtil.parseInt(pagesize, -1);
        int pageIndex = NumberUtil.parseInt(currentpageindex, 1);

        // groupguid and keyword are not checked here and go to ContactApi as given.
        final Call<ResponseBody> request = ContactApi.getGroupMemberList(TextUtils.equals("public", type), groupguid, keyword, pageIndex, pageSize);
        if (!checkRequest(request, callback)) {
            return;
        }

        new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (callback != null) {
                    convertSequenceIds(data, "userlist");
                    callback.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject data) {
                if (callback != null) {
                    callback.onFailure(errorcode, errordesc, data);
                }
            }
        }).call();
    }

    /**
     * 添加群组
     */
    private void addMyGroup(Context context, String groupname, final ResponseCallback<JsonObject> callback) {
        // The callback is passed straight to SimpleRequest, so the caller gets the server reply
        // without reshaping.
        if (!checkNotEmpty(groupname, callback)) {
            return;
        }

        Call<ResponseBody> request = ContactApi.addMyGroup(groupname);
        if (!checkRequest(request, callback)) {
            return;
        }

        new SimpleRequest(context, request, callback).call();
    }

    /**
     * 编辑群组
     */
    private void editMyGroup(Context context, String groupname, String groupguid, final ResponseCallback<JsonObject> callback) {
        // Only the name is checked; groupguid goes to ContactApi as given, possibly null.
        if (!checkNotEmpty(groupname, callback)) {
            return;
        }

        Call<ResponseBody> request = ContactApi.editMyGroup(groupname, groupguid);
        if (!checkRequest(request, callback)) {
            return;
        }

        new SimpleRequest(context, request, callback).call();
    }

    /**
     * 删除群组
     */
    private void deleteMyGroup(Context context, String groupguid, final ResponseCallback<JsonObject> callback) {
        // An empty groupguid stops the deletion before any request exists.
        if (!checkNotEmpty(groupguid, callback)) {
            return;
        }

        Call<ResponseBody> request = ContactApi.deleteMyGroup(groupguid);
        if (!checkRequest(request, callback)) {
            return;
        }

        new SimpleRequest(context, request, callback).call();
    }

    /**
     * 添加群组成员
     */
    private void addMyGroupMember(Context context, String groupguid, String userguid, final ResponseCallback<JsonObject> callback) {
        // Only groupguid is checked. The member id, read from the objectguid key in invoke, is
        // passed on unchecked.
        if (!checkNotEmpty(groupguid, callback)) {
            return;
        }

        Call<ResponseBody> request = ContactApi.addMyGroupMember(groupguid, userguid);
        if (!checkRequest(request, callback)) {
            return;
        }

        new SimpleRequest(context, request, callback).call();
    }

    /**
     * 移除群组成员
     */
    private void deleteMyGroupMember(Context context, String groupguid, String userguid, final ResponseCallback<JsonObject> callback) {
        // Same checks as adding a member: groupguid must be present, the objectguid value is not
        // checked.
        if (!checkNotEmpty(groupguid, callback)) {
            return;
        }

        Call<ResponseBody> request = ContactApi.deleteMyGroupMember(groupguid, userguid);
        if (!checkRequest(request, callback)) {
            return;
        }

        new SimpleRequest(context, request, callback).call();
    }

    /**
     * 设置头像，picPath不为空时上传该文件，否则上传picContent
     */
    private void updatePersonalPhoto(final Context context, final String picContenttype, String picContent, String picPath, final
    ResponseCallback<JsonObject> callback) {
        // The content type is required for both upload routes.
        if (!checkNotEmpty(picContenttype, callback)) {
            return;
        }
        // Only one of the two has to be present: picPath, or else picContent.
        if (!checkNotEmpty(TextUtils.isEmpty(picPath) ? picContent : picPath, callback)) {
            return;
        }

        Call<ResponseBody> request = null;
        // A non-empty picPath always takes the file route. If that file is missing, request stays
        // null and a parameter error is reported instead of falling back to picContent; for
        // example, an absent "/x.png" with valid picContent still fails.
        if (!TextUtils.isEmpty(picPath)) {
            File file = new File(picPath);
            if (file.exists()) {
                request = ContactApi.updatePersonalPhotoFile(picContenttype, file);
            }
        } else {
            request = ContactApi.updatePersonalPhoto(picContenttype, picContent);
        }
        if (request == null) {
            reportParamError(callback);
            return;
        }


        new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // 清除之前缓存的图片
                String photoUrl = AccountManager.getInstance().getPhotoUrl();
                // The old photo URL is read before the account is updated, so the cache entries
                // cleared belong to the previous picture. Both the DiskCacheUtils helper and a
                // direct disk-cache remove are applied to that key.
                ImageLoader imageLoader = ImageLoader.getInstance();
                DiskCacheUtils.removeFromCache(photoUrl, imageLoader.getDiskCache());
                imageLoader.getDiskCache().remove(photoUrl);

                // Without photourl in the reply the account keeps its old URL, even though the
                // cached image was already cleared above.
                if (data.has("photourl")) {
                    String newPhotoUrl = data.get("photourl").getAsString();
                    // 更新本地账号信息中的头像地址
                    try {
                        JSONObject user = AccountManager.getInstance().getUserInfo();
                        user.putOpt("photourl", newPhotoUrl);
                        AccountManager.getInstance().setUserInfo(user.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (callback != null) {
                    callback.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject data) {
                if (callback != null) {
                    callback.onFailure(errorcode, errordesc, data);
                }
            }
        }).call();
    }

    /**
     * 编辑个人信息
     */
    private void editPersonalInfo(Context context, String key, String value, final ResponseCallback<JsonObject> callback) {
        // key must be present, but value may be empty or null, which lets a field be sent with no
        // value.
        if (!checkNotEmpty(key, callback)) {
            return;
        }

        final Call<ResponseBody> request = ContactApi.editPersonalInfo(key, value);

        new SimpleRequest(context, request, callback).call();
    }

    /**
     * 编辑密码
     *
     * @param oldpwd   原密码
     * @param newpwd   新密码
     */
    private void editPersonalPwd(Context context, String oldpwd, String newpwd, ResponseCallback<JsonObject> callback) {
        // Only newpwd is checked; oldpwd goes to SecurityUtil.encrypt without a check.
        if (!checkNotEmpty(newpwd, callback)) {
            return;
        }
        // Both values go through the same SecurityUtil.encrypt used by editPwd's default branch.
        Call<ResponseBody> request = ContactApi.editPersonalPwd(SecurityUtil.encrypt(oldpwd), SecurityUtil.encrypt(newpwd));
        new SimpleRequest(context, request, callback).call();
    }

    /**
     * 根据sequenceid获取用户信息
     */
    private void getUserDetailWithSequenceid(Context context, String sequenceid, final ResponseCallback<JsonObject> callback) {
        // A missing sequenceid is rejected; unlike getContactDetailInfo, nothing is saved to
        // UserDetailStore here.
        if (!checkNotEmpty(sequenceid, callback)) {
            return;
        }
        Call<ResponseBody> request = ContactApi.getUserDetailWithSequenceid(sequenceid);
        new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (callback != null) {
                    convertSequenceId(data);
                    callback.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject data) {
                if (callback != null) {
                    callback.onFailure(errorcode, errordesc, data);
                }
            }
        }).call();
    }

    private void getAllUserListWithOUGuid(Context context, String ouguid, final ResponseCallback<JsonObject> callback) {
        if (!checkNotEmpty(ouguid, callback)) {
            return;
        }
        // Page 1 with size -1 is fixed here, so callers cannot page this list.
        Call<ResponseBody> request = ContactApi.getAllUserListWithOUGuid(ouguid, 1, -1);
        new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (callback != null) {
                    convertSequenceIds(data, "userlist");
                    callback.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject data) {
                if (callback != null) {
                    callback.onFailure(errorcode, errordesc, data);
                }
            }
        }).call();
    }

    /**
     * 根据userguids或sequenceids获取指定的多个人员信息
     */
    private void getUserInfoList(Context context, String userguids, String sequenceids, final ResponseCallback<JsonObject> callback) {
        // Only both ids being null is rejected; empty strings pass through to ContactApi.
        if (userguids == null && sequenceids == null) {
            reportParamError(callback);
            return;
        }

        Call<ResponseBody> request = ContactApi.getUserInfoList(userguids, sequenceids);
        new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (callback != null) {
                    // This reply lists people under infolist, not userlist, so that key is the one
                    // converted.
                    convertSequenceIds(data, "infolist");
                    callback.onResponse(data);
                }
            }

            @Override
            public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject data) {
                if (callback != null) {
                    callback.onFailure(errorcode, errordesc, data);
                }
            }
        }).call();
    }

    /**
     * 根据OUGuid获取部门信息
     */
    private void getOUInfo(Context context, String ouGuid, final ResponseCallback<JsonObject> callback) {
        // Only null is rejected; an empty ouGuid is still sent.
        if (ouGuid == null) {
            reportParamError(callback);
            return;
        }

        Call<ResponseBody> request = ContactApi.getOUInfo(ouGuid);
        new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // Success unwraps ouinfo and gives the caller only that inner object. A reply
                // without an ouinfo object becomes a failure with code -1, no description and the
                // full reply as data.
                if (data.has("ouinfo") && data.get("ouinfo") instanceof JsonObject) {
                    if (callback != null) {
                        callback.onResponse(data.get("ouinfo").getAsJsonObject());
                    }
                } else {
                    onFailure(-1, null, data);
                }
            }

            @Override
            public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject data) {
                if (callback != null) {
                    callback.onFailure(errorcode, errordesc, data);
                }
            }
        }).call();
    }

    /**
     * 同步组织机构
     *
     * @param issynall 为"1"时同步全部
     */
    private void synOrganization(Context context, String issynall, final ResponseCallback<JsonObject> callback) {
        // Kept in a field rather than made per call, so the isSyncing check below sees a sync
        // started by an earlier invocation.
        if (syncManager == null) {
            syncManager = new ContactSyncManager();
        }
        // While a sync is running, the running sync keeps its callback and settings.
        if (syncManager.isSyncing()) {
            if (callback != null) {
                callback.onFailure(-1, "正在同步...", null);
            }
        } else {
            // Callback and mode are set before start. issynall must be exactly "1" for a full
            // sync, so "true" or null leave syncAll false.
            syncManager.setCallback(callback);
            syncManager.setSyncAll(TextUtils.equals("1", issynall));
            syncManager.start(context);
        }
    }

    /**
     * 编辑密码，传入加密类型
     *
     * @param encrypttype 加密类型，0:不加密，2:国密SM2，其他:默认加密
     */
    private void editPwd(final Context context, final String oldpwd, String newpwd, String encrypttype, final ResponseCallback<JsonObject> callback) {
        if (!checkNotEmpty(newpwd, callback)) {
            return;
        }
        //未加密
        if (TextUtils.equals("0", encrypttype)) {
            // encrypttype "0" sends both passwords as given, with no local encryption.
            Call<ResponseBody> request = ContactApi.editPersonalPwd(oldpwd, newpwd);
            new SimpleRequest(context, request, callback).call();
        }//国密
        else if (TextUtils.equals("2", encrypttype)) {
            // "2" hands off to editPwdWithSM2, which finishes asynchronously through the SM2
            // plugin.
            editPwdWithSM2(context, oldpwd, newpwd, encrypttype, callback);
        } else {
            // Any other value, null included, uses SecurityUtil.encrypt, the same path as
            // editPersonalPwd.
            Call<ResponseBody> request = ContactApi.editPersonalPwd(SecurityUtil.encrypt(oldpwd), SecurityUtil.encrypt(newpwd));
            new SimpleRequest(context, request, callback).call();
        }
    }

    /**
     * Encrypts oldpwd, then newpwd, through the sm.provider.operation plugin. Each call starts
     * only after the previous one succeeds, and the change request is sent with both results.
     */
    private void editPwdWithSM2(final Context context, final String oldpwd, final String newpwd, String encrypttype, final ResponseCallback<JsonObject> callback) {
        //将密码转国密
        Map<String, String> pluginParams = new HashMap<>();
        pluginParams.put("method", "encryptSM2");
        pluginParams.put("plaintext", oldpwd);
        PluginClient.getInstance().invoke(context, "sm.provider.operation", pluginParams, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                // Captured as final so that the nested callback can use it once the second
                // encryption returns.
                final String encryptedOldPwd = jsonObject.get("result").getAsString();
                Map<String, String> pluginParams = new HashMap<>();
                pluginParams.put("method", "encryptSM2");
                pluginParams.put("plaintext", newpwd);
                PluginClient.getInstance().invoke(context, "sm.provider.operation", pluginParams, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        String encryptedNewPwd = jsonObject.get("result").getAsString();
                        // Both passwords are now SM2 output, so no SecurityUtil step is applied
                        // here.
                        Call<ResponseBody> request = ContactApi.editPersonalPwd(encryptedOldPwd, encryptedNewPwd);
                        new SimpleRequest(context, request, callback).call();
                    }

                    @Override
                    public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject jsonObject) {
                        if (callback != null) {
                            // A failure in either step reports code 0 with the same message; the
                            // plugin's own code and description are not passed on.
                            callback.onFailure(0, "密码加密失败", null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject jsonObject) {
                if (callback != null) {
                    callback.onFailure(0, "密码加密失败", null);
                }
            }
        });
    }

    /**
     * 启用ccim时，将数组中各项的ccworksequenceid转为sequenceid
     */
    private void convertSequenceIds(JsonObject jsonObject, String arrayKey) {
        // Does nothing unless ccim is enabled. With it enabled,
        // {"userlist":[{"ccworksequenceid":"42"}]} becomes {"userlist":[{"sequenceid":"42"}]},
        // changing the object in place.
        if (AccountManager.getInstance().isPluginEnabled("ccim")) {
            if (jsonObject.get(arrayKey) instanceof JsonArray) {
                JsonArray userlist = (JsonArray) jsonObject.get(arrayKey);
                for (int i = 0; i < userlist.size(); i++) {
                    // Elements that are not objects, such as bare strings, are skipped rather than
                    // failing.
                    if (userlist.get(i) instanceof JsonObject) {
                        replaceSequenceId(userlist.get(i).getAsJsonObject());
                    }
                }
            }
        }
    }

    /**
     * 启用ccim时，将ccworksequenceid转为sequenceid
     */
    private void convertSequenceId(JsonObject jsonObject) {
        // Same ccim gate as the array form, applied to a single record.
        if (AccountManager.getInstance().isPluginEnabled("ccim")) {
            replaceSequenceId(jsonObject);
        }
    }

    /**
     * 将ccworksequenceid转为sequenceid
     */
    private void replaceSequenceId(JsonObject jsonObject) {
        // A missing or JSON-null ccworksequenceid leaves the object untouched. Otherwise its
        // string form overwrites any existing sequenceid and the old key is removed; for example,
        // {"ccworksequenceid":1001,"sequenceid":"7"} becomes {"sequenceid":"1001"}.
        if (jsonObject.has("ccworksequenceid") && !jsonObject.get("ccworksequenceid").isJsonNull()) {
            jsonObject.addProperty("sequenceid", jsonObject.get("ccworksequenceid").getAsString());
            jsonObject.remove("ccworksequenceid");
        }
    }

}
