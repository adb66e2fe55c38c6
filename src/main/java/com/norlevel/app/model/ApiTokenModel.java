package com.norlevel.app.model;

/**
 * One file to upload, with the upload id, the user's token and role.
 */
public class ApiTokenModel {
    public String uniqueid;
    public String filePath;
    public String token;
    public String roletype;
    public String mimeType;
    public int oriention;
}
