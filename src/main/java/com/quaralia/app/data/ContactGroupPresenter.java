/*
 * Keeps an in-memory copy of the user's private contact groups and of the public groups, each with
 * its members, and changes it through requests to the contact plugin's server operation. Both
 * loaders fetch the group list first. They then fetch every member of that kind in one request and
 * split the members by groupguid, so members list i belongs to group i. Rename, delete and member
 * edits send one request and, on success, patch the local lists in place instead of reloading.
 * addGroup instead reloads all private groups. addMember works only after setCurrentGroup has
 * named the target group.
 */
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

public class ContactGroupPresenter implements ListSelectContract.DataSource {
    private Context context;
    private String serviceName;
    private Gson gson;

    /**
     * Public groups and their members, filled by loadGroupList and mergeMembers; both are cleared
     * together so they refill in step.
     */
    private List<Map<String, String>> publicGroups;
    private List<List<Map<String, String>>> publicGroupMembers;
    /**
     * Private groups and their members, kept index-aligned: groupMembers.get(i) belongs to
     * groups.get(i) and ends with the add placeholder from addEntry.
     */
    private List<Map<String, String>> groups;
    private List<List<Map<String, String>>> groupMembers;
    /**
     * Target group for addMember, set by setCurrentGroup and reset to null when an add request
     * fails.
     */
    private String currentGroupGuid;

    /**
     * The four lists are created once and afterwards only cleared and refilled, never replaced, so
     * references returned by the getters stay current across reloads.
     */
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
    public List<Map<String, String>> getMyGroups() {
        return groups;
    }

    @Override
    public List<Map<String, String>> getPublicGroups() {
        // getPublicGroupMembers returns their members in the same order.
        return publicGroups;
    }

    @Override
    public List<List<Map<String, String>>> getMyGroupMembers() {
        return groupMembers;
    }

    @Override
    public List<List<Map<String, String>>> getPublicGroupMembers() {
        return publicGroupMembers;
    }

    @Override
    public void loadMyGroups(ResponseCallback callback) {
        loadGroupList(false, callback);
    }

    @Override
    public void loadPublicGroups(ResponseCallback callback) {
        loadGroupList(true, callback);
    }

