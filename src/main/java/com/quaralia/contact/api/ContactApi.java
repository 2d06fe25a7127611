/*
 * Builds retrofit calls for contact operations. Most go through post, which turns alternating key
 * and value arguments into form fields and sends them to the current business REST URL under the
 * given path. The calls come back unsent, for the caller to enqueue or execute. The photo file
 * upload uses its own multipart service on the same base URL.
 */
package com.quaralia.contact.api;

import com.quaralia.core.net.NetUtil;
import com.quaralia.core.net.RequestBodyUtil;
import com.quaralia.core.util.common.AccountManager;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Contact requests to the business REST server; each path is the builder's name. A builder
 * answers null when no business REST URL is known.
 */
public final class ContactApi {

    /**
     * Multipart service for the one request that cannot be form-encoded; updatePersonalPhotoFile
     * builds its file part.
     */
    interface PhotoService {
        @Multipart
        @POST("updatePersonalPhotoFile")
        Call<ResponseBody> updatePersonalPhotoFile(@Part("contenttype") RequestBody contenttype, @Part MultipartBody.Part file);
    }

    private ContactApi() {
    }

    /**
     * keyValues alternate key, value. NetUtil.fields drops pairs whose value is null, so a null
     * argument leaves that field out instead of sending it empty. The base URL is read on every
     * call, so it follows the current account.
     */
    private static Call<ResponseBody> post(String path, String... keyValues) {
        return NetUtil.post(AccountManager.getInstance().getBusinessRestUrl(), path, NetUtil.fields(keyValues));
    }

    public static Call<ResponseBody> searchContacts(String keyword, int pageIndex, int pageSize) {
        // Paging numbers go as decimal strings: page 2 of size 20 sends currentpageindex=2 and
        // pagesize=20.
        return post("searchContacts", "keyword", keyword, "currentpageindex", String.valueOf(pageIndex), "pagesize", String.valueOf(pageSize));
    }

    public static Call<ResponseBody> getOUAndUserList(String ouguid) {
        return post("getOUAndUserList", "ouguid", ouguid);
    }

    public static Call<ResponseBody> getParentOUList(String ouguid) {
        return post("getParentOUList", "ouguid", ouguid);
    }

    public static Call<ResponseBody> getContactDetailInfo(String userguid) {
        return post("getContactDetailInfo", "userguid", userguid);
    }

    public static Call<ResponseBody> getUserDetailWithSequenceid(String sequenceid) {
        return post("getUserDetailWithSequenceid", "sequenceid", sequenceid);
    }

    public static Call<ResponseBody> getPersonalDetailInfo() {
        // No fields are given, so this posts an empty form.
        return post("getPersonalDetailInfo");
    }

    public static Call<ResponseBody> getUserInfo() {
        return post("getUserInfo");
    }

    public static Call<ResponseBody> getGroupList(boolean isPublic) {
        // The flag goes as "1" for public and "0" otherwise.
        return post("getGroupList", "ispublic", isPublic ? "1" : "0");
    }

    /**
     * @param groupguid null for the members of every group
     */
    public static Call<ResponseBody> getGroupMemberList(boolean isPublic, String groupguid, String keyword, int pageIndex, int pageSize) {
        // A null groupguid or keyword drops that field from the form, because fields skips null
        // values.
        return post("getGroupMemberList", "ispublic", isPublic ? "1" : "0", "groupguid", groupguid, "keyword", keyword,
                "currentpageindex", String.valueOf(pageIndex), "pagesize", String.valueOf(pageSize));
    }

    public static Call<ResponseBody> addMyGroup(String groupname) {
        return post("addMyGroup", "groupname", groupname);
    }

    public static Call<ResponseBody> editMyGroup(String groupname, String groupguid) {
        return post("editMyGroup", "groupname", groupname, "groupguid", groupguid);
    }

    public static Call<ResponseBody> deleteMyGroup(String groupguid) {
        return post("deleteMyGroup", "groupguid", groupguid);
    }

    public static Call<ResponseBody> addMyGroupMember(String groupguid, String userguid) {
        return post("addMyGroupMember", "groupguid", groupguid, "userguid", userguid);
    }

    public static Call<ResponseBody> deleteMyGroupMember(String groupguid, String userguid) {
        return post("deleteMyGroupMember", "groupguid", groupguid, "userguid", userguid);
    }

    public static Call<ResponseBody> updatePersonalPhotoFile(String contenttype, File file) {
        // createService answers null for an empty or invalid base URL, and the null is passed on
        // as a null call, like post does.
        PhotoService service = NetUtil.createService(AccountManager.getInstance().getBusinessRestUrl(), PhotoService.class);
        if (service == null) {
            return null;
        }
        // The contenttype goes as a plain-text part. The file goes as a part named "file", with
        // the file's own name and an octet-stream body.
        return service.updatePersonalPhotoFile(NetUtil.createTextBody(contenttype),
                MultipartBody.Part.createFormData("file", file.getName(), RequestBodyUtil.createFileBody(NetUtil.FILE_MEDIA_TYPE, file)));
    }

    /**
     * @param content the picture, Base64
     */
    public static Call<ResponseBody> updatePersonalPhoto(String contenttype, String content) {
        return post("updatePersonalPhoto", "contenttype", contenttype, "content", content);
    }

    public static Call<ResponseBody> editPersonalInfo(String key, String value) {
        return post("editPersonalInfo", "key", key, "value", value);
    }

    /**
     * Both passwords come encrypted (SM2 or SecurityUtil) or plain, as the caller chose.
     */
    public static Call<ResponseBody> editPersonalPwd(String oldpwd, String newpwd) {
        return post("editPersonalPwd", "oldpwd", oldpwd, "newpwd", newpwd);
    }

    public static Call<ResponseBody> getAllUserListWithOUGuid(String ouguid, int pageIndex, int pageSize) {
        return post("getAllUserListWithOUGuid", "ouguid", ouguid, "currentpageindex", String.valueOf(pageIndex), "pagesize", String.valueOf(pageSize));
    }

    /**
     * @param userguids   ids separated by ";"
     * @param sequenceids ids separated by ";"
     */
    public static Call<ResponseBody> getUserInfoList(String userguids, String sequenceids) {
        // A null list is left out of the form; each list is otherwise sent as given.
        return post("getUserInfoList", "userguids", userguids, "sequenceids", sequenceids);
    }

    public static Call<ResponseBody> getOUInfo(String ouguid) {
        return post("getOUInfo", "ouguid", ouguid);
    }
}
