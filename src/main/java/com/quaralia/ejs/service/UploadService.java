/*
 * Retrofit declaration of one multipart POST to the uploadAttach path, relative to the base URL of
 * the Retrofit instance that creates it.
 */
package com.quaralia.ejs.service;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Attachment upload to the business REST server; the reply's custom carries the attachguid.
 */
public interface UploadService {

    /**
     * Each named RequestBody is sent as its own form part. The file part carries its own name and
     * headers, so it takes no name here.
     */
    @Multipart
    @POST("uploadAttach")
    Call<ResponseBody> uploadAttach(@Part("attachFileName") RequestBody attachFileName,
                                    @Part("attachGuid") RequestBody attachGuid,
                                    @Part("attachModule") RequestBody attachModule,
                                    @Part("clientTag") RequestBody clientTag,
                                    @Part("clientInfo") RequestBody clientInfo,
                                    @Part("clientGuid") RequestBody clientGuid,
                                    @Part MultipartBody.Part file);
}
