/*
 * Opens the local SQLite database "Nabu" through ORMLite, creates one table per entity class and
 * hands out lazily cached DAOs for them. Table mappings are read from the raw ormlite_config
 * resource, so changes to @DatabaseField annotations need that file rewritten. Raising
 * DATABASE_VERSION makes Android call onUpgrade, which reruns onCreate; because tables are only
 * created when missing, an upgrade adds new tables and leaves existing tables and their rows
 * unchanged. The raw-query helpers paste caller-supplied SQL fragments into the statement and
 * return open cursors that the caller must close.
 */
package com.norlevel.app.dbEntity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norlevel.app.Disciplinary.Entity.StudentDisciplinary;
import com.norlevel.app.R;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "Nabu";

    private static final int DATABASE_VERSION = 11;
    private Dao<SystemConfig, Integer> SystemConfigDao;
    private Dao<configuration, Integer> configurationDao;
    private Dao<timetable, Integer> timetableDao;
    private Dao<calender, Integer> calenderDao;
    private Dao<StudentEvaluation, Integer> StudentEvaluationDao;
    private Dao<StudentDisciplinary, Integer> StudentDisciplinaryDao;
    private Dao<vwstudents, Integer> vwstudentsDao;
    private Dao<evaluationtools, Integer> evaluationtoolsDao;
    private Dao<vwevalparameters, Integer> vwevalparametersDao;
    private Dao<Notification, Integer> NotificationDao;

    public DatabaseHelper(Context context) {
        // Passing R.raw.ormlite_config makes ORMLite take the table configs from that resource
        // instead of scanning the annotations at run time.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, SystemConfig.class);
            TableUtils.createTableIfNotExists(connectionSource, configuration.class);
            TableUtils.createTableIfNotExists(connectionSource, timetable.class);
            TableUtils.createTableIfNotExists(connectionSource, vwstudents.class);
            TableUtils.createTableIfNotExists(connectionSource, evaluationtools.class);
            TableUtils.createTableIfNotExists(connectionSource, vwevalparameters.class);
            TableUtils.createTableIfNotExists(connectionSource, StudentEvaluation.class);
            TableUtils.createTableIfNotExists(connectionSource, StudentDisciplinary.class);
            TableUtils.createTableIfNotExists(connectionSource, calender.class);
            TableUtils.createTableIfNotExists(connectionSource, Notification.class);

            // These drops run after the tables exist, and dropIndex ignores the error for an
            // absent index, so onCreate can run again and again, as onUpgrade does.
            dropIndex(database, "IX_timetable_mapId");
            dropIndex(database, "IX_vwevalparameters_mapId");
            dropIndex(database, "IX_vwstudent_mapId");

        } catch (SQLException e) {
            // Creation stops at the first failing table and the error is only logged, so any
            // tables after it stay missing.
            Log.e(DatabaseHelper.class.getName(), "Unable to create databases", e);
        }
    }

    public void dropIndex(SQLiteDatabase db, String IndexName) {
        try {
            db.execSQL("DROP INDEX " + IndexName + ";");
        } catch (Exception ex) {
            // the index may not exist
        }
    }

    /**
     * Adds a column only if the table lacks it. The one-row SELECT is run just to read the column
     * names from the cursor, and those names are present even when the table is empty. The ALTER
     * TABLE parts are joined by single spaces, so Constraint and ColumnDefault may be empty
     * strings: ("timetable", "token", "TEXT", "", "") runs ALTER TABLE timetable ADD COLUMN token
     * TEXT followed by two trailing spaces.
     */
    public void CreateColumn(SQLiteDatabase db, String TableName, String ColumnName, String ColumnType, String Constraint, String ColumnDefault) {
        Cursor cur = db.rawQuery("SELECT * FROM " + TableName + " Limit 1", null);
        if (cur.getColumnIndex(ColumnName) < 0) {
            db.execSQL("ALTER TABLE " + TableName + " ADD COLUMN " + ColumnName + " " + ColumnType + " " + Constraint + " " + ColumnDefault);
        }
        cur.close();

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }

    /**
     * Builds SELECT COUNT(*) qty FROM TableName WHERE Condition, so the count is read from column
     * qty of the single result row; ("timetable", "map_id = 5") counts the rows whose map_id is 5.
     * Condition must not be empty because WHERE is always emitted.
     */
    public Cursor GetRecordCount(String TableName, String Condition) {
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT COUNT(*)  qty   FROM  " + TableName + " WHERE " + Condition;
        return db.rawQuery(Query, new String[]{});
    }

    /**
     * Columns is both selected and grouped by, and GroupColumn is appended right after it with no
     * separator, so it must start with its own comma. Columns "group_id", GroupColumn ", COUNT(*)
     * n" and OrderColumn "n" give SELECT group_id, COUNT(*) n FROM t GROUP BY group_id ORDER BY n,
     * which returns one row per distinct group_id. A null or empty GroupColumn or OrderColumn
     * drops that part.
     */
    public Cursor ReturnsColumnsDistinct(String TableName, String Columns, String GroupColumn, String OrderColumn) {
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT  " + Columns + (TextUtils.isEmpty(GroupColumn) ? "" : GroupColumn) + " FROM  " + TableName + " GROUP BY " + Columns + (TextUtils.isEmpty(OrderColumn) ? "" : " ORDER BY " + OrderColumn);
        return db.rawQuery(Query, new String[]{});
    }

    /**
     * Columns, TableName and Condition are inserted as is. Condition must not be empty because
     * WHERE is always emitted.
     */
    public Cursor ReturnsColumns(String TableName, String Columns, String Condition) {
        SQLiteDatabase db = this.getReadableDatabase();
        final String Query = "SELECT  " + Columns + " FROM  " + TableName + " WHERE " + Condition;
        return db.rawQuery(Query, new String[]{});
    }

    /**
     * Every DAO getter follows one pattern: the first call asks ORMLite for the DAO and stores it
     * in the field, and later calls return the stored instance.
     */
    public Dao<SystemConfig, Integer> getSystemConfigDao() throws SQLException {
        if (SystemConfigDao == null) {
            SystemConfigDao = getDao(SystemConfig.class);
        }
        return SystemConfigDao;
    }

    public Dao<configuration, Integer> getconfigurationDao() throws SQLException {
        if (configurationDao == null) {
            configurationDao = getDao(configuration.class);
        }
        return configurationDao;
    }

    public Dao<timetable, Integer> gettimetableDao() throws SQLException {
        if (timetableDao == null) {
            timetableDao = getDao(timetable.class);
        }
        return timetableDao;
    }

    public Dao<calender, Integer> getcalenderDao() throws SQLException {
        if (calenderDao == null) {
            calenderDao = getDao(calender.class);
        }
        return calenderDao;
    }

    public Dao<StudentEvaluation, Integer> getStudentEvaluationDao() throws SQLException {
        if (StudentEvaluationDao == null) {
            StudentEvaluationDao = getDao(StudentEvaluation.class);
        }
        return StudentEvaluationDao;
    }

    public Dao<StudentDisciplinary, Integer> getStudentDisciplinaryDao() throws SQLException {
        if (StudentDisciplinaryDao == null) {
            StudentDisciplinaryDao = getDao(StudentDisciplinary.class);
        }
        return StudentDisciplinaryDao;
    }

    public Dao<vwstudents, Integer> getvwstudentsDao() throws SQLException {
        if (vwstudentsDao == null) {
            vwstudentsDao = getDao(vwstudents.class);
        }
        return vwstudentsDao;
    }

    public Dao<evaluationtools, Integer> getevaluationtoolsDao() throws SQLException {
        if (evaluationtoolsDao == null) {
            evaluationtoolsDao = getDao(evaluationtools.class);
        }
        return evaluationtoolsDao;
    }

    public Dao<vwevalparameters, Integer> getvwevalparametersDao() throws SQLException {
        if (vwevalparametersDao == null) {
            vwevalparametersDao = getDao(vwevalparameters.class);
        }
        return vwevalparametersDao;
    }

}
