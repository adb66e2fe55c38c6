/*
 * Unpacks a response whose body field is a JSON string. That string holds a bytes field, a JSON
 * array of numbers, and each number becomes one char of the result.
 */
package com.norlevel.app.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {


    public static String GetJsonBody(JSONObject responseObj) throws JSONException {
        String bdy = responseObj.getString("body");
        JSONObject body = new JSONObject(bdy);
        String bts = body.getString("bytes");
        JSONArray jsonArr = new JSONArray(bts);

        String json = "";
        for (int i = 0; i < jsonArr.length(); i++) {
            long l = jsonArr.getLong(i);
            // The cast keeps the low 16 bits, so 72 gives 'H' and 65601 gives 'A'.
            char c = (char) l;

            json = json + Character.toString(c);
        }
        return  json;
    }
}
