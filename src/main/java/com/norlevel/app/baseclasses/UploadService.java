/*
 * Retrofit interface for a multipart POST to /upload that sends a file with id, token, role type
 * and an orientation integer as form parts. Both methods build the same request. upload returns at
 * once and reports through its callback. uploadSync blocks its thread and returns the raw
 * Response, so it must not run on the Android main thread.
 */
package com.norlevel.app.baseclasses;

import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface UploadService {
    @Multipart
    @POST("/upload")
    void upload(
            @Part("file") TypedFile file,
            @Part("uniqueid") String uniqueId,
            @Part("token") String token,
            @Part("roletype") String roletype,
            @Part("Orientation") int rotation,

            CancelableCallback<Response> cb
    );

    @Multipart
    @POST("/upload")
    Response uploadSync(
            @Part("file") TypedFile file,
            @Part("uniqueid") String uniqueId,
            @Part("token") String token,
            @Part("roletype") String roletype,
            @Part("Orientation") int rotation
    );
}
