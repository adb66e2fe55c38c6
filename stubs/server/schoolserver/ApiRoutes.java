package schoolserver;

import com.google.gson.JsonObject;


/**
 * The JSON API that util.APIRequest calls under its base address ({this server}/test): test/items
 * answers a GET with the "apiItems" array of the data, a POST by adding the posted object to that
 * array and answering it the same way, and any other method with 405 {"error": ...}.
 */
public class ApiRoutes {

    public ApiRoutes(SchoolServer server) {
        server.route("/test/items", call -> {
            if ("POST".equals(call.request.getMethod()))
                server.data.getAsJsonArray("apiItems").add(call.json());
            if ("GET".equals(call.request.getMethod()) || "POST".equals(call.request.getMethod()))
                return SchoolServer.json(server.data.get("apiItems"));
            JsonObject error = new JsonObject();
            error.addProperty("error", "Method not allowed");
            return SchoolServer.json(error).setResponseCode(405);
        });
    }
}
