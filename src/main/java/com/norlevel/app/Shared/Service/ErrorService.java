/*
 * Declares a Retrofit multipart POST that sends the token, role type and error text as separate
 * parts and delivers the result asynchronously to the callback.
 */
package com.norlevel.app.Shared.Service;

import com.norlevel.app.baseclasses.CancelableCallback;

import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

public interface ErrorService {
    @Multipart
    @POST("/SaveError")
    void SaveError(
            @Part("token") String token,
            @Part("roletype") String roletype,
            @Part("errordes") String errordes,
            CancelableCallback<Response> callback

    );
}
