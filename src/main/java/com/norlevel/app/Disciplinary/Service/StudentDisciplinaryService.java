/*
 * Reads and writes StudentDisciplinary rows through an ORMLite DAO taken from DatabaseHelper,
 * which getHelper obtains from OpenHelperManager on first use and keeps. The public getters wrap
 * private FromDb methods; they print any exception and return null instead of throwing. The save,
 * bulk, clear and update methods let SQLException reach the caller. Single records are matched by
 * map_id for lookup and upsert, and by the generated table_id for delete and for the upload-time
 * and server-message updates.
 */
package com.norlevel.app.Disciplinary.Service;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.norlevel.app.Disciplinary.Entity.StudentDisciplinary;
import com.norlevel.app.dbEntity.DatabaseHelper;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public class StudentDisciplinaryService {

    private Context _context;
    /**
     * Fetched lazily by getHelper and reused for the life of this service object.
     */
    private DatabaseHelper databaseHelper = null;


    public StudentDisciplinaryService(Context context) {
        super();
        _context = context;
    }

    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(_context, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    public List<StudentDisciplinary> returnLimitedList(int offSet, int limit) {

        List<StudentDisciplinary> result = new ArrayList<StudentDisciplinary>();
        // offSet is a 1-based page number, turned into a row offset
        offSet = (offSet - 1) * limit;

        Dao<StudentDisciplinary, Integer> dao;
        try {
            dao = getHelper().getStudentDisciplinaryDao();

            QueryBuilder<StudentDisciplinary, Integer> queryBuilder = dao.queryBuilder();
            // With limit 20, page 3 arrives as offSet 3, becomes row offset 40 and returns rows 41
            // to 60. On SQLException the empty list made above is returned.
            queryBuilder.offset(offSet).limit(limit);
            PreparedQuery<StudentDisciplinary> preparedQuery = queryBuilder.prepare();
            result = dao.query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the raw Android cursor behind an iterator over every row, or null when the DAO is
     * null. The iterator is not kept, so the cursor is the only handle to the results.
     */
    private Cursor GetStudentDisciplinaryCursorFromDb() throws SQLException {

        Dao<StudentDisciplinary, Integer> dao = getHelper().getStudentDisciplinaryDao();

        Cursor rawCursor = null;

        if (dao != null) {
            QueryBuilder<StudentDisciplinary, Integer> queryBuilder = dao.queryBuilder();
            CloseableIterator<StudentDisciplinary> iterator = dao.iterator(queryBuilder.prepare());
            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            rawCursor = results.getRawCursor();
        }

        return rawCursor;
    }
    /**
     * Returns null when the DAO is null, and an empty list when the group has no rows.
     */
    private List<StudentDisciplinary> GetGroupStudentDisciplinaryFromDb(String groupId) throws SQLException {

        Dao<StudentDisciplinary, Integer> dao = getHelper().getStudentDisciplinaryDao();

        List<StudentDisciplinary> result = null;

        if (dao != null) {
            QueryBuilder<StudentDisciplinary, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("group_id", groupId);

            PreparedQuery<StudentDisciplinary> preparedQuery = queryBuilder.prepare();

            result = dao.query(preparedQuery);

        }
        return result;
    }


    private List<StudentDisciplinary> GetAllStudentDisciplinaryFromDb() throws SQLException {

        Dao<StudentDisciplinary, Integer> dao = getHelper().getStudentDisciplinaryDao();
        List<StudentDisciplinary> result = null;

        if (dao != null) {
            QueryBuilder<StudentDisciplinary, Integer> queryBuilder = dao.queryBuilder();
            PreparedQuery<StudentDisciplinary> preparedQuery = queryBuilder.prepare();
            result = dao.query(preparedQuery);

        }
        return result;
    }

    /**
     * Runs the same map_id query twice, once to test for a match and once to take the first row.
     * Null means no row has that mapId.
     */
    private StudentDisciplinary GetStudentDisciplinaryFromDb(int mapId) throws SQLException {

        Dao<StudentDisciplinary, Integer> dao = getHelper().getStudentDisciplinaryDao();
        StudentDisciplinary result = null;

        if (dao != null) {
            QueryBuilder<StudentDisciplinary, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("map_id", mapId);

            PreparedQuery<StudentDisciplinary> preparedQuery = queryBuilder.prepare();
            if (!dao.query(preparedQuery).isEmpty()) {
                result = dao.query(preparedQuery).get(0);
            }

        }
        return result;
    }

    /**
     * Upserts by mapId: a new row is created when none matches, otherwise the first match is
     * overwritten and updated. Only the seven fields the constructor sets are copied, so GroupId,
     * ItemInfo, UploadTime, Api_Message and the other columns keep their stored values on update.
     */
    private void SaveStudentDisciplinaryOnDb(StudentDisciplinary value) throws SQLException {

        Dao<StudentDisciplinary, Integer> dao = getHelper().getStudentDisciplinaryDao();
        StudentDisciplinary result = null;
        if (dao != null) {
            QueryBuilder<StudentDisciplinary, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("map_id", value.mapId);
            PreparedQuery<StudentDisciplinary> preparedQuery = queryBuilder.prepare();

            if (!dao.query(preparedQuery).isEmpty()) {
                result = dao.query(preparedQuery).get(0);
            }

            if (result == null) {
                dao.create(value);
            } else {
                result.mapId = value.mapId;
                result.BenchmarkId = value.BenchmarkId;
                result.EvalDate = value.EvalDate;
                result.StudentId = value.StudentId;
                result.Description = value.Description;
                result.RegDate = value.RegDate;
                result.RegPersonId = value.RegPersonId;
                dao.update(result);
            }

        }
    }

    /**
     * Each failed row is logged and skipped, so one bad record does not stop the rest of the
     * batch; the first error is then thrown to the caller.
     */
    private void doInsert(List<StudentDisciplinary> values, Dao<StudentDisciplinary, Integer> dao) throws SQLException {
        SQLException failure = null;
        for (StudentDisciplinary value : values) {
            try {
                dao.create(value);
            } catch (SQLException e) {
                e.printStackTrace();
                if (failure == null)
                    failure = e;
            }
        }
        if (failure != null)
            throw failure;
    }

    /**
     * Inserts all rows on one thread connection under a savepoint. The commit sits in finally, so
     * rows inserted before an error stay committed even when doInsert then rethrows its first
     * failure.
     */
    public void saveBulkData(final List<StudentDisciplinary> values) throws SQLException {


        final Dao<StudentDisciplinary, Integer> dao = getHelper().getStudentDisciplinaryDao();

        final DatabaseConnection conn = dao.startThreadConnection();
        Savepoint savepoint = null;
        try {
            savepoint = conn.setSavePoint(null);
            doInsert(values, dao);
        } finally {
            // commit at the end
            conn.commit(savepoint);

            // Releases the thread connection after the commit, whether or not any insert failed.
            dao.endThreadConnection(conn);
        }
    }

    /**
     * Null when the query fails or the DAO is null, so callers must check before using the list.
     */
    public List<StudentDisciplinary> GetAllStudentDisciplinary() {

        List<StudentDisciplinary> result = null;

        try {
            result = GetAllStudentDisciplinaryFromDb();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public List<StudentDisciplinary> GetGroupStudentDisciplinary(String groupId) {

        List<StudentDisciplinary> result = null;

        try {
            result = GetGroupStudentDisciplinaryFromDb(groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    public StudentDisciplinary GetStudentDisciplinary(int mapId) {

        StudentDisciplinary result = null;

        try {
            result = GetStudentDisciplinaryFromDb(mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Logs and rethrows, so unlike the getters a failed save reaches the caller.
     */
    public void SaveStudentDisciplinary(StudentDisciplinary value) throws SQLException {
        try {
            SaveStudentDisciplinaryOnDb(value);
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Deletes every row in the table, across all groups.
     */
    public void ClearAllStudentDisciplinary() throws SQLException{
        Dao<StudentDisciplinary, Integer> dao = getHelper().getStudentDisciplinaryDao();
        DeleteBuilder<StudentDisciplinary, Integer> builder=dao.deleteBuilder();
        builder.delete();

    }

    /**
     * A failure is only printed, so the caller cannot tell whether the row went. An unknown
     * tableId deletes nothing.
     */
    public void DeleteStudentDisciplinary(int tableId) {

        try {
            Delete(tableId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void Delete(int tableId) throws SQLException {
        Dao<StudentDisciplinary, Integer> dao = getHelper().getStudentDisciplinaryDao();
        DeleteBuilder<StudentDisciplinary, Integer> builder=dao.deleteBuilder();
        builder.where().eq("table_id",tableId);
        builder.delete();
    }

    /**
     * Writes only upload_time on the row with this table_id. Other columns are left alone, and an
     * unknown id changes nothing.
     */
    public void SetUploadState(int table_id, String upload_time) throws SQLException {
        Dao<StudentDisciplinary, Integer> dao = getHelper().getStudentDisciplinaryDao();

        UpdateBuilder<StudentDisciplinary, Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.where().eq("table_id",table_id);
        updateBuilder.updateColumnValue("upload_time", upload_time);
        updateBuilder.update();
    }

    /**
     * The same single-column update for api_message, the text the adapter shows under a record.
     */
    public void SetApiMessage(int table_id, String api_message) throws SQLException {
        Dao<StudentDisciplinary, Integer> dao = getHelper().getStudentDisciplinaryDao();

        UpdateBuilder<StudentDisciplinary, Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.where().eq("table_id",table_id);
        updateBuilder.updateColumnValue("api_message", api_message);
        updateBuilder.update();
    }

}
