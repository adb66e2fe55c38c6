package schoolserver;

import com.google.gson.JsonObject;


/**
 * The JSON API that util.APIRequest calls under its base address ({this server}/test): test/items
 * answers a GET with the "apiItems" array of the data and any other method with 405
 * {"error": ...}.
 */
public class ApiRoutes {

    public ApiRoutes(SchoolServer server) {
        server.route("/test/items", call -> {
            if ("GET".equals(call.request.getMethod()))
                return SchoolServer.json(server.data.get("apiItems"));
            JsonObject error = new JsonObject();
            error.addProperty("error", "Method not allowed");
            return SchoolServer.json(error).setResponseCode(405);
        });
    }
}
