package com.norlevel.app.dbService;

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
import com.norlevel.app.dbEntity.DatabaseHelper;
import com.norlevel.app.dbEntity.StudentEvaluation;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public class StudentEvaluationService {

    private DatabaseHelper databaseHelper = null;

    /**
     * If the query fails, the empty list created below is returned, never null.
     */
    public List<StudentEvaluation> returnLimitedList(int from, int pageSize) {

        List<StudentEvaluation> result = new ArrayList<StudentEvaluation>();

        // from is a 1-based page number. With from=2 and pageSize=10 the offset is 10, returning
        // rows 11 to 20.
        int position = (from - 1) * pageSize;

        try {
            Dao<StudentEvaluation, Integer> Dao = getHelper().getStudentEvaluationDao();
            QueryBuilder<StudentEvaluation, Integer> queryBuilder = Dao
                    .queryBuilder();
            queryBuilder.offset(position).limit(pageSize);
            result = Dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    private Context _context;

    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(_context,
                    DatabaseHelper.class);
        }
        return databaseHelper;
    }

    public StudentEvaluationService(Context _context) {
        this._context = _context;
    }

    /**
     * The cursor is the raw Android cursor under the ORMLite iterator over all rows.
     */
    private Cursor GetStudentEvaluationCursorFromDb() throws SQLException {

        Dao<StudentEvaluation, Integer> Dao = getHelper().getStudentEvaluationDao();
        Cursor cursor = null;
        if (Dao != null) {
            QueryBuilder<StudentEvaluation, Integer> queryBuilder = Dao.queryBuilder();

            CloseableIterator<StudentEvaluation> iterator = Dao.iterator(queryBuilder.prepare());

            AndroidDatabaseResults ar = (AndroidDatabaseResults) iterator
                    .getRawResults();
            cursor = ar.getRawCursor();
        }

        return cursor;
    }

    /**
     * Returns the rows with the given group_id, or an empty list when nothing matches.
     */
    private List<StudentEvaluation> GetGroupStudentEvaluationFromDb(String groupId) throws SQLException {
        Dao<StudentEvaluation, Integer> Dao = getHelper().getStudentEvaluationDao();

        List<StudentEvaluation> list = null;
        if (Dao != null) {
            QueryBuilder<StudentEvaluation, Integer> queryBuilder = Dao.queryBuilder();
            queryBuilder.where().eq("group_id", groupId);

            PreparedQuery<StudentEvaluation> preparedQuery = queryBuilder.prepare();

            list = Dao.query(preparedQuery);
        }

        return list;
    }

    private List<StudentEvaluation> GetAllStudentEvaluationFromDb() throws SQLException {
        Dao<StudentEvaluation, Integer> Dao = getHelper().getStudentEvaluationDao();

        List<StudentEvaluation> Datas = null;
        if (Dao != null) {
            QueryBuilder<StudentEvaluation, Integer> queryBuilder = Dao.queryBuilder();
            Datas = Dao.query(queryBuilder.prepare());
        }

        return Datas;
    }

    /**
     * Returns the first row with this map_id, or null when none exists.
     */
    private StudentEvaluation GetStudentEvaluationFromDb(int mapId) throws SQLException {
        Dao<StudentEvaluation, Integer> Dao = getHelper().getStudentEvaluationDao();
        List<StudentEvaluation> list = null;

        if (Dao != null) {
            QueryBuilder<StudentEvaluation, Integer> queryBuilder = Dao.queryBuilder();
            queryBuilder.where().eq("map_id", mapId);

            PreparedQuery<StudentEvaluation> preparedQuery = queryBuilder.prepare();

            if (!Dao.query(preparedQuery).isEmpty()) {
                list = Dao.query(preparedQuery);
                return list.get(0);
            }
        }

        return null;
    }

    /**
     * Insert-or-update keyed on map_id. An existing row gets the fields copied below and is
     * updated under its own primary key, while columns not copied keep their stored values. With
     * no match, Data is inserted as a new row.
     */
    private void SaveStudentEvaluationOnDb(StudentEvaluation Data) throws SQLException {
        Dao<StudentEvaluation, Integer> Dao = getHelper().getStudentEvaluationDao();
        if (Dao != null) {
            StudentEvaluation storedEvaluation = null;

            QueryBuilder<StudentEvaluation, Integer> queryBuilder = Dao.queryBuilder();
            queryBuilder.where().eq("map_id", Data.mapId);

            PreparedQuery<StudentEvaluation> preparedQuery = queryBuilder.prepare();

            // The query runs twice, once to test and once to fetch. With several rows for one
            // map_id, only the first one returned is updated.
            if (!Dao.query(preparedQuery).isEmpty()) {
                List<StudentEvaluation> resultList = Dao.query(preparedQuery);
                storedEvaluation = resultList.get(0);
            }
            if (storedEvaluation != null) {

                storedEvaluation.mapId =  Data.mapId;

                storedEvaluation.EvaluationTools  =  Data.EvaluationTools ;
                storedEvaluation.BenchmarkId  =  Data.BenchmarkId ;
                storedEvaluation.TimeTableId  =  Data.TimeTableId ;
                storedEvaluation.BenchmarkIndexId  =  Data.BenchmarkIndexId ;
                storedEvaluation.EvalDate  =  Data.EvalDate ;
                storedEvaluation.StudentId  =  Data.StudentId ;
                storedEvaluation.Rate  =  Data.Rate ;
                storedEvaluation.Description  =  Data.Description ;
                storedEvaluation.RegDate  =  Data.RegDate ;
                storedEvaluation.RegPersonId  =  Data.RegPersonId ;
                storedEvaluation.QuizId  =  Data.QuizId ;

                Dao.update(storedEvaluation);
            } else {
                Dao.create(Data);
            }
        }
    }

    /**
     * A failing row is printed and skipped, and the rest of the list is still inserted; the first
     * error is then thrown to the caller.
     */
    private void doInsert(List<StudentEvaluation> datas, Dao<StudentEvaluation, Integer> dao) throws SQLException {
        SQLException failure = null;
        for (StudentEvaluation data : datas) {
            try {
                dao.create(data);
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
     * All inserts share one commit. Because the commit is in finally, rows created before an
     * exception are kept.
     */
    public void saveBulkData(List<StudentEvaluation> evaluations) throws SQLException {
        Dao<StudentEvaluation, Integer> dao = getHelper().getStudentEvaluationDao();
        DatabaseConnection conn = dao.startThreadConnection();
        Savepoint savePoint = null;
        try {
            savePoint = conn.setSavePoint(null);
            doInsert(evaluations, dao);
        } finally {
            conn.commit(savePoint);
            dao.endThreadConnection(conn);
        }
    }

    public Cursor GetStudentEvaluationCursor() {
        try {
            return GetStudentEvaluationCursorFromDb();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<StudentEvaluation> GetAllStudentEvaluation() {
        try
        {
            return GetAllStudentEvaluationFromDb();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null here means the query failed. A group with no match gives an empty list instead.
     */
    public List<StudentEvaluation> GetGroupStudentEvaluation(String groupId) {
        try
        {
            return GetGroupStudentEvaluationFromDb(groupId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null means either no row exists for mapId or the query failed, and callers cannot tell
     * which.
     */
    public com.norlevel.app.dbEntity.StudentEvaluation GetStudentEvaluation(int mapId) {
        try {
            return GetStudentEvaluationFromDb(mapId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void SaveStudentEvaluation(com.norlevel.app.dbEntity.StudentEvaluation Data) throws SQLException {
        try {
            SaveStudentEvaluationOnDb(Data);
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * There is no where clause, so every StudentEvaluation row is deleted.
     */
    public void ClearAllStudentEvaluation() throws SQLException {
        Dao<com.norlevel.app.dbEntity.StudentEvaluation, Integer> Dao = getHelper().getStudentEvaluationDao();
        DeleteBuilder<com.norlevel.app.dbEntity.StudentEvaluation, Integer> deleteBuilder = Dao.deleteBuilder();
        deleteBuilder.delete();
    }

    public void DeleteStudentEvaluation(int tableId) {
        try {
            Delete(tableId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void Delete(int tableId) throws SQLException {
        Dao<com.norlevel.app.dbEntity.StudentEvaluation, Integer> Dao = getHelper().getStudentEvaluationDao();
        DeleteBuilder<StudentEvaluation, Integer> deleteBuilder = Dao.deleteBuilder();
        deleteBuilder.where().eq("table_id", tableId);
        deleteBuilder.delete();
    }

    /**
     * Updates only the row whose table_id matches, so an unknown id changes nothing.
     */
    public void SetUploadState(int tableId, String uploadTime) throws SQLException {
        Dao<StudentEvaluation, Integer> Dao = getHelper().getStudentEvaluationDao();
        UpdateBuilder<StudentEvaluation, Integer> updateBuilder = Dao.updateBuilder();
        updateBuilder.where().eq("table_id", tableId);
        updateBuilder.updateColumnValue("upload_time", uploadTime);
        updateBuilder.update();
    }

    /**
     * Stores Message in api_message for the matching table_id and leaves other rows untouched.
     */
    public void SetApiMessage(int tableId, String Message) throws SQLException {
        Dao<StudentEvaluation, Integer> Dao = getHelper().getStudentEvaluationDao();
        UpdateBuilder<StudentEvaluation, Integer> updateBuilder = Dao.updateBuilder();
        updateBuilder.where().eq("table_id", tableId);
        updateBuilder.updateColumnValue("api_message",Message);
        updateBuilder.update();
    }

}
