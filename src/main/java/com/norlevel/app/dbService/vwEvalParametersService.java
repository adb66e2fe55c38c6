/*
 * Reads and writes rows of the vwevalparameters table through an ORMLite DAO taken from a
 * DatabaseHelper that is fetched once and cached. Public methods mostly wrap private workers
 * ending in FromDb or OnDb: they catch the exception, print its stack trace, and return null, an
 * empty list or nothing. saveBulkData and ClearAllvwevalparameters instead let SQLException reach
 * the caller. Single saves upsert by the map_id column, and the JSON overload first builds an
 * entity from a server object. Deletion by id matches the tableId column.
 */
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
import com.norlevel.app.dbEntity.vwevalparameters;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps the Context it was built with. Every method asks the cached helper for the
 * DAO again rather than storing it in a field.
 */
public class vwEvalParametersService {
    private DatabaseHelper databaseHelper = null;
    private Context _context;

    public vwEvalParametersService(Context context) {
        this._context = context;
    }

    /**
     * The helper comes from OpenHelperManager on first use and is kept afterwards, so all later
     * DAO calls in this instance share it.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {

            databaseHelper = OpenHelperManager.getHelper(_context,
                    DatabaseHelper.class);

        }

        return databaseHelper;

    }

    public List<vwevalparameters> returnLimitedList(int pageNumber, int pageSize){
        List<vwevalparameters> evalParameters = new ArrayList<vwevalparameters>();
        // pageNumber counts from 1. For example, page 3 with pageSize 20 gives offset (3 - 1) * 20
        // = 40, so rows 41 to 60 come back.
        int offset = (pageNumber - 1 ) * pageSize;

        try{
            Dao<vwevalparameters, Integer> dao = getHelper().getvwevalparametersDao();
            QueryBuilder<vwevalparameters,Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.offset(offset).limit(pageSize);
            PreparedQuery<vwevalparameters> preparedQuery = queryBuilder.prepare();
            evalParameters = dao.query(preparedQuery);
        } catch(SQLException e) {
            // On failure the empty list created above is returned, never null.
            e.printStackTrace();
        }

        return evalParameters;
    }

    /**
     * Runs an unfiltered query and returns the Android cursor that backs the ORMLite iterator, so
     * rows are read straight from SQLite. It returns null when the helper gives no DAO.
     */
    private Cursor GetvwevalparametersCursorFromDb() throws SQLException {
        final Dao<vwevalparameters, Integer> dao = getHelper()
                .getvwevalparametersDao();
        QueryBuilder<vwevalparameters, Integer> builder = null;

        Cursor cursor = null;

        if (dao != null) {

            builder = dao.queryBuilder();
            // get the raw results so we can use them with the cursor adapter
            PreparedQuery<vwevalparameters> preparedQuery = builder
                    .prepare();
            CloseableIterator<vwevalparameters> iterator = dao.iterator(preparedQuery);
            AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
            cursor = results.getRawCursor();
        }

        return cursor;
    }

    /**
     * Returns every row, or null when no DAO is available.
     */
    private List<vwevalparameters> GetAllvwevalparametersFromDb() throws SQLException {
        final Dao<vwevalparameters, Integer> dao = getHelper()
                .getvwevalparametersDao();
        QueryBuilder<vwevalparameters, Integer> builder = null;
        List<vwevalparameters> evalParameters = null;
        if (dao != null) {
            builder = dao.queryBuilder();
            PreparedQuery<vwevalparameters> preparedQuery = builder
                    .prepare();
            evalParameters = dao.query(preparedQuery);
        }
        return evalParameters;
    }

    /**
     * Each row is created on its own. A row whose create throws SQLException, such as a duplicate
     * key, is skipped and the loop goes on with the next one; the first error is then thrown to the
     * caller.
     */
    private void doInsert(List<vwevalparameters> objectList, Dao<vwevalparameters, Integer> dao) throws SQLException {
        SQLException failure = null;
        for (vwevalparameters obj: objectList) {

            try{

                dao.create(obj);

            }catch (SQLException sqle){
                if (failure == null)
                    failure = sqle;
            }
        }
        if (failure != null)
            throw failure;
    }

    /**
     * All creates share one thread connection and one savepoint. The finally block commits that
     * savepoint and ends the connection whether or not doInsert threw. So rows stored before or
     * after a failing row are kept, while the first SQLException still propagates.
     */
    public void saveBulkData(List<vwevalparameters> objectList) throws SQLException {
        final Dao<vwevalparameters, Integer> dao = getHelper()
                .getvwevalparametersDao();

        DatabaseConnection dbConn = dao.startThreadConnection();
        Savepoint savePoint = null;
        try {
            savePoint = dbConn.setSavePoint(null);
            doInsert(objectList, dao);

        } finally {
            dbConn.commit(savePoint);
            dao.endThreadConnection(dbConn);
        }

    }

    /**
     * Returns the first row whose map_id equals mapId, or null. The isEmpty check keeps get(0)
     * from throwing when nothing matches.
     */
    private vwevalparameters GetvwevalparametersFromDb(int mapId) throws SQLException {
        final Dao<vwevalparameters, Integer> dao = getHelper()
                .getvwevalparametersDao();
        QueryBuilder<vwevalparameters, Integer> builder = null;
        vwevalparameters evalParameter = null;
        if (dao != null) {

            builder = dao.queryBuilder();
            builder.where().eq("map_id", mapId);
            PreparedQuery<vwevalparameters> preparedQuery = builder
                    .prepare();
            if (!dao.query(preparedQuery).isEmpty())
                evalParameter = dao.query(preparedQuery).get(0);

        }
        return evalParameter;
    }

