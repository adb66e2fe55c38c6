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
import com.j256.ormlite.support.DatabaseConnection;
import com.norlevel.app.dbEntity.DatabaseHelper;
import com.norlevel.app.dbEntity.evaluationtools;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationToolsService  {

    private DatabaseHelper databaseHelper = null;

    /**
     * If the query fails, the empty list created below is returned, never null.
     */
    public List<evaluationtools> returnLimitedList(int from, int pageSize) {

        List<evaluationtools> result = new ArrayList<evaluationtools>();

        // from is a 1-based page number. With from=3 and pageSize=20 the offset is 40, returning
        // rows 41 to 60. With from=1 the page starts at row 1.
        int position = (from - 1) * pageSize;

        try {
            Dao<evaluationtools, Integer> Dao = getHelper().getevaluationtoolsDao();
            QueryBuilder<evaluationtools, Integer> queryBuilder = Dao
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

    public EvaluationToolsService(Context _context) {
        this._context = _context;
    }

    /**
     * The cursor is the raw Android cursor under the ORMLite iterator over all rows.
     */
    private Cursor GetevaluationtoolsCursorFromDb() throws SQLException {

        Dao<com.norlevel.app.dbEntity.evaluationtools, Integer> Dao = getHelper().getevaluationtoolsDao();
        Cursor cursor = null;
        if (Dao != null) {
            QueryBuilder<com.norlevel.app.dbEntity.evaluationtools, Integer> queryBuilder = Dao.queryBuilder();

            CloseableIterator<com.norlevel.app.dbEntity.evaluationtools> iterator = Dao.iterator(queryBuilder.prepare());

            AndroidDatabaseResults ar = (AndroidDatabaseResults) iterator
                    .getRawResults();
            cursor = ar.getRawCursor();
        }

        return cursor;
    }

    private List<com.norlevel.app.dbEntity.evaluationtools> GetAllevaluationtoolsFromDb() throws SQLException {
        Dao<com.norlevel.app.dbEntity.evaluationtools, Integer> Dao = getHelper().getevaluationtoolsDao();

        List<com.norlevel.app.dbEntity.evaluationtools> Datas = null;
        if (Dao != null) {
            QueryBuilder<com.norlevel.app.dbEntity.evaluationtools, Integer> queryBuilder = Dao.queryBuilder();
            Datas = Dao.query(queryBuilder.prepare());
        }

        return Datas;
    }

    /**
     * Returns the first row with the given map_id, or null when there is none.
     */
    private com.norlevel.app.dbEntity.evaluationtools GetevaluationtoolsFromDb(int mapId) throws SQLException {
        Dao<com.norlevel.app.dbEntity.evaluationtools, Integer> Dao = getHelper().getevaluationtoolsDao();
        List<com.norlevel.app.dbEntity.evaluationtools> list = null;

        if (Dao != null) {
            QueryBuilder<com.norlevel.app.dbEntity.evaluationtools, Integer> queryBuilder = Dao.queryBuilder();
            queryBuilder.where().eq("map_id", mapId);

            PreparedQuery<com.norlevel.app.dbEntity.evaluationtools> preparedQuery = queryBuilder.prepare();

            if (!Dao.query(preparedQuery).isEmpty()) {
                list = Dao.query(preparedQuery);
                return list.get(0);
            }
        }

        return null;
    }

    /**
     * Insert-or-update keyed on map_id. When a row with Data.mapId exists, its Title and UniqueId
     * are overwritten and that stored row is updated under its own primary key. Otherwise Data is
     * inserted as a new row.
     */
    private void SaveevaluationtoolsOnDb(com.norlevel.app.dbEntity.evaluationtools Data) throws SQLException {
        Dao<com.norlevel.app.dbEntity.evaluationtools, Integer> Dao = getHelper().getevaluationtoolsDao();
        if (Dao != null) {
            com.norlevel.app.dbEntity.evaluationtools tempevaluationtools = null;

            QueryBuilder<com.norlevel.app.dbEntity.evaluationtools, Integer> queryBuilder = Dao.queryBuilder();
            queryBuilder.where().eq("map_id", Data.mapId);

            PreparedQuery<com.norlevel.app.dbEntity.evaluationtools> preparedQuery = queryBuilder.prepare();

            // The query runs twice, once to test for a match and once to fetch it. If several rows
            // share a map_id, only the first one returned is touched.
            if (!Dao.query(preparedQuery).isEmpty()) {
                List<com.norlevel.app.dbEntity.evaluationtools> resultList = Dao.query(preparedQuery);
                tempevaluationtools = resultList.get(0);
            }
            if (tempevaluationtools != null) {
                tempevaluationtools.mapId = Data.mapId;
                tempevaluationtools.Title = Data.Title;
                tempevaluationtools.UniqueId = Data.UniqueId;

                Dao.update(tempevaluationtools);
            } else {
                Dao.create(Data);
            }
        }
    }

    /**
     * A row whose create throws is skipped and the loop continues; the first error is then thrown
     * to the caller.
     */
    private void doInsert(List<evaluationtools> datas, Dao<evaluationtools, Integer> dao) throws SQLException {
        SQLException failure = null;
        for (evaluationtools data : datas) {
            try {
                dao.create(data);
            } catch (SQLException e) {
                if (failure == null)
                    failure = e;
            }
        }
        if (failure != null)
            throw failure;
    }

    /**
     * All inserts share one commit. Because the commit is in finally, rows created before any
     * exception are kept.
     */
    public void saveBulkData(List<evaluationtools> Datas) throws SQLException {
        Dao<evaluationtools, Integer> dao = getHelper().getevaluationtoolsDao();
        DatabaseConnection conn = dao.startThreadConnection();
        Savepoint savePoint = null;
        try {
            savePoint = conn.setSavePoint(null);
            doInsert(Datas, dao);
        } finally {
            conn.commit(savePoint);
            dao.endThreadConnection(conn);
        }
    }

    public Cursor GetevaluationtoolsCursor() {
        try {
            return GetevaluationtoolsCursorFromDb();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<com.norlevel.app.dbEntity.evaluationtools> GetAllevaluationtools() {
        try
        {
            return GetAllevaluationtoolsFromDb();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null means either no row exists for mapId or the query failed, and callers cannot tell
     * which.
     */
    public com.norlevel.app.dbEntity.evaluationtools Getevaluationtools(int mapId) {
        try {
            return GetevaluationtoolsFromDb(mapId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void SaveEvaluationtools(com.norlevel.app.dbEntity.evaluationtools Data) {
        try {
            SaveevaluationtoolsOnDb(Data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * ID arrives as a string and is parsed to an int. A missing key raises JSONException, which is
     * printed, and nothing is saved. A non-numeric ID throws NumberFormatException, which is not
     * caught here.
     */
    public void SaveEvaluationtools(JSONObject evaluationtoolsJsonObj) {
        try {
            int mapId = Integer.valueOf(evaluationtoolsJsonObj.getString("ID"));
            String Title = evaluationtoolsJsonObj.getString("Title");
            String UniqueId = evaluationtoolsJsonObj.getString("UniqueId");
            com.norlevel.app.dbEntity.evaluationtools data = new com.norlevel.app.dbEntity.evaluationtools(mapId, Title, UniqueId);
            SaveevaluationtoolsOnDb(data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no where clause, so every evaluationtools row is deleted.
     */
    public void ClearAllEvaluationtools() throws SQLException {
        Dao<com.norlevel.app.dbEntity.evaluationtools, Integer> Dao = getHelper().getevaluationtoolsDao();
        DeleteBuilder<com.norlevel.app.dbEntity.evaluationtools, Integer> deleteBuilder = Dao.deleteBuilder();
        deleteBuilder.delete();
    }

    public void Deleteevaluationtools(int tableId) {
        try {
            Delete(tableId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void Delete(int tableId) throws SQLException {
        Dao<com.norlevel.app.dbEntity.evaluationtools, Integer> Dao = getHelper().getevaluationtoolsDao();
        DeleteBuilder<com.norlevel.app.dbEntity.evaluationtools, Integer> deleteBuilder = Dao.deleteBuilder();
        deleteBuilder.where().eq("tableId", tableId);
        deleteBuilder.delete();
    }
}
