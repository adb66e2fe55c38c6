/*
 * Builds JSON bodies for student disciplinary records, either one record with the credentials
 * inline or a list of records with a separate credentials object. Each builder catches
 * JSONException, prints it and returns whatever it has filled so far, so a failed put gives a
 * partial object rather than an error.
 */
package com.norlevel.app.Disciplinary.Adapter;

import com.norlevel.app.Disciplinary.Entity.StudentDisciplinary;
import com.norlevel.app.util.FormatHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisciplinaryProvider {


    /**
     * Builds one list entry without credentials. Both dates are passed through
     * FormatHelper.toGeorgianNumber, and MapId comes from tableId, which is the id the upload
     * reply returns in MapIds.
     */
    private static JSONObject GetStudentDisciplinaryItemJson(StudentDisciplinary item) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MapId", item.tableId);
            jsonObject.put("BenchmarkId", item.BenchmarkId);
            jsonObject.put("EvalDate", FormatHelper.toGeorgianNumber(item.EvalDate));
            jsonObject.put("StudentId", item.StudentId);
            jsonObject.put("Description", item.Description);
            jsonObject.put("RegDate", FormatHelper.toGeorgianNumber(item.RegDate));
            jsonObject.put("RegPersonId", item.RegPersonId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds the flat single-record form, with Token and RoleType beside the record fields; unlike
     * the list entries, the dates are sent as stored.
     */
    public static JSONObject GetStudentDisciplinaryJson(StudentDisciplinary item, String Token, String RoleType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Token", Token);
            jsonObject.put("RoleType", RoleType);
            jsonObject.put("MapId", item.tableId);
            jsonObject.put("BenchmarkId", item.BenchmarkId);
            jsonObject.put("EvalDate", item.EvalDate);
            jsonObject.put("StudentId", item.StudentId);
            jsonObject.put("Description", item.Description);
            jsonObject.put("RegDate", item.RegDate);
            jsonObject.put("RegPersonId", item.RegPersonId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Two records give
     * {"RequestBaseParam":{"Token":…,"RoleType":…},"StudentEvaluationDisiplinarySaveListParams":[{…},{…}]};
     * an empty list gives an empty array.
     */
    public static JSONObject GetStudentDisciplinaryListJson(List<StudentDisciplinary> items, String Token, String RoleType) {

        JSONObject jsonRequestBaseParam = new JSONObject();
        try {
            jsonRequestBaseParam.put("Token", Token);
            jsonRequestBaseParam.put("RoleType", RoleType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonStudentEvaluationDisciplinaryArray = new JSONArray();
        for (StudentDisciplinary item : items) {
            jsonStudentEvaluationDisciplinaryArray.put(GetStudentDisciplinaryItemJson(item));
        }
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("RequestBaseParam", jsonRequestBaseParam);
            jsonRequest.put("StudentEvaluationDisiplinarySaveListParams", jsonStudentEvaluationDisciplinaryArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }


}
