/*
 * ORMLite row for one timetable entry. It holds a class session, course class, course and
 * education base, each as an id with its title, plus a teacher id, a weekday id and the token and
 * roletype columns. Rows are matched by map_id, which is indexed but not unique, so one map_id may
 * have several rows. The constructor sets every column except the generated tableId.
 */
package com.norlevel.app.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.norlevel.app.baseclasses.IEntity;

public class timetable implements IEntity {
    private static final long serialVersionUID = -222864131214757024L;
    /**
     * The constructor leaves this at 0, and ORMLite fills it with the generated key when the row
     * is created.
     */
    @DatabaseField(generatedId = true, columnName = "table_id")
    public int tableId;
    /**
     * This index has no explicit name and is not unique, so duplicate map_id values are accepted.
     */
    @DatabaseField(index = true, columnName = "map_id")
    public int mapId;
    @DatabaseField(columnName = "timetable_classsession_id")
    public int ClassSessionId;
    @DatabaseField(columnName = "timetable_classsession_name")
    public String ClassSessionName;
    @DatabaseField(columnName = "timetable_courceclass_id")
    public int CourseClassId;
    @DatabaseField(columnName = "timetable_courceclass_title")
    public String CourseClassTitle;
    @DatabaseField(columnName = "timetable_cource_id")
    public int CourseId;
    @DatabaseField(columnName = "timetable_cource_title")
    public String CourseTitle;
    @DatabaseField(columnName = "timetable_educationbase_id")
    public int EducationBaseId;
    @DatabaseField(columnName = "timetable_educationbase_title")
    public String EducationBaseTitle;
    @DatabaseField(columnName = "timetable_teacher_id")
    public int TeacherId;
    @DatabaseField(columnName = "timetable_dayofweek_id")
    public int DayOfWeekId;
    @DatabaseField(columnName = "token")
    public String Token;
    @DatabaseField(columnName = "roletype")
    public String RoleType;

    public timetable() {
    }

    public timetable(int mapId, int ClassSessionId, String ClassSessionName, int CourseClassId, String CourseClassTitle, int CourseId, String CourseTitle, int EducationBaseId, String EducationBaseTitle, int TeacherId, int DayOfWeekId, String Token, String RoleType) {
        this.mapId = mapId;
        this.ClassSessionId = ClassSessionId;
        this.ClassSessionName = ClassSessionName;
        this.CourseClassId = CourseClassId;
        this.CourseClassTitle = CourseClassTitle;
        this.CourseId = CourseId;
        this.CourseTitle = CourseTitle;
        this.EducationBaseId = EducationBaseId;
        this.EducationBaseTitle = EducationBaseTitle;
        this.TeacherId = TeacherId;
        this.DayOfWeekId = DayOfWeekId;
        this.Token = Token;
        this.RoleType = RoleType;
    }
}
