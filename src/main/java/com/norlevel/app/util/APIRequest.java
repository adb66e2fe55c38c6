/*
 * Sends JSON requests whose reply is a JSON array to a base URL read from the api.url system
 * property, and reports progress through a FetchDataListener. onFetchStart is called before the
 * request is queued, then onFetchComplete or onFetchFailure is called from Volley's callbacks. The
 * three-argument overload issues Volley's default GET for a body-less JsonArrayRequest, and the
 * four-argument one sends a POST with a JSON body. Both use the same error mapping and disable
 * response caching, and every listener call is skipped when the listener is null.
 */
package com.norlevel.app.util;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.norlevel.app.baseclasses.FetchDataListener;
import com.norlevel.app.dbService.RequestQueueService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIRequest {
    public void request(Context context, final FetchDataListener listener, String segmentUrl) throws JSONException {
        if(listener != null)
            listener.onFetchStart();

        // The property is read on every call, so changing api.url affects later requests; when it
        // is unset the built-in default address is used.
        String baseURL = System.getProperty("api.url", "http://api.example/test");
        // Joined with exactly one slash, so segmentUrl should not start with one: segment
        // "users/list" gives base + "/users/list".
        String REQUEST_URL = baseURL + "/" + segmentUrl;

        JsonArrayRequest jsonreq = new JsonArrayRequest(REQUEST_URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(listener != null)
                            listener.onFetchComplete(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Checked first so a connectivity failure gets its own message instead of
                        // the generic one below.
                        if (error instanceof NoConnectionError) {
                            if(listener != null)
                                listener.onFetchFailure("Network Connectivity Problem");
                            return;
                        }
                        // Failures without an HTTP reply body end here with the generic message.
                        if(error.networkResponse == null || error.networkResponse.data == null) {
                            if(listener != null)
                                listener.onFetchFailure("Something went wrong. Please try again later");
                            return;
                        }

                        // Body bytes are decoded with the platform default charset and wrapped in
                        // a VolleyError whose message is that text.
                        String str = new String(error.networkResponse.data);
                        VolleyError errorObject = new VolleyError(str);

                        JSONObject jsonErrorObj;
                        String errorText = "";
                        // A JSON body with an "error" field supplies the message, so
                        // {"error":"Invalid token"} yields "Invalid token"; a non-JSON body throws
                        // JSONException here, which is only logged and leaves errorText empty.
                        try {
                            jsonErrorObj = new JSONObject(errorObject.getMessage().toString());
                            if (jsonErrorObj.has("error")) {
                                errorText = jsonErrorObj.getString("error");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Empty means no usable "error" value, including {"error":""}, so the
                        // whole raw body text becomes the message; an HTML error page, for
                        // example, is passed on as it is.
                        if (errorText.isEmpty()) {
                            errorText = errorObject.getMessage();
                        }

                        if(listener != null)
                            listener.onFetchFailure(errorText);
                    }
                }
        );

        // setShouldCache returns the request itself, so the uncached request is what joins the
        // queue from RequestQueueService, and each call goes to the network.
        RequestQueueService.getInstance(context).addToRequestQueue(jsonreq.setShouldCache(false));
    }

    /**
     * parameter becomes the JSON body of a POST; the error mapping below follows the same rules as
     * the GET overload.
     */
    public void request(Context context, final FetchDataListener listener, JSONObject parameter, String segmentUrl) throws JSONException {
        if(listener != null)
            listener.onFetchStart();

        String baseURL = System.getProperty("api.url", "http://api.example/test");
        String REQUEST_URL = baseURL + "/" + segmentUrl;

        JsonArrayRequest jsonreq = new JsonArrayRequest(Request.Method.POST, REQUEST_URL, parameter,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(listener != null)
                            listener.onFetchComplete(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            if(listener != null)
                                listener.onFetchFailure("Network Connectivity Problem");
                            return;
                        }
                        if(error.networkResponse == null || error.networkResponse.data == null) {
                            if(listener != null)
                                listener.onFetchFailure("Something went wrong. Please try again later");
                            return;
                        }

                        String str = new String(error.networkResponse.data);
                        VolleyError errorObject = new VolleyError(str);

                        JSONObject jsonErrorObj;
                        String errorText = "";
                        try {
                            jsonErrorObj = new JSONObject(errorObject.getMessage().toString());
                            if (jsonErrorObj.has("error")) {
                                errorText = jsonErrorObj.getString("error");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (errorText.isEmpty()) {
                            errorText = errorObject.getMessage();
                        }

                        if(listener != null)
                            listener.onFetchFailure(errorText);
                    }
                });
        RequestQueueService.getInstance(context).addToRequestQueue(jsonreq.setShouldCache(false));
    }
}
