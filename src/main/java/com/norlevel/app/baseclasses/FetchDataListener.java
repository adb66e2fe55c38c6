/*
 * Callbacks for a fetch: start, success with a JSONArray, or failure.
 */
package com.norlevel.app.baseclasses;

import org.json.JSONArray;

public interface FetchDataListener {
    public void onFetchComplete(JSONArray jsonArray);
    public void onFetchFailure(String msg);
    public void onFetchStart();
}
