package schoolserver;

import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The new version's endpoints: the latest version's reply (the "version" entry of the data, which a
 * test may change), its APK and the version page, whose link saves the APK through the page's
 * Device bridge.
 */
public class VersionRoutes {
    /** The bytes served as the APK. */
    public static final byte[] APK = "PK stand-in APK of the latest version".getBytes(StandardCharsets.UTF_8);

    public VersionRoutes(SchoolServer server) {
        server.route("/MobileVersion/Version/GetLatestNewVersionFile", call -> SchoolServer.json(server.data.get("version")));
        server.route("/MobileVersion/Version/Download", call -> new MockResponse()
                .setHeader("Content-Type", "application/vnd.android.package-archive").setBody(new Buffer().write(APK)));
        server.route("/Version/GETLatestVersionFile", call -> new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body dir=\"rtl\"><h1>نسخه " + server.data.getAsJsonObject("version").get("VersionNo").getAsString() + "</h1>"
                        + "<p>" + server.data.getAsJsonObject("version").get("VersionHistory").getAsString() + "</p>"
                        + "<a href=\"#\" onclick=\"Device.DownLoadFile('" + server.url() + "MobileVersion/Version/Download', 'نسخه جدید', '', 'update.apk')\">دریافت</a>"
                        + "</body></html>"));
    }
}
