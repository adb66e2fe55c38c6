/*
 * ORMLite row for a student entry. It holds the school student, course class and education base
 * ids, the education base title, the first, last and father names, two unique-id strings, and the
 * token and roletype columns. map_id is indexed but not unique. The constructor sets every column
 * except tableId, which ORMLite generates on create.
 */
package com.norlevel.app.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.norlevel.app.baseclasses.IEntity;

public class vwstudents implements IEntity {
    private static final long serialVersionUID = -222864131214757024L;
    @DatabaseField(generatedId = true, columnName = "table_id")
    public int tableId;
    @DatabaseField(index = true, columnName = "map_id")
    public int mapId;
    @DatabaseField(columnName = "vwstudent_schoolstudent_id")
    public int SchoolStudentId;
    /**
     * CourseClassId has no index, so queries that filter on it scan the whole table.
     */
    @DatabaseField(columnName = "vwstudent_courseclass_id")
    public int CourseClassId;
    @DatabaseField(columnName = "vwstudent_educationbase_id")
    public int EducationBaseId;
    @DatabaseField(columnName = "vwstudent_educationbase_title")
    public String EducationBaseTitle;
    @DatabaseField(columnName = "vwstudent_firstname")
    public String FirstName;
    @DatabaseField(columnName = "vwstudent_lastname")
    public String LastName;
    @DatabaseField(columnName = "vwstudent_fathername")
    public String FatherName;
    /**
     * Two separate unique-id strings are kept. Neither has a unique index, so the table accepts
     * duplicates of either.
     */
    @DatabaseField(columnName = "vwstudent_uniqueid")
    public String UniqueId;
    @DatabaseField(columnName = "vwstudent_schoolstudents_uniqueid")
    public String SchoolStudentsUniqueId;
    @DatabaseField(columnName = "token")
    public String Token;
    @DatabaseField(columnName = "roletype")
    public String RoleType;

    public vwstudents() {
    }

    public vwstudents(int mapId, int SchoolStudentId, int CourseClassId, int EducationBaseId, String EducationBaseTitle, String FirstName, String LastName, String FatherName, String UniqueId, String SchoolStudentsUniqueId, String Token, String RoleType) {
        this.mapId = mapId;
        this.SchoolStudentId = SchoolStudentId;
        this.CourseClassId = CourseClassId;
        this.EducationBaseId = EducationBaseId;
        this.EducationBaseTitle = EducationBaseTitle;
        this.FirstName = FirstName;
        this.LastName = LastName;
        this.FatherName = FatherName;
        this.UniqueId = UniqueId;
        this.SchoolStudentsUniqueId = SchoolStudentsUniqueId;
        this.Token = Token;
        this.RoleType = RoleType;
    }
}
