package com.norlevel.app.dbService;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for APIRequest, bound to the application context.
 */
public class RequestQueueService {
    private static RequestQueueService instance;
    private final RequestQueue requestQueue;

    private RequestQueueService(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestQueueService getInstance(Context context) {
        if (instance == null)
            instance = new RequestQueueService(context);
        return instance;
    }

    public void addToRequestQueue(Request<?> request) {
        requestQueue.add(request);
    }
}
