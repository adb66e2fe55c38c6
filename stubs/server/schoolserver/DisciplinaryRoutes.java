/*
 * The stand-in school server's disciplinary endpoint. The disciplinary entry screen fetches the
 * same lists as the evaluation screen (EvaluationRoutes); api/StudentEvaluationDisiplinaryListSave
 * takes a batch of behaviour records, keeps it, and answers per row.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;

public class DisciplinaryRoutes {

    /** The rows of each batch the app sent, in order of arrival. */
    public final List<JsonArray> batches = new CopyOnWriteArrayList<>();

    private final SchoolServer server;

    public DisciplinaryRoutes(SchoolServer server) {
        this.server = server;
        server.route("/api/StudentEvaluationDisiplinaryListSave", this::save);
    }

    /**
     * {RequestBaseParam: {Token, RoleType}, StudentEvaluationDisiplinarySaveListParams: [rows with
     * MapId]}: rows of a student of the user's classes and a behaviour benchmark are taken ("ok"),
     * the others are answered with a message, as {"Items": [{Message, MapIds}]}.
     */
    private MockResponse save(SchoolServer.Call call) {
        JsonObject body = call.json();
        JsonObject base = body.getAsJsonObject("RequestBaseParam");
        JsonObject user = server.user(base.get("Token").getAsString());
        if (user == null)
            return SchoolServer.refused();
        Set<String> classes = server.evaluations.timetableValues(user, base.get("RoleType").getAsString(), "CourseClassId");
        Set<String> students = new HashSet<>();
        for (JsonElement student : server.data.getAsJsonArray("students"))
            if (classes.contains(student.getAsJsonObject().get("CourseClassId").getAsString()))
                students.add(student.getAsJsonObject().get("ID").getAsString());
        Set<String> behaviours = new HashSet<>();
        for (JsonElement benchmark : server.data.getAsJsonArray("evalParameters"))
            if (!benchmark.getAsJsonObject().get("IsEducational").getAsBoolean())
                behaviours.add(benchmark.getAsJsonObject().get("ID").getAsString());

        JsonArray rows = body.getAsJsonArray("StudentEvaluationDisiplinarySaveListParams");
        batches.add(rows);
        JsonArray taken = new JsonArray();
        JsonArray refused = new JsonArray();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            boolean ok = students.contains(row.get("StudentId").getAsString()) && behaviours.contains(row.get("BenchmarkId").getAsString());
            (ok ? taken : refused).add(row.get("MapId"));
        }
        JsonArray items = new JsonArray();
        items.add(EvaluationRoutes.item("ok", taken));
        if (refused.size() > 0)
            items.add(EvaluationRoutes.item("دانش آموز یا مورد رفتاری نامعتبر است", refused));
        JsonObject reply = new JsonObject();
        reply.add("Items", items);
        return SchoolServer.json(reply);
    }
}
