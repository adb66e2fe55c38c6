/*
 * Key/value setting row. The unique index on config_key allows one row per key, so inserting a key
 * that already exists fails and that row must be updated instead.
 */
package com.norlevel.app.dbEntity;

import com.j256.ormlite.field.DatabaseField;

public class configuration {
    private static final long serialVersionUID = -222864131214757024L;
    @DatabaseField(generatedId = true, columnName = "config_id")
    public int configId;
    @DatabaseField(uniqueIndexName = "IX_config_key", index = true, columnName = "config_key")
    public String key;
    @DatabaseField(columnName = "config_value")
    public String value;

    public configuration() {
    }

    public configuration(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
