/*
 * The stand-in school server's disciplinary endpoint. The disciplinary entry screen fetches the
 * same lists as the evaluation screen (EvaluationRoutes); api/StudentEvaluationDisiplinaryListSave
 * takes a batch of behaviour records, keeps it, and answers per row.
 */
package schoolserver;

import com.google.gson.JsonArray;

import java.util.List;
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
        return server.evaluations.save(call, "StudentEvaluationDisiplinarySaveListParams",
                benchmark -> !benchmark.get("IsEducational").getAsBoolean(), batches, "دانش آموز یا مورد رفتاری نامعتبر است");
    }
}
