package com.quaralia.app.data;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.ListSelectContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.client.PluginClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Data source for private ("my") and public contact groups, reached through the contact plugin.
 * Each group list runs parallel to a list of member lists, one per group at the same index.
 */
public class ContactGroupPresenter implements ListSelectContract.DataSource {
    private Context context;
    private String serviceName;
    private Gson gson;

    /**
     * Invariant: publicGroupMembers.get(i) holds the members of publicGroups.get(i). The same
     * holds for groups and groupMembers, and removals must touch both lists at the same index.
     */
    private List<Map<String, String>> publicGroups;
    private List<List<Map<String, String>>> publicGroupMembers;
    private List<Map<String, String>> groups;
    private List<List<Map<String, String>>> groupMembers;
    private String currentGroupGuid;

    public ContactGroupPresenter(Context context) {
        serviceName = "contact.provider.serverOperation";
        this.context = context;
        groups = new ArrayList<>();
        groupMembers = new ArrayList<>();
        publicGroups = new ArrayList<>();
        publicGroupMembers = new ArrayList<>();
        gson = new Gson();
    }

    @Override
    public List<Map<String, String>> getItems() {
        return groups;
    }

    @Override
    public List<Map<String, String>> getSelected() {
        // Returns the public groups; getGroups returns their members in the same order.
        return publicGroups;
    }

    @Override
    public List<List<Map<String, String>>> getHistory() {
        return groupMembers;
    }

    @Override
    public List<List<Map<String, String>>> getGroups() {
        return publicGroupMembers;
    }

    @Override
    public void loadFirst(ResponseCallback callback) {
        loadGroupList(false, callback);
    }

    @Override
    public void loadMore(ResponseCallback callback) {
        loadGroupList(true, callback);
    }

