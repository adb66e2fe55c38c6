package schoolserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The files that web pages upload: MobileVersion/Message/SendMessageUploadFile/upload
 * (multipart file, uniqueid, token, roletype, Orientation). A signed-in token's file is kept in
 * uploads and answered with {"message": its number, "fileurl": its address}; others are refused.
 */
public class UploadRoutes {
    /** One uploaded file with the fields that came with it. */
    public static class Upload {
        public String uniqueId, token, roleType, orientation, fileName;
        public byte[] bytes;
    }

    public final List<Upload> uploads = new CopyOnWriteArrayList<>();

    public UploadRoutes(SchoolServer server) {
        server.route("/MobileVersion/Message/SendMessageUploadFile/upload", call -> {
            Map<String, SchoolServer.Part> parts = call.parts();
            Upload upload = new Upload();
            upload.token = parts.containsKey("token") ? parts.get("token").text() : null;
            if (server.user(upload.token) == null || !parts.containsKey("file"))
                return SchoolServer.refused();
            upload.uniqueId = parts.containsKey("uniqueid") ? parts.get("uniqueid").text() : null;
            upload.roleType = parts.containsKey("roletype") ? parts.get("roletype").text() : null;
            upload.orientation = parts.containsKey("Orientation") ? parts.get("Orientation").text() : null;
            upload.fileName = parts.get("file").fileName;
            upload.bytes = parts.get("file").bytes;
            uploads.add(upload);
            JsonObject reply = new JsonObject();
            reply.addProperty("message", uploads.size());
            reply.addProperty("fileurl", "/Uploads/" + upload.uniqueId + "/" + upload.fileName);
            return SchoolServer.json(reply);
        });
    }
}