    @Override
    public void addGroup(String groupName, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "addMyGroup");
        params.put("groupname", groupName);
        // On success the whole private list is reloaded, so the new group and its placeholder
        // appear; the caller hears back when that reload finishes, or gets its failure.
        PluginClient.getInstance().invoke(context, serviceName, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                loadMyGroups(callback);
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
    public void renameGroup(final String groupGuid, final String groupName, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "editMyGroup");
        params.put("groupguid", groupGuid);
        params.put("groupname", groupName);
        PluginClient.getInstance().invoke(context, serviceName, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Only the first local group with this guid is renamed; if none matches, the local
                // list is unchanged but the caller still gets success.
                for (int i = 0; i < groups.size(); i++) {
                    if (TextUtils.equals(groupGuid, groups.get(i).get("groupguid"))) {
                        groups.get(i).put("groupname", groupName);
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
    public void deleteGroup(final String groupGuid, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMyGroup");
        params.put("groupguid", groupGuid);
        PluginClient.getInstance().invoke(context, serviceName, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Finds the deleted group's position so the same index can be removed from both
                // lists, keeping them aligned; a guid not held locally leaves both lists alone.
                int index = -1;
                for (int i = 0; i < groups.size(); i++) {
                    if (TextUtils.equals(groupGuid, groups.get(i).get("groupguid"))) {
                        index = i;
                        break;
                    }
                }
                if (index > -1) {
                    groups.remove(index);
                    groupMembers.remove(index);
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
    public void removeMember(final String groupGuid, final String objectGuid, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMyGroupMember");
        params.put("groupguid", groupGuid);
        params.put("objectguid", objectGuid);
        PluginClient.getInstance().invoke(context, serviceName, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // The group is located by guid first, because its members live at the group's
                // index in groupMembers.
                int index = -1;
                for (int i = 0; i < groups.size(); i++) {
                    if (TextUtils.equals(groupGuid, groups.get(i).get("groupguid"))) {
                        index = i;
                        break;
                    }
                }
                if (index > -1) {
                    for (int i = 0; i < groupMembers.get(index).size(); i++) {
                        if (TextUtils.equals(objectGuid, groupMembers.get(index).get(i).get("objectguid"))) {
                            // Only the first member whose objectguid matches is removed, and the
                            // loop stops there.
                            groupMembers.get(index).remove(i);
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
    public void addMember(String objectGuid, final ResponseCallback callback) {
        // Without a prior setCurrentGroup the call fails at once with code -1 and no request is
        // sent.
        if (currentGroupGuid == null) {
            callback.onFailure(-1, null, null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "addMyGroupMember");
        params.put("groupguid", currentGroupGuid);
        params.put("objectguid", objectGuid);
        PluginClient.getInstance().invoke(context, serviceName, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // After a successful add, the group's members are fetched again with an empty
                // type, the private kind, instead of inserting the new member locally.
                Map<String, String> params = new HashMap<>();
                params.put("method", "getGroupMemberList");
                params.put("type", "");
                params.put("groupguid", currentGroupGuid);
                PluginClient.getInstance().invoke(context, serviceName, params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                        List<Map<String, String>> userlist;
                        if (result.get("userlist") instanceof JsonArray) {
                            // A missing or non-array userlist is treated as an empty member list,
                            // so the group is left with just its placeholder.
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
                // A failed add forgets the chosen group, so the next addMember fails until
                // setCurrentGroup is called again.
                currentGroupGuid = null;
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, error);
                }
            }
        });
    }

    @Override
    public void setCurrentGroup(String groupGuid) {
        currentGroupGuid = groupGuid;
    }

    /**
     * Fetches the public (type public) or private (empty type) group list, replaces the matching
     * cached groups, then loads members for all of them in one loadMembers call. The members list
     * is cleared together with the group list so that mergeMembers can append one entry per group
     * in order.
     */
    private void loadGroupList(final boolean isPublic, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupList");
        params.put("type", isPublic ? "public" : "");
        PluginClient.getInstance().invoke(context, serviceName, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // When the reply has no grouplist, Gson yields null here: the cached lists are
                // kept as they were and the caller still gets success.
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
                    // With no groups there is nothing to fetch members for, so success is reported
                    // without a member request.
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
                // Members are requested only after the group list is in place, because
                // mergeMembers walks the new groups to split the reply.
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

    /**
     * loadGroupList passes a null groupGuid, so the request goes out with a null groupguid;
     * mergeMembers then splits the reply by each member's groupguid.
     */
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
                // On failure the members are merged as null: public groups are dropped entirely,
                // private groups keep their entries with only the placeholder as members, and the
                // caller gets the failure.
                mergeMembers(isPublic, null);
                if (callback != null) {
                    callback.onFailure(errorCode, errorDesc, error);
                }
            }
        });
    }

    /**
     * Appends one members list per group, in group order, to the members list the caller has
     * cleared. Matched members are taken out of userlist, so a member whose guid two groups share
     * goes only to the first, and members matching no group are dropped. Example: groups A, B and
     * userlist a1(A), b1(B), a2(A) give [[a1,a2],[b1]] for public groups and [[a1,a2,add
     * A],[b1,add B]] for private ones.
     */
    private void mergeMembers(boolean isPublic, List<Map<String, String>> userlist) {
        if (isPublic) {
            if (userlist != null) {
                for (Map<String, String> group : publicGroups) {
                    String groupguid = group.get("groupguid");
                    List<Map<String, String>> members = new ArrayList<>();
                    for (Iterator<Map<String, String>> iterator = userlist.iterator(); iterator.hasNext(); ) {
                        Map<String, String> member = iterator.next();
                        if (TextUtils.equals(groupguid, member.get("groupguid"))) {
                            members.add(member);
                            iterator.remove();
                        }
                    }
                    publicGroupMembers.add(members);
                }
            } else {
                publicGroups.clear();
                publicGroupMembers.clear();
            }
        } else {
            for (Map<String, String> group : groups) {
                String groupguid = group.get("groupguid");
                List<Map<String, String>> members = new ArrayList<>();
                if (userlist != null) {
                    for (Iterator<Map<String, String>> iterator = userlist.iterator(); iterator.hasNext(); ) {
                        Map<String, String> member = iterator.next();
                        if (TextUtils.equals(groupguid, member.get("groupguid"))) {
                            members.add(member);
                            iterator.remove();
                        }
                    }
                }
                // trailing placeholder entry for adding members to a private group
                members.add(addEntry(groupguid));
                groupMembers.add(members);
            }
        }
    }

    /**
     * Builds the placeholder row that ends each private group's members: a fixed display name,
     * objectguid set to the literal add, and groupguid tying it to its group.
     */
    private static Map<String, String> addEntry(String groupguid) {
        Map<String, String> entry = new HashMap<>();
        entry.put("objectname", "添加人员");
        entry.put("objectguid", "add");
        entry.put("groupguid", groupguid);
        return entry;
    }
}
