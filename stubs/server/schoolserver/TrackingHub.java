/*
 * Stand-in for the school server's location hub ({host}MobileVersion/TrackingHub): ASP.NET Core
 * SignalR's negotiate and its JSON hub protocol over a WebSocket, on the same server. It keeps each
 * location sent to SendLocation(token, latitude, longitude) by a signed-in user and refuses others.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

public class TrackingHub extends WebSocketListener {
    private static final String PATH = "/MobileVersion/TrackingHub";
    private static final String RS = "\u001e";

    /** One location a user sent. */
    public static class Location {
        public final String token;
        public final double latitude;
        public final double longitude;

        Location(String token, double latitude, double longitude) {
            this.token = token;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** The locations received, in order. */
    public final List<Location> locations = new CopyOnWriteArrayList<>();
    private final SchoolServer server;

    public TrackingHub(SchoolServer server) {
        this.server = server;
        server.route(PATH + "/negotiate", call -> SchoolServer.json(negotiate()));
        server.route(PATH, call -> new MockResponse().withWebSocketUpgrade(this));
    }

    private static JsonObject negotiate() {
        JsonObject transport = new JsonObject();
        transport.addProperty("transport", "WebSockets");
        JsonArray formats = new JsonArray();
        formats.add("Text");
        transport.add("transferFormats", formats);
        JsonArray transports = new JsonArray();
        transports.add(transport);
        JsonObject reply = new JsonObject();
        reply.addProperty("negotiateVersion", 1);
        reply.addProperty("connectionId", UUID.randomUUID().toString());
        reply.addProperty("connectionToken", UUID.randomUUID().toString());
        reply.add("availableTransports", transports);
        return reply;
    }

    /** Each frame holds messages ended by the record separator; the first is the handshake. */
    @Override
    public void onMessage(WebSocket socket, String text) {
        for (String record : text.split(RS)) {
            JsonObject message = JsonParser.parseString(record).getAsJsonObject();
            if (message.has("protocol")) {
                socket.send("{}" + RS);
            } else if (message.get("type").getAsInt() == 6) {
                socket.send("{\"type\":6}" + RS);
            } else if (message.get("type").getAsInt() == 1) {
                invocation(socket, message);
            }
        }
    }

    private void invocation(WebSocket socket, JsonObject message) {
        JsonArray arguments = message.getAsJsonArray("arguments");
        String error = null;
        if (server.user(arguments.get(0).getAsString()) == null)
            error = "Unauthorized";
        else
            locations.add(new Location(arguments.get(0).getAsString(), arguments.get(1).getAsDouble(), arguments.get(2).getAsDouble()));
        if (message.has("invocationId")) {
            JsonObject completion = new JsonObject();
            completion.addProperty("type", 3);
            completion.addProperty("invocationId", message.get("invocationId").getAsString());
            if (error != null)
                completion.addProperty("error", error);
            socket.send(completion + RS);
        }
    }

    @Override
    public void onClosing(WebSocket socket, int code, String reason) {
        socket.close(1000, null);
    }
}
