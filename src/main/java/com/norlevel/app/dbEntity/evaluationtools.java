/*
 * ORMLite row that pairs a map_id with a title and a unique-id string.
 */
package com.norlevel.app.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.norlevel.app.baseclasses.IEntity;

public class evaluationtools implements IEntity {
    private static final long serialVersionUID = -222864131214757024L;
    /**
     * This is generated on create; the constructor leaves it at 0.
     */
    @DatabaseField(generatedId = true, columnName = "table_id")
    public int tableId;
    /**
     * Because the index is unique, map_id identifies at most one row, and inserting a duplicate
     * throws SQLException.
     */
    @DatabaseField(uniqueIndexName = "IX_evaluationtools_mapId", index = true, columnName = "map_id")
    public int mapId;
    @DatabaseField(columnName = "evaluationtools_title")
    public String Title;
    @DatabaseField(columnName = "evaluationtools_uniqueid")
    public String UniqueId;


    public evaluationtools() {
    }

    public evaluationtools(int mapId, String Title, String UniqueId) {
        this.mapId = mapId;
        this.Title = Title;
        this.UniqueId = UniqueId;
    }
}
