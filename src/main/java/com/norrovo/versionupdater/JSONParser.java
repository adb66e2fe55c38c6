/*
 * Turns an update-check JSON reply into an UpdateInfo, reading the VersionId, VersionNo,
 * PublishInfo and VersionHistory keys.
 */
package com.norrovo.versionupdater;

import org.json.JSONException;
import org.json.JSONObject;

class JSONParser {
    private static final String KEY_LATEST_VERSION = "newVersion";
    private static final String KEY_URL = "apkUrl";
    private static final String KEY_RELEASE_NOTES = "versionNotes";

    /**
     * A missing key makes getString throw, and the method returns null. A VersionId that is not
     * numeric throws NumberFormatException, which is not caught here.
     */
    public static UpdateInfo parse(JSONObject object) {
        String VersionIdValue = null;
        String VersionNoValue = null;
        String PublishInfoValue = null;
        String VersionHistoryValue = null;

        try {
            VersionIdValue = object.getString("VersionId");
            VersionNoValue = object.getString("VersionNo");
            PublishInfoValue = object.getString("PublishInfo");
            VersionHistoryValue = object.getString("VersionHistory");

            return new UpdateInfo(
                    Integer.valueOf(VersionIdValue),VersionNoValue,PublishInfoValue, VersionHistoryValue
            );
        } catch (JSONException e) {
            return null;
        }
    }


}
