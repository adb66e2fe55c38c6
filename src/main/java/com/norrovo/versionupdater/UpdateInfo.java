package com.norrovo.versionupdater;

public class UpdateInfo {

    private int   VersionId;
    private String VersionNo;
    private String PublishInfo;
    private String url;
    private String VersionHistory;

    /**
     * Leaves all strings null and VersionId at 0.
     */
    public UpdateInfo() {
    }

    public UpdateInfo(int VersionId, String VersionNo,String PublishInfo, String VersionHistory) {
        this.VersionId = VersionId;
        this.VersionNo = VersionNo;
        this.PublishInfo = PublishInfo;
        // url is always the latest version's address; it is never read from the parsed JSON.
        this.url = latestVersionUrl();
        this.VersionHistory = VersionHistory;
    }

    /**
     * Returns the VersionNo text, not the numeric VersionId.
     */
    public String getVersion() {
        return VersionNo;
    }

    /**
     * The address of the latest version's reply: the "update.url" setting, by default the vendor's.
     */
    static String latestVersionUrl() {
        return System.getProperty("update.url", "https://updates.example/MobileVersion/Version/GetLatestNewVersionFile");
    }

    int getVersionId() {
        return VersionId;
    }

    public String getUrl() {
        return url;
    }

    public String getNotes() {
        return VersionHistory;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "VersionId='" + VersionId + '\'' +
                ",VersionNo='" + VersionNo + '\'' +
                ", url='" + url + '\'' +
                ", VersionHistory='" + VersionHistory + '\'' +
                '}';
    }
}
