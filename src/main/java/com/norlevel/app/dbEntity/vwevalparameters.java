/*
 * ORMLite row for one evaluation parameter. It holds a title, a parent id, a course id, a
 * benchmark type title, educational and good flags, and the token and roletype columns.
 */
package com.norlevel.app.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.norlevel.app.baseclasses.IEntity;

public class vwevalparameters implements IEntity {
    private static final long serialVersionUID = -222864131214757024L;
    /**
     * This is generated on create; the constructor leaves it at 0.
     */
    @DatabaseField(generatedId = true, columnName = "table_id")
    public int tableId;
    /**
     * The index is not unique, so several parameter rows may share a map_id.
     */
    @DatabaseField(index = true, columnName = "map_id")
    public int mapId;
    @DatabaseField(columnName = "vwevalparameters_title")
    public String Title;
    /**
     * This is a plain int with no foreign-key constraint, so nothing checks that the parent row
     * exists.
     */
    @DatabaseField(columnName = "vwevalparameters_parent_id")
    public int ParentId;
    @DatabaseField(columnName = "vwevalparameters_iseducational")
    public boolean IsEducational;
    @DatabaseField(columnName = "vwevalparameters_evalbenchmarktype_title")
    public String EvalBenchmarkTypeTitle;
    @DatabaseField(columnName = "vwevalparameters_course_id")
    public int CourseId;
    @DatabaseField(columnName = "vwevalparameters_isgood")
    public boolean IsGood;
    @DatabaseField(columnName = "token")
    public String Token;
    @DatabaseField(columnName = "roletype")
    public String RoleType;

    public vwevalparameters() {
    }

    public vwevalparameters(int mapId, String Title, int ParentId, boolean IsEducational, String EvalBenchmarkTypeTitle, int CourseId, boolean IsGood, String Token, String RoleType) {
        this.mapId = mapId;
        this.Title = Title;
        this.ParentId = ParentId;
        this.IsEducational = IsEducational;
        this.EvalBenchmarkTypeTitle = EvalBenchmarkTypeTitle;
        this.CourseId = CourseId;
        this.IsGood = IsGood;
        this.Token = Token;
        this.RoleType = RoleType;
    }
}
