/*
 * Name/value setting row mapped by ORMLite. ConfigName has no unique index, so the table can hold
 * several rows with the same name.
 */
package com.norlevel.app.dbEntity;

import com.j256.ormlite.field.DatabaseField;

public class SystemConfig {
    private static final long serialVersionUID = -222864131214757024L;
    @DatabaseField(generatedId = true, columnName = "_id")
    public int Id;
    @DatabaseField(columnName = "ConfigName")
    public String ConfigName;
    @DatabaseField(columnName = "Value")
    public String Value;

    public SystemConfig() {
    }

    public SystemConfig(String ConfigName, String Value) {
        this.ConfigName = ConfigName;
        this.Value = Value;
    }

}
