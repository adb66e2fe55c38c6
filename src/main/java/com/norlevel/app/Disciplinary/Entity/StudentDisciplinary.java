/*
 * Maps one student disciplinary record to an ORMLite table row, with each annotated field as a
 * column. tableId is a key the database generates, while mapId is indexed because the service
 * finds and upserts records by it.
 */
package com.norlevel.app.Disciplinary.Entity;

import com.j256.ormlite.field.DatabaseField;
import com.norlevel.app.baseclasses.IEntity;

public class StudentDisciplinary implements IEntity  {

    /**
     * Filled in by the database on create. The service deletes single rows and updates upload_time
     * and api_message by this column.
     */
    @DatabaseField(generatedId = true, columnName = "table_id")
    public int tableId;

    /**
     * The column the service matches on to fetch a record or decide between create and update.
     * When several rows share a value, the first one returned is used.
     */
    @DatabaseField(columnName = "map_id", index = true, indexName = "IX_studentdisciplinary_mapId")
    public int mapId;

    @DatabaseField(columnName = "group_id")
    public String GroupId;

    @DatabaseField(columnName = "group_title")
    public String GroupTitle;

    @DatabaseField(columnName = "benchmark_Id")
    public int BenchmarkId;

    @DatabaseField(columnName = "iteminfo")
    public String ItemInfo;

    @DatabaseField(columnName = "evaluation_date")
    public String EvalDate;

    @DatabaseField(columnName = "student_id")
    public int StudentId;

    @DatabaseField(columnName = "description")
    public String Description;

    @DatabaseField(columnName = "register_date")
    public String RegDate;

    @DatabaseField(columnName = "register_person_id")
    public int RegPersonId;

    @DatabaseField(columnName = "roletype")
    public String RoleType;

    @DatabaseField(columnName = "token")
    public String Token;

    /**
     * Written only through the service's SetUploadState.
     */
    @DatabaseField(columnName = "upload_time")
    public String UploadTime;

    /**
     * Written through SetApiMessage. The adapter shows it under the record when it is not empty.
     */
    @DatabaseField(columnName = "api_message")
    public String Api_Message;

    private static final long serialVersionUID = -222864131214757024L;

    public StudentDisciplinary() {

    }

    /**
     * Leaves GroupId, GroupTitle, ItemInfo, RoleType, Token, UploadTime and Api_Message null.
     * tableId stays 0 until the row is created.
     */
    public StudentDisciplinary(int mapId, int benchmarkId, String evalDate, int studentId, String description, String regDate, int regPersonId) {
        super();
        this.mapId = mapId;
        this.BenchmarkId = benchmarkId;
        this.EvalDate = evalDate;
        this.StudentId = studentId;
        this.Description = description;
        this.RegDate = regDate;
        this.RegPersonId = regPersonId;
    }

}
