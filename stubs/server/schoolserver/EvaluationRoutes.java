/*
 * The stand-in school server's educational evaluation endpoints. The entry screen POSTs JSON
 * {Token, RoleType} to api/VwTimeTables, GetEvaluationTools, GetCalender, GetvwEvalParameters and
 * GetvwStudents and gets the rows of school.json that belong to that user and role/year, and to
 * api/GetVwCHECKSUM_AGGS for a checksum of three of those lists;
 * api/StudentEvaluationListSave takes a batch of evaluations, keeps it, and answers per row.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.zip.CRC32;

import okhttp3.mockwebserver.MockResponse;

public class EvaluationRoutes {

    /** The rows of each batch the app saved, in order of arrival. */
    public final List<JsonArray> batches = new CopyOnWriteArrayList<>();

    private final SchoolServer server;

    public EvaluationRoutes(SchoolServer server) {
        this.server = server;
        server.route("/api/VwTimeTables", call -> list(call, "timetables", "ID"));
        server.route("/api/GetvwStudents", call -> list(call, "students", "CourseClassId"));
        server.route("/api/GetvwEvalParameters", call -> list(call, "evalParameters", "CourseId"));
        server.route("/api/GetEvaluationTools", call -> list(call, "evaluationTools", null));
        server.route("/api/GetCalender", call -> list(call, "calender", null));
        server.route("/api/StudentEvaluationListSave", this::save);
        server.route("/api/GetVwCHECKSUM_AGGS", this::checksums);
    }

    /**
     * The user's timetable rows of the role's year (role 3, the teacher, only); a list keyed by
     * field gives the rows whose field matches one of those timetable rows or is null (the
     * behaviour benchmarks belong to no course), an unkeyed list all rows.
     */
    private MockResponse list(SchoolServer.Call call, String name, String field) {
        JsonObject params = call.json();
        JsonObject user = server.user(params.get("Token").getAsString());
        if (user == null)
            return SchoolServer.refused();
        return SchoolServer.json(rows(user, params.get("RoleType").getAsString(), name, field));
    }

    private JsonArray rows(JsonObject user, String roleType, String name, String field) {
        JsonArray rows = new JsonArray();
        Set<String> keys = field == null ? null : timetableValues(user, roleType, field);
        for (JsonElement row : server.data.getAsJsonArray(name)) {
            if (keys == null || row.getAsJsonObject().get(field).isJsonNull() || keys.contains(row.getAsJsonObject().get(field).getAsString()))
                rows.add(row);
        }
        return rows;
    }

    /**
     * One row {Calender, EvalBenchmark, EvaluationTools}: the CRC32 of the JSON of each list as
     * this route set serves it to the user and role, so only a change of that list changes it.
     */
    private MockResponse checksums(SchoolServer.Call call) {
        JsonObject params = call.json();
        JsonObject user = server.user(params.get("Token").getAsString());
        if (user == null)
            return SchoolServer.refused();
        String roleType = params.get("RoleType").getAsString();
        JsonObject row = new JsonObject();
        row.addProperty("Calender", checksum(rows(user, roleType, "calender", null)));
        row.addProperty("EvalBenchmark", checksum(rows(user, roleType, "evalParameters", "CourseId")));
        row.addProperty("EvaluationTools", checksum(rows(user, roleType, "evaluationTools", null)));
        JsonArray reply = new JsonArray();
        reply.add(row);
        return SchoolServer.json(reply);
    }

    private static int checksum(JsonArray rows) {
        CRC32 crc = new CRC32();
        crc.update(rows.toString().getBytes(StandardCharsets.UTF_8));
        return (int) crc.getValue();
    }

    Set<String> timetableValues(JsonObject user, String roleType, String field) {
        String[] role = roleType.split("_");
        Set<String> values = new HashSet<>();
        if (Integer.parseInt(role[0]) != 3)
            return values;
        for (JsonElement element : server.data.getAsJsonArray("timetables")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("TeacherId").getAsString().equals(user.get("personId").getAsString())
                    && row.get("EducationYearId").getAsInt() == Integer.parseInt(role[1]))
                values.add(row.get(field).getAsString());
        }
        return values;
    }

    /**
     * {RequestBaseParam: {Token, RoleType}, EducationalStatusStudentEvaluationSaveListParams: [rows
     * with MapId]}: rows of a student of the user's classes and a known benchmark are taken ("ok"),
     * the others are answered with a message, as {"Items": [{Message, MapIds}]}.
     */
    private MockResponse save(SchoolServer.Call call) {
        return save(call, "EducationalStatusStudentEvaluationSaveListParams", benchmark -> true, batches, "دانش آموز یا سنجه نامعتبر است");
    }

    /**
     * Keeps the batch of rows under listKey and takes the rows of a student of the user's classes
     * and a benchmark that the filter accepts.
     */
    MockResponse save(SchoolServer.Call call, String listKey, Predicate<JsonObject> benchmarkFilter, List<JsonArray> kept, String refusal) {
        JsonObject body = call.json();
        JsonObject base = body.getAsJsonObject("RequestBaseParam");
        JsonObject user = server.user(base.get("Token").getAsString());
        if (user == null)
            return SchoolServer.refused();
        Set<String> classes = timetableValues(user, base.get("RoleType").getAsString(), "CourseClassId");
        Set<String> students = new HashSet<>();
        for (JsonElement student : server.data.getAsJsonArray("students"))
            if (classes.contains(student.getAsJsonObject().get("CourseClassId").getAsString()))
                students.add(student.getAsJsonObject().get("ID").getAsString());
        Set<String> benchmarks = new HashSet<>();
        for (JsonElement benchmark : server.data.getAsJsonArray("evalParameters"))
            if (benchmarkFilter.test(benchmark.getAsJsonObject()))
                benchmarks.add(benchmark.getAsJsonObject().get("ID").getAsString());

        JsonArray rows = body.getAsJsonArray(listKey);
        kept.add(rows);
        JsonArray taken = new JsonArray();
        JsonArray refused = new JsonArray();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            boolean ok = students.contains(row.get("StudentId").getAsString()) && benchmarks.contains(row.get("BenchmarkId").getAsString());
            (ok ? taken : refused).add(row.get("MapId"));
        }
        JsonArray items = new JsonArray();
        items.add(item("ok", taken));
        if (refused.size() > 0)
            items.add(item(refusal, refused));
        JsonObject reply = new JsonObject();
        reply.add("Items", items);
        return SchoolServer.json(reply);
    }

    private static JsonObject item(String message, JsonArray mapIds) {
        JsonObject item = new JsonObject();
        item.addProperty("Message", message);
        item.add("MapIds", mapIds);
        return item;
    }
}