    /**
     * The first create that throws ends the loop and the exception leaves the method. Later rows
     * are not created, and earlier ones remain because no savepoint is used. Each index is printed
     * to standard output as it is stored.
     */
    private void BulkInsertOnDb(List<vwevalparameters> vwEvalParametersList) throws SQLException {
        final Dao<vwevalparameters, Integer> dao = getHelper()
                .getvwevalparametersDao();

        if (dao != null) {

            for(int i = 0; i < vwEvalParametersList.size(); i++){
                dao.create(vwEvalParametersList.get(i));
                System.out.println(i);
            }

        }

    }

    private void SavevwevalparametersOnDb(vwevalparameters evalParameter)
            throws SQLException {
        final Dao<vwevalparameters, Integer> dao = getHelper()
                .getvwevalparametersDao();
        QueryBuilder<vwevalparameters, Integer> builder = null;
        vwevalparameters item = null;

        // Upsert keyed on map_id. With no stored row, the given entity is created. Otherwise the
        // fields listed below are copied onto the stored row, which keeps its own identity, and
        // that row is updated.
        if (dao != null) {

            builder = dao.queryBuilder();
            builder.where().eq("map_id", evalParameter.mapId);
            PreparedQuery<vwevalparameters> preparedQuery = builder
                    .prepare();

            if (!dao.query(preparedQuery).isEmpty())
                item = dao.query(preparedQuery).get(0);

            if (item == null)
                dao.create(evalParameter);
            else {

                item.mapId = evalParameter.mapId;
                item.Title = evalParameter.Title;
                item.ParentId = evalParameter.ParentId;
                item.IsEducational = evalParameter.IsEducational;
                item.EvalBenchmarkTypeTitle = evalParameter.EvalBenchmarkTypeTitle;
                item.CourseId = evalParameter.CourseId;
                item.IsGood = evalParameter.IsGood;

                dao.update(item);
            }
        }

    }

    public android.database.Cursor GetvwevalparametersCursor() {

        android.database.Cursor cursor = null;
        try {
            cursor = GetvwevalparametersCursorFromDb();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return cursor;

    }

    /**
     * Yields null rather than an empty list when the query fails, so callers must check for null.
     */
    public List<vwevalparameters> GetAllvwevalparameters() {
        List<vwevalparameters> evalParameters = null;

        try {
            evalParameters = GetAllvwevalparametersFromDb();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return evalParameters;
    }

    public vwevalparameters Getvwevalparameters(int mapId) {

        vwevalparameters evalParameter = null;

        try {

            evalParameter = GetvwevalparametersFromDb(mapId);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return evalParameter;
    }

    /**
     * Errors are printed and swallowed, so the caller cannot tell how many rows were stored.
     */
    public void BulkInsert(List<vwevalparameters> vwEvalParametersList){
        try {

            BulkInsertOnDb(vwEvalParametersList);

        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    public void Savevwevalparameters(vwevalparameters evalParameter) {

        try {
            SavevwevalparametersOnDb(evalParameter);

        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    /**
     * Every field is read as a string and then converted. Boolean.valueOf gives true only for
     * "true" in any case, so "True" becomes true while "1" becomes false. A non-numeric ID,
     * ParentId or CourseId throws NumberFormatException, which neither catch handles, so it
     * reaches the caller. A missing key raises JSONException, which is printed, and nothing is
     * saved.
     */
    public void Savevwevalparameters(JSONObject json, String token, String roleType) {

        try {

            vwevalparameters c = new vwevalparameters(Integer.valueOf(json.getString("ID")),
                    json.getString("Title"),
                    Integer.valueOf(json.getString("ParentId")),
                    Boolean.valueOf(json.getString("IsEducational")),
                    json.getString("EvalBenchmarkTypeTitle"),
                    Integer.valueOf(json.getString("CourseId")),
                    Boolean.valueOf(json.getString("IsGood")),
                    token, roleType);

            SavevwevalparametersOnDb(c);

        } catch (JSONException e) {

            e.printStackTrace();

        }catch(SQLException s){
            s.printStackTrace();
        }
    }

    /**
     * Deletes every row with no filter, and passes SQLException to the caller.
     */
    public void ClearAllvwevalparameters() throws SQLException {

        final Dao<vwevalparameters, Integer> dao = getHelper()
                .getvwevalparametersDao();
        DeleteBuilder<vwevalparameters, Integer> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.delete();

    }

    public void Deletevwevalparameters(int id) {
        try {

            Delete(id);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void Delete(int id) throws SQLException {

        final Dao<vwevalparameters, Integer> dao = getHelper()
                .getvwevalparametersDao();
        DeleteBuilder<vwevalparameters, Integer> builder = dao.deleteBuilder();
        // Matches on the tableId column, a different key from the map_id used by the lookups and
        // the upsert.
        builder.where().eq("tableId", id);
        builder.delete();

    }
}