    @Override
    public void search(String Key, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "addMyGroup");
        params.put("groupname", Key);
        PluginClient.getInstance().invoke(context, serviceName, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                loadFirst(callback);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject error) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, error);
                }
            }
        });
    }

    @Override
    public void submit(final String key, final String value, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "editMyGroup");
        params.put("groupguid", key);
        params.put("groupname", value);
        PluginClient.getInstance().invoke(context, serviceName, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                for (int sign = 0; sign < groups.size(); sign++) {
                    if (TextUtils.equals(key, groups.get(sign).get("groupguid"))) {
                        groups.get(sign).put("groupname", value);
                        break;
                    }
                }
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject error) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, error);
                }
            }
        });
    }

    @Override
    public void deleteItem(final String key, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMyGroup");
        params.put("groupguid", key);
        PluginClient.getInstance().invoke(context, serviceName, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                int sign = -1;
                for (int i = 0; i < groups.size(); i++) {
                    String groupguid = groups.get(i).get("groupguid");
                    if (TextUtils.equals(key, groupguid)) {
                        sign = i;
                        break;
                    }
                }
                if (sign > -1) {
                    // Remove from both lists at the same index to keep the parallel lists aligned.
                    groups.remove(sign);
                    groupMembers.remove(sign);
                }
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject error) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, error);
                }
            }
        });
    }

    @Override
    public void updateItem(final String key, final String value, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMyGroupMember");
        params.put("groupguid", key);
        params.put("objectguid", value);
        PluginClient.getInstance().invoke(context, serviceName, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                int sign = -1;
                for (int i = 0; i < groups.size(); i++) {
                    if (TextUtils.equals(key, groups.get(i).get("groupguid"))) {
                        sign = i;
                        break;
                    }
                }
                if (sign > -1) {
                    for (int i = 0; i < groupMembers.get(sign).size(); i++) {
                        if (TextUtils.equals(value, groupMembers.get(sign).get(i).get("objectguid"))) {
                            groupMembers.get(sign).remove(i);
                            break;
                        }
                    }
                }
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject error) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, error);
                }
            }
        });
    }

    @Override
    public void selectItem(String value, final ResponseCallback callback) {
        if (currentGroupGuid == null) {
            callback.onFailure(-1, null, null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "addMyGroupMember");
        params.put("groupguid", currentGroupGuid);
        params.put("objectguid", value);
        PluginClient.getInstance().invoke(context, serviceName, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                Map<String, String> params = new HashMap<>();
                params.put("method", "getGroupMemberList");
                // After a successful add, the whole member list of that group is fetched again
                // rather than patched.
                params.put("type", "");
                params.put("groupguid", currentGroupGuid);
                PluginClient.getInstance().invoke(context, serviceName, params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                        List<Map<String, String>> userlist;
                        if (result.get("userlist") instanceof JsonArray) {
                            userlist = gson.fromJson(result.getAsJsonArray("userlist"), new TypeToken<List<Map<String, String>>>() {
                            }.getType());
                        } else {
                            userlist = new ArrayList<>();
                        }
                        // Every local group with the matching guid gets its members replaced in
                        // place, so the index alignment holds, followed by the add placeholder
                        // that mergeMembers gives every private group.
                        for (int i = 0; i < groups.size(); i++) {
                            if (TextUtils.equals(currentGroupGuid, groups.get(i).get("groupguid"))) {
                                groupMembers.get(i).clear();
                                groupMembers.get(i).addAll(userlist);
                                groupMembers.get(i).add(addEntry(currentGroupGuid));
                            }
                        }
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject error) {
                        if (callback != null) {
                            callback.onFailure(errorCode, errorDesc, error);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject error) {
                // A failed add forgets the chosen group, so the next selectItem fails until
                // setKeyword is called again.
                currentGroupGuid = null;
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, error);
                }
            }
        });
    }

    @Override
    public void setKeyword(String keyword) {
        currentGroupGuid = keyword;
    }

    /**
     * isPublic picks both the request type and which pair of lists is replaced. Members are
     * cleared together with groups so the two stay aligned.
     */
    private void loadGroupList(final boolean isPublic, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupList");
        params.put("type", isPublic ? "public" : "");
        PluginClient.getInstance().invoke(context, serviceName, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // A missing "grouplist" deserializes to null. It is reported as success and leaves
                // the previous lists untouched.
                List<Map<String, String>> data = gson.fromJson(result.getAsJsonArray("grouplist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                if (data == null) {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                    return;
                }
                if (isPublic) {
                    publicGroupMembers.clear();
                    publicGroups.clear();
                    publicGroups.addAll(data);
                    if (publicGroups.isEmpty()) {
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                        return;
                    }
                } else {
                    groupMembers.clear();
                    groups.clear();
                    groups.addAll(data);
                    if (groups.isEmpty()) {
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                        return;
                    }
                }
                // Members of all groups are fetched in one call (groupguid null) and distributed
                // by mergeMembers.
                loadMembers(isPublic, null, callback);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject error) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, error);
                }
            }
        });
    }

    private void loadMembers(final boolean isPublic, String groupGuid, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupMemberList");
        params.put("type", isPublic ? "public" : "");
        params.put("groupguid", groupGuid);
        PluginClient.getInstance().invoke(context, serviceName, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                List<Map<String, String>> userlist;
                if (result.get("userlist") instanceof JsonArray) {
                    userlist = gson.fromJson(result.getAsJsonArray("userlist"), new TypeToken<List<Map<String, String>>>() {
                    }.getType());
                } else {
                    userlist = new ArrayList<>();
                }
                mergeMembers(isPublic, userlist);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject error) {
                // On failure the public lists are emptied, so groups never remain without member
                // lists. Private groups still get one list each, holding only the add placeholder.
                mergeMembers(isPublic, null);
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, error);
                }
            }
        });
    }

    /**
     * This appends exactly one member list per group, in group order, which keeps the indexes
     * aligned. Matched members are removed from userlist, so each member lands in one group only.
     */
    private void mergeMembers(boolean isPublic, List<Map<String, String>> userlist) {
        if (isPublic) {
            if (userlist != null) {
                for (Map<String, String> group : publicGroups) {
                    String groupguid = group.get("groupguid");
                    List<Map<String, String>> temp = new ArrayList<>();
                    for (Iterator<Map<String, String>> iterator = userlist.iterator(); iterator.hasNext(); ) {
                        Map<String, String> member = iterator.next();
                        if (TextUtils.equals(groupguid, member.get("groupguid"))) {
                            temp.add(member);
                            iterator.remove();
                        }
                    }
                    publicGroupMembers.add(temp);
                }
            } else {
                publicGroups.clear();
                publicGroupMembers.clear();
            }
        } else {
            for (Map<String, String> group : groups) {
                String groupguid = group.get("groupguid");
                List<Map<String, String>> temp = new ArrayList<>();
                if (userlist != null) {
                    for (Iterator<Map<String, String>> iterator = userlist.iterator(); iterator.hasNext(); ) {
                        Map<String, String> member = iterator.next();
                        if (TextUtils.equals(groupguid, member.get("groupguid"))) {
                            temp.add(member);
                            iterator.remove();
                        }
                    }
                }
                // trailing placeholder entry for adding members to a private group
                temp.add(addEntry(groupguid));
                groupMembers.add(temp);
            }
        }
    }

    private static Map<String, String> addEntry(String groupguid) {
        Map<String, String> fake = new HashMap<>();
        // The placeholder is recognised by objectguid "add"; the display text reads "add
        // personnel". Every private group therefore has at least one entry.
        fake.put("objectname", "添加人员");
        fake.put("objectguid", "add");
        fake.put("groupguid", groupguid);
        return fake;
    }
}
