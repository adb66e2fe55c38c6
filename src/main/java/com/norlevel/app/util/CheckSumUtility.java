package com.norlevel.app.util;

import android.content.Context;

import com.android.volley.toolbox.JsonArrayRequest;
import com.norlevel.app.dbService.configService;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSumUtility {

    /**
     * Shared mutable counters, 0 until assigned.
     */
    public static int   Calender,  EvalBenchmark, EvaluationTools;

    /**
     * Posts {Token, RoleType} to the checksum address (api/GetVwCHECKSUM_AGGS), whose reply is one
     * row {"Calender": n, "EvalBenchmark": n, "EvaluationTools": n}. Each checksum that differs from
     * the stored one is set here, so the entry screens fetch that list again. then runs after the
     * reply or its failure.
     */
    public static void Refresh(Context context, String checkSumUrl, final Runnable then) {
        PrefManager prefManager = new PrefManager(context);
        final configService configservice = new configService(context);
        JSONObject params = new JSONObject();
        try {
            params.put("Token", prefManager.UserToken());
            params.put("RoleType", prefManager.RoleType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonArrayRequest request = new JsonArrayRequest(PrefManager.GetDefaultHostUrl() + checkSumUrl, params, response -> {
            JSONObject row = response.optJSONObject(0);
            if (row != null) {
                if (row.optInt("Calender") != configservice.GetCheckSum("Calender"))
                    Calender = row.optInt("Calender");
                if (row.optInt("EvalBenchmark") != configservice.GetCheckSum("EvalBenchmark"))
                    EvalBenchmark = row.optInt("EvalBenchmark");
                if (row.optInt("EvaluationTools") != configservice.GetCheckSum("EvaluationTools"))
                    EvaluationTools = row.optInt("EvaluationTools");
            }
            then.run();
        }, error -> then.run());
        RequestQueueSingleton.getInstance(context).getRequestQueue(context).add(request);
    }
}
