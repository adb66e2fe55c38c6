/*
 * Reads and writes timetable rows through an ORMLite DAO from a helper fetched lazily per
 * instance. Rows can be read as pages, as a raw Android cursor, as a recycler-view adapter over
 * such a cursor, filtered by token and role type, or looked up by map_id. A raw grouped SQL query
 * builds the distinct course classes for a token and role. Single saves update the row with the
 * same map_id or create one, while bulk saves try to insert each row on one thread connection. The
 * Get, Save and Delete wrappers print errors instead of throwing them.
 */
package com.norlevel.app.dbService;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.norlevel.app.adapter.OrmTimeTableRecyclerViewAdapter;
import com.norlevel.app.baseclasses.IBaseFragmentInteractionListener;
import com.norlevel.app.dbEntity.CourceClass;
import com.norlevel.app.dbEntity.timetable;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public class timetableService {
    private Context _context;

    public timetableService(Context context) {
        this._context = context;
    }

    private com.norlevel.app.dbEntity.DatabaseHelper databaseHelper = null;

    /**
     * Fetched from OpenHelperManager on first use and cached for this service instance, and every
     * DAO call below goes through it.
     */
    private com.norlevel.app.dbEntity.DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = com.j256.ormlite.android.apptools.OpenHelperManager.getHelper(_context, com.norlevel.app.dbEntity.DatabaseHelper.class);
        }
        return databaseHelper;
    }
    /**
     * offset is a 1-based page number. With offset 3 and limit 20 the query skips (3-1)*20 = 40
     * rows and returns rows 41 to 60. On an SQL error the empty list built here is returned.
     */
    public List<timetable> returnLimitedList(int offset, int limit) {

        List<timetable> data = new ArrayList<>();
        int pageIndex = (offset - 1) * limit;
        try {
            Dao<timetable, Integer> dataDao = getHelper().gettimetableDao();
            QueryBuilder<timetable, Integer> qb = dataDao.queryBuilder();
            // skip the rows of the earlier pages and take one page of rows
            qb.offset(pageIndex).limit(limit);
            // No ordering is set, so rows come in whatever order the database returns them.
            data = dataDao.query(qb.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }
    /**
     * Runs an unfiltered query through an iterator and hands back the Android cursor under its
     * results. The cast to AndroidDatabaseResults throws ClassCastException on any other ORMLite
     * backend.
     */
    private android.database.Cursor GetTimeTableCursorFromDb() throws SQLException {
        Dao<timetable, Integer> typeDao = getHelper().gettimetableDao();
        if (typeDao != null) {
            QueryBuilder<timetable, Integer> qb = typeDao.queryBuilder();
            PreparedQuery<timetable> pq = qb.prepare();
            CloseableIterator<timetable> it = typeDao.iterator(pq);
            com.j256.ormlite.android.AndroidDatabaseResults res = (com.j256.ormlite.android.AndroidDatabaseResults) it.getRawResults();
            return res.getRawCursor();
        } else {
            return null;
        }
    }
    /**
     * Builds the adapter from the same kind of raw cursor as GetTimeTableCursorFromDb, passing the
     * prepared query along with the listener.
     */
    private OrmTimeTableRecyclerViewAdapter GetTimeTableRecyclerViewAdapterFromDb( IBaseFragmentInteractionListener fragmentInteractionListener ) throws SQLException {
        Dao<timetable, Integer> typeDao = getHelper().gettimetableDao();
        if (typeDao != null) {
            QueryBuilder<timetable, Integer> qb = typeDao.queryBuilder();
            PreparedQuery<timetable> pq = qb.prepare();
            CloseableIterator<timetable> it = typeDao.iterator(pq);
            com.j256.ormlite.android.AndroidDatabaseResults res = (com.j256.ormlite.android.AndroidDatabaseResults) it.getRawResults();
            OrmTimeTableRecyclerViewAdapter ormLiteCursorAdapter = new OrmTimeTableRecyclerViewAdapter(res.getRawCursor(), pq, fragmentInteractionListener);
            return ormLiteCursorAdapter;
        } else {
            return null;
        }
    }
    private List<timetable> GetAllTimeTableFromDb(String token,String roleType) throws SQLException {
        Dao<timetable, Integer> typeDao = getHelper().gettimetableDao();
        if (typeDao != null) {
            QueryBuilder<timetable, Integer> qb = typeDao.queryBuilder();
            com.j256.ormlite.stmt.Where<timetable, Integer> where = qb.where();
            where.and(where.eq("token", token), where.eq("roletype", roleType));
            PreparedQuery<timetable> pq = qb.prepare();
            return typeDao.query(pq);
        } else {
            return null;
        }
    }

    /**
     * Looks up by map_id.
     */
    private timetable GetTimeTableFromDb(int mapId) throws SQLException {
        Dao<timetable, Integer> typeDao = getHelper().gettimetableDao();
        if (typeDao != null) {
            QueryBuilder<timetable, Integer> qb = typeDao.queryBuilder();
            qb.where().eq("map_id", mapId);
            PreparedQuery<timetable> pq = qb.prepare();
            // Runs the same prepared query a second time to fetch the first row.
            if (!typeDao.query(pq).isEmpty()) {
                return typeDao.query(pq).get(0);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Upsert keyed on mapId. A stored row with the same map_id has its session, course class,
     * course, education base, teacher and weekday fields overwritten and is updated, keeping its
     * id. Otherwise the passed row is created.
     */
    private void SaveTimeTableOnDb(timetable c) throws SQLException {
        Dao<timetable, Integer> typeDao = getHelper().gettimetableDao();
        if (typeDao != null) {
            timetable oldC = null;
            QueryBuilder<timetable, Integer> qb = typeDao.queryBuilder();
            qb.where().eq("map_id", c.mapId);
            PreparedQuery<timetable> pq = qb.prepare();
            if (!typeDao.query(pq).isEmpty()) {
                oldC = typeDao.query(pq).get(0);
            }
            if (oldC == null) {
                typeDao.create(c);
            } else {
                oldC.ClassSessionId = c.ClassSessionId;
                oldC.ClassSessionName = c.ClassSessionName;
                oldC.CourseClassId = c.CourseClassId;
                oldC.CourseClassTitle = c.CourseClassTitle;
                oldC.CourseId = c.CourseId;
                oldC.CourseTitle = c.CourseTitle;
                oldC.EducationBaseId = c.EducationBaseId;
                oldC.EducationBaseTitle = c.EducationBaseTitle;
                oldC.TeacherId = c.TeacherId;
                oldC.DayOfWeekId = c.DayOfWeekId;
                typeDao.update(oldC);
            }
        }
    }
    /**
     * A row that fails to insert is skipped, and the loop carries on; the first error is then
     * thrown to the caller.
     */
    private void doInsert(List<timetable> list, Dao<timetable, Integer> dao) throws SQLException {
        SQLException failure = null;
        for (timetable row : list) {
            try {
                dao.create(row);
            } catch (SQLException e) {
                if (failure == null)
                    failure = e;
            }
        }
        if (failure != null)
            throw failure;
    }
    public void saveBulkData(List<timetable> list) throws SQLException {
        Dao<timetable, Integer> dao = getHelper().gettimetableDao();
        DatabaseConnection conn = null;
        Savepoint savePoint = null;
        // All inserts share one thread connection, with an unnamed savepoint set first.
        conn = dao.startThreadConnection();
        try {
            savePoint = conn.setSavePoint(null);
            doInsert(list, dao);
        } finally {
            // Committing in finally keeps the rows inserted before a failure, even when doInsert
            // then throws its first error.
            conn.commit(savePoint);
            dao.endThreadConnection(conn);
        }
    }
    public android.database.Cursor GetTimeTableCursor() {
        android.database.Cursor result = null;
        try {
            // Null when the DAO is missing or the query throws. Otherwise the caller receives an
            // open cursor over all timetable rows.
            result = GetTimeTableCursorFromDb();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
    /**
     * Builds raw SQL by plain concatenation, so every argument must already be valid SQL with
     * values escaped. columnToCount follows columnNames directly, so it needs its own leading
     * comma, e.g. ", COUNT(*)". Returns null if the query fails.
     */
    public GenericRawResults<String[]> ReturnsColumnsDistinct(String columnNames, String columnToCount, String whereClause, String orderBy) {

        GenericRawResults<String[]> details=null;

        String query="";
        try {
            // Example: columnNames a, b with columnToCount , COUNT(*), whereClause x = 1 and
            // orderBy a gives SELECT  a, b, COUNT(*) FROM timetable   WHERE x = 1 GROUP BY a, b
            // ORDER BY a. Grouping by every selected column returns each distinct combination
            // once.
            query = "" +
                    "SELECT  " +columnNames +
                    (TextUtils.isEmpty(columnToCount)?"":columnToCount)+
                    " FROM timetable  " +
                    (TextUtils.isEmpty(whereClause)?"":" WHERE " + whereClause)+
                    " GROUP BY "+columnNames+
                    (TextUtils.isEmpty(orderBy)?"":" ORDER BY " + orderBy)+
                    "";

            Dao<timetable, Integer> dataDao = getHelper().gettimetableDao();

            // queryRaw returns each row as a String array in the selected column order. An
            // SQLException leaves details null.
            details=  dataDao.queryRaw(query);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return details;
    }
    public List<CourceClass> getCourceClasses(String token,String roleType) {
        // quotes are doubled so the values stay inside their SQL string literals
        String safeToken = token == null ? null : token.replace("'", "''");
        String safeRoleType = roleType == null ? null : roleType.replace("'", "''");
        // Groups on id and title with no count column, so each course class appears once, ordered
        // by its id.
        GenericRawResults<String[]>  details=ReturnsColumnsDistinct(" timetable_courceclass_id , timetable_courceclass_title  ",null," (token = '"+ safeToken +"' AND roletype = '" +safeRoleType+ "') "," timetable_courceclass_id ");
        List<CourceClass> listCourceClass = new ArrayList<>();
        try {
            // Each result row is [id, title]. The id text is parsed with Integer.valueOf, so a
            // non-numeric id throws NumberFormatException.
            for (String[] item: details.getResults()) {
                CourceClass courceClass =new CourceClass();
                courceClass.mapId = Integer.valueOf(item[0]);
                courceClass.title = item[1];
                listCourceClass.add(courceClass);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return listCourceClass;
    }
    public List<timetable> GetAllTimeTable(String token,String roleType) {
        List<timetable> result = null;
        try {
            // Returns null both when the DAO is missing and when the query throws, and an empty
            // list when nothing matches.
            result = GetAllTimeTableFromDb(token,roleType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
    public OrmTimeTableRecyclerViewAdapter GetTimeTableRecyclerViewAdapter( IBaseFragmentInteractionListener fragmentInteractionListener) {
        OrmTimeTableRecyclerViewAdapter result = null;
        try {
            // Null when there is no DAO or the query throws. The adapter is built over an open
            // cursor rather than a loaded list.
            result = GetTimeTableRecyclerViewAdapterFromDb(fragmentInteractionListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public timetable GetTimeTable(int mapId) {
        timetable result = null;
        try {
            // Looks up by map_id, while DeleteTimeTable matches the tableId column.
            result = GetTimeTableFromDb(mapId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public void SaveTimeTable(timetable c) {
        try {
            // Errors are printed and not rethrown, so the caller is not told whether the row was
            // saved.
            SaveTimeTableOnDb(c);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the rows with this token and role type, leaving rows for other token and role
     * pairs in place.
     */
    public void ClearAllTimeTable(String token,String roleType) throws SQLException {
        Dao<timetable, Integer> typeDao = getHelper().gettimetableDao();
        DeleteBuilder<timetable, Integer> deleteBuilder = typeDao.deleteBuilder();
        com.j256.ormlite.stmt.Where<timetable, Integer> where = deleteBuilder.where();
        where.and(
                where.eq("token", token),
                where.eq("roletype", roleType));
        deleteBuilder.delete();
    }

    /**
     * Failures are printed and swallowed, and a missing id deletes nothing.
     */
    public void DeleteTimeTable(int id) {
        try {
            Delete(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void Delete(int id) throws SQLException {
        Dao<timetable, Integer> typeDao = getHelper().gettimetableDao();
        DeleteBuilder<timetable, Integer> d = typeDao.deleteBuilder();
        d.where().eq("tableId", id);
        d.delete();
    }


}
