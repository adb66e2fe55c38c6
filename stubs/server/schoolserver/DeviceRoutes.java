package schoolserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the web pages' Device bridge sends: the push token of a signed-in user
 * (MobileVersion/Account/SetApnTokenNew, kept in SchoolServer.pushTokens) and the app's error
 * reports (MobileVersion/SaveErrorsOfMobile/SaveError, kept in errorReports).
 */
public class DeviceRoutes {
    /** Each report as sent: token, roletype and errordes. */
    public final List<Map<String, String>> errorReports = new CopyOnWriteArrayList<>();

    public DeviceRoutes(SchoolServer server) {
        // Form TokenId and ApnTokenId; "1" when the user token is known, "0" otherwise.
        server.route("/MobileVersion/Account/SetApnTokenNew", call -> {
            Map<String, String> form = call.form();
            String apnToken = form.get("ApnTokenId");
            if (server.user(form.get("TokenId")) == null || apnToken == null || apnToken.isEmpty())
                return SchoolServer.text("0");
            server.pushTokens.put(form.get("TokenId"), apnToken);
            return SchoolServer.text("1");
        });
        // Multipart token, roletype and errordes; every report is kept, also one of a refused token.
        server.route("/MobileVersion/SaveErrorsOfMobile/SaveError", call -> {
            Map<String, String> report = new HashMap<>();
            for (Map.Entry<String, SchoolServer.Part> part : call.parts().entrySet())
                report.put(part.getKey(), part.getValue().text());
            errorReports.add(report);
            return SchoolServer.text("1");
        });
    }
}
