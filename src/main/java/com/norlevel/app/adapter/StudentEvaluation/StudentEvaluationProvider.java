/*
 * Builds the JSON request bodies for uploading student evaluations, either one record with
 * credentials or a list wrapped with a shared credential block. Each builder catches JSONException
 * itself and returns whatever was filled in before the failure.
 */
package com.norlevel.app.adapter.StudentEvaluation;

import com.norlevel.app.dbEntity.StudentEvaluation;
import com.norlevel.app.util.FormatHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentEvaluationProvider
{
    /**
     * Per-record object for the list body, with no token or role. It passes both dates through
     * FormatHelper.toGeorgianNumber, and tableId is sent as "MapId" so the server can echo it
     * back.
     */
    private static JSONObject GetStudentEducationItemJson(StudentEvaluation student)
    {
        JSONObject insertedData = new JSONObject();
        try
        {
                insertedData.put("MapId", student.tableId);
                insertedData.put("EvaluationTools", student.EvaluationTools);
                insertedData.put("BenchmarkId", student.BenchmarkId);
                insertedData.put("TimeTableId", student.TimeTableId);
                insertedData.put("BenchmarkIndexId", student.BenchmarkIndexId);
                insertedData.put("EvalDate", FormatHelper.toGeorgianNumber(student.EvalDate));
                insertedData.put("StudentId", student.StudentId);
                insertedData.put("Rate", student.Rate);
                insertedData.put("Description", student.Description);
                insertedData.put("RegDate", FormatHelper.toGeorgianNumber(student.RegDate));
                insertedData.put("RegPersonId", student.RegPersonId);
                // A QuizId of -1 means no quiz, and the key is left out of the object.
                if (student.QuizId != -1)
                {
                    insertedData.put("QuizId", student.QuizId);
                }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return insertedData;
    }

    /**
     * Single-record body with credentials inline. Unlike the list item builder, it sends EvalDate
     * and RegDate unconverted.
     */
    public static JSONObject GetStudentEducationJson(StudentEvaluation student,String token,String roleType)
    {
        JSONObject insertedData = new JSONObject();
        try
        {
            insertedData.put("Token", token);
            insertedData.put("RoleType", roleType);
            insertedData.put("MapId", student.tableId);
            insertedData.put("EvaluationTools", student.EvaluationTools);
            insertedData.put("BenchmarkId", student.BenchmarkId);
            insertedData.put("TimeTableId", student.TimeTableId);
            insertedData.put("BenchmarkIndexId", student.BenchmarkIndexId);
            insertedData.put("EvalDate", student.EvalDate);
            insertedData.put("StudentId", student.StudentId);
            insertedData.put("Rate", student.Rate);
            insertedData.put("Description", student.Description);
            insertedData.put("RegDate", student.RegDate);
            insertedData.put("RegPersonId", student.RegPersonId);
            if (student.QuizId != -1)
            {
                insertedData.put("QuizId", student.QuizId);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return insertedData;
    }

    /**
     * The result holds "RequestBaseParam" with Token and RoleType, and an array of item objects in
     * the input order. An empty list still gives a body with an empty array.
     */
    public static JSONObject GetStudentEducationListJson(List<StudentEvaluation> students, String token, String roleType)
    {

        JSONObject insertedParamData = new JSONObject();
        try
        {
            insertedParamData.put("Token", token);
            insertedParamData.put("RoleType", roleType);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        JSONArray insertedListParamData = new JSONArray();
        for (StudentEvaluation student : students)
        {
            JSONObject insertedData = GetStudentEducationItemJson(student);
            insertedListParamData.put(insertedData);
        }

        JSONObject insertedData = new JSONObject();
        try
        {
            insertedData.put("RequestBaseParam",insertedParamData);
            insertedData.put("EducationalStatusStudentEvaluationSaveListParams", insertedListParamData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return insertedData;


    }
}
