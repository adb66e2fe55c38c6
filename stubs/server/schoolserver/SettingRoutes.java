package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * User settings, the server list and the login help pages: the password change (the new password
 * is the one signing in needs), the removal of a push token, servers.json ([{value, name}], one
 * entry pointing at this server) and MobileVersion/Help/{Demo, Parent, Employee, Teacher}, which
 * need no token.
 */
public class SettingRoutes {

    public SettingRoutes(SchoolServer server) {
        server.route("/MobileVersion/Setting/ChangePassword", call -> {
            Map<String, String> form = call.form();
            JsonObject user = server.user(form.get("token"));
            if (user == null || !user.get("password").getAsString().equals(form.get("OldPassword")))
                return SchoolServer.text("false");
            user.addProperty("password", form.get("NewPassword"));
            return SchoolServer.text("true");
        });
        server.route("/MobileVersion/Account/RemoveApnToken", call -> {
            Map<String, String> form = call.form();
            String tokenId = form.get("TokenId");
            return SchoolServer.text(String.valueOf(tokenId != null && server.pushTokens.remove(tokenId, form.get("ApnTokenId"))));
        });
        server.route("/servers.json", call -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("value", server.url());
            entry.addProperty("name", "سرور مدرسه");
            JsonArray list = new JsonArray();
            list.add(entry);
            return SchoolServer.json(list);
        });
        for (String page : new String[]{"Demo", "Parent", "Employee", "Teacher"})
            server.route("/MobileVersion/Help/" + page, call -> new MockResponse()
                    .setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<html><body><h1>Help " + page + "</h1></body></html>"));
    }
}
