package com.norlevel.app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;
import com.norlevel.app.Shared.Service.ErrorService;
import com.norlevel.app.baseclasses.UploadService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class RestClient {
    private String URL;
    private RestAdapter restAdapter;
    private OkHttpClient client;


    /**
     * One adapter and one OkHttp client are built here; every service proxy from getService and
     * getErrorSendingService shares them.
     */
    public RestClient(String baseUrl) {
        Gson gson = new GsonBuilder().create();
        URL = baseUrl;
        client = createOkHttpClient();
        this.restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL)
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {

                    }
                })
                .setClient(new Ok3Client(client))
                .build();
    }

    /**
     * Connect may take up to 45 seconds; each read or write may wait up to 120 seconds.
     */
    private static OkHttpClient createOkHttpClient() {
        OkHttpClient newClient = new OkHttpClient.Builder()
                // Sets the default connect timeout for new connections. A value of 0 means no timeout
                .connectTimeout(45, TimeUnit.SECONDS)
                // Sets the default write timeout for new connections. A value of 0 means no timeout.
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        return newClient;
    }

    /**
     * Cancels every request of this client still under way; each one then fails.
     */
    public void cancelAll() {
        client.dispatcher().cancelAll();
    }

    public UploadService getService() {
        return this.restAdapter.create(UploadService.class);
    }

    public ErrorService getErrorSendingService() {
        return this.restAdapter.create(ErrorService.class);
    }
}
