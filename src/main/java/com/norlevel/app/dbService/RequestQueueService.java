/*
 * A lazily created, process-wide singleton that forwards Volley requests to the shared queue held
 * by RequestQueueSingleton.
 */
package com.norlevel.app.dbService;

import android.content.Context;

import com.android.volley.Request;
import com.norlevel.app.util.RequestQueueSingleton;

/**
 * Hands APIRequest's requests to the app's one Volley queue (RequestQueueSingleton).
 */
public class RequestQueueService {
    private static RequestQueueService instance;
    private final Context context;

    private RequestQueueService(Context context) {
        // Keeps the application context, so the singleton does not hold on to the activity that
        // first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot both create an instance.
     */
    public static synchronized RequestQueueService getInstance(Context context) {
        if (instance == null)
            instance = new RequestQueueService(context);
        return instance;
    }

    public void addToRequestQueue(Request<?> request) {
        RequestQueueSingleton.getInstance(context).getRequestQueue(context).add(request);
    }
}
