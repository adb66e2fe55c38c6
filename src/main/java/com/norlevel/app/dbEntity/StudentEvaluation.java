/*
 * ORMLite row for one student evaluation in the StudentEvaluation table. It holds integer
 * references to the student, benchmark, benchmark index, timetable entry, quiz and registering
 * person, a rate and a free-text description, with the evaluation, registration and upload dates
 * kept as strings. The full constructor fills every column except tableId, Api_Message, ItemInfo,
 * Token and RoleType, which keep their defaults until set directly.
 */
package com.norlevel.app.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.norlevel.app.baseclasses.IEntity;

public class StudentEvaluation implements IEntity {
    private static final long serialVersionUID = -222864131214757024L;
    /**
     * ORMLite assigns this on create while it is left at 0.
     */
    @DatabaseField(generatedId = true, columnName = "table_id")
    public int tableId;
    /**
     * This named index is not unique, so several evaluations may share one mapId.
     */
    @DatabaseField(columnName = "map_id", index = true, indexName = "IX_studentevaluation_mapId")
    public int mapId;
    @DatabaseField(columnName = "group_id")
    public String GroupId;
    @DatabaseField(columnName = "group_title")
    public String GroupTitle;
    @DatabaseField(columnName = "evaluation_tools")
    public String EvaluationTools;
    @DatabaseField(columnName = "benchmark_Id")
    public int BenchmarkId;
    @DatabaseField(columnName = "timetable_id")
    public int TimeTableId;
    @DatabaseField(columnName = "benchmark_Index_id")
    public int BenchmarkIndexId;
    /**
     * The dates are stored as text, so ordering or comparing them in SQL depends on the string
     * format the callers use.
     */
    @DatabaseField(columnName = "evaluation_date")
    public String EvalDate;
    @DatabaseField(columnName = "student_id")
    public int StudentId;
    /**
     * No range is enforced on Rate here.
     */
    @DatabaseField(columnName = "rate")
    public int Rate;
    @DatabaseField(columnName = "description")
    public String Description;
    @DatabaseField(columnName = "register_date")
    public String RegDate;
    @DatabaseField(columnName = "register_person_id")
    public int RegPersonId;
    @DatabaseField(columnName = "quiz_id")
    public int QuizId;
    @DatabaseField(columnName = "api_message")
    public String Api_Message;
    @DatabaseField(columnName = "upload_time")
    public String UploadTime;
    @DatabaseField(columnName = "iteminfo")
    public String ItemInfo;
    @DatabaseField(columnName = "token")
    public String Token;
    @DatabaseField(columnName = "roletype")
    public String RoleType;

    public StudentEvaluation() {
    }

    public StudentEvaluation(int mapId, String GroupId, String GroupTitle, String EvaluationTools, int BenchmarkId, int TimeTableId, int BenchmarkIndexId, String EvalDate, int StudentId, int Rate, String Description, String RegDate, int RegPersonId, int QuizId, String UploadTime) {
        this.mapId = mapId;
        this.GroupId = GroupId;
        this.GroupTitle = GroupTitle;
        this.EvaluationTools = EvaluationTools;
        this.BenchmarkId = BenchmarkId;
        this.TimeTableId = TimeTableId;
        this.BenchmarkIndexId = BenchmarkIndexId;
        this.EvalDate = EvalDate;
        this.StudentId = StudentId;
        this.Rate = Rate;
        this.Description = Description;
        this.RegDate = RegDate;
        this.RegPersonId = RegPersonId;
        this.QuizId = QuizId;
        this.UploadTime = UploadTime;
    }

}
