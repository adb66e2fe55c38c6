package com.norlevel.app.dbService;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.norlevel.app.dbEntity.calender;
import com.norlevel.app.util.DateHelper;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Date;
import java.util.List;

import saman.zamani.persiandate.PersianDate;

public class calenderService {
    private Context _context;

    public calenderService(Context context) {
        this._context = context;
    }

    private com.norlevel.app.dbEntity.DatabaseHelper databaseHelper = null;

    private com.norlevel.app.dbEntity.DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = com.j256.ormlite.android.apptools.OpenHelperManager.getHelper(_context, com.norlevel.app.dbEntity.DatabaseHelper.class);
        }
        return databaseHelper;
    }

    private List<calender> GetAllCalenderFromDb() throws SQLException {
        Dao<calender, Integer> typeDao = getHelper().getcalenderDao();
        if (typeDao != null) {
            QueryBuilder<calender, Integer> qb = typeDao.queryBuilder();
            PreparedQuery<calender> pq = qb.prepare();
            return typeDao.query(pq);
        } else {
            return null;
        }
    }

    /**
     * Returns the first row whose calender_daydate equals dayDate, or null when there is none or
     * no DAO.
     */
    private calender GetCalenderFromDb(String dayDate) throws SQLException {
        Dao<calender, Integer> typeDao = getHelper().getcalenderDao();
        if (typeDao != null) {
            QueryBuilder<calender, Integer> qb = typeDao.queryBuilder();
            qb.where().eq("calender_daydate", dayDate);
            PreparedQuery<calender> pq = qb.prepare();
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
     * Upsert keyed on DayDate. With no matching row the passed object is inserted. Otherwise its
     * fields are copied onto the stored row, which keeps its id, and that row is updated. With no
     * DAO nothing is saved.
     */
    private void SaveCalenderOnDb(calender c) throws SQLException {
        Dao<calender, Integer> typeDao = getHelper().getcalenderDao();
        if (typeDao != null) {
            calender oldC = null;
            QueryBuilder<calender, Integer> qb = typeDao.queryBuilder();
            qb.where().eq("calender_daydate", c.DayDate);
            PreparedQuery<calender> pq = qb.prepare();
            if (!typeDao.query(pq).isEmpty()) {
                oldC = typeDao.query(pq).get(0);
            }
            if (oldC == null) {
                typeDao.create(c);
            } else {
                oldC.DayName = c.DayName;
                oldC.DayNote = c.DayNote;
                oldC.IsHoliday = c.IsHoliday;
                oldC.HolidayNote = c.HolidayNote;
                oldC.IsRamezan = c.IsRamezan;
                oldC.Year = c.Year;
                oldC.MonthNumber = c.MonthNumber;
                oldC.DayNumber = c.DayNumber;
                oldC.DayOfWeek = c.DayOfWeek;
                typeDao.update(oldC);
            }
        }
    }
    private boolean isHoliday(String dayDate) {
        boolean result = false;
        try {
            calender cal = GetCalenderFromDb(dayDate);
            if (cal != null)
                result = cal.IsHoliday;
            else {
                // Only dates with no stored row reach here. A midnight time suffix is added before
                // parsing, and if DateHelper returns null the result stays false.
                Date targetDate = DateHelper.ToGregorianDate(dayDate + " 00:00:00");
                int dayOfWeek = 0;
                if(targetDate != null){
                    PersianDate persianDate = new PersianDate(targetDate);
                    dayOfWeek = persianDate.dayOfWeek();
                    // A stored row always wins over this weekday rule, so a date saved with
                    // IsHoliday false is not a holiday even when dayOfWeek() is 6.
                    if(dayOfWeek == 6)
                        result = true;
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean IsHoliday(String dayDate) {
        return isHoliday(dayDate);
    }
    /**
     * A row that fails to insert, for example a duplicate, is skipped. The remaining rows are still
     * inserted, and the first error is then thrown to the caller.
     */
    private void doInsert(List<calender> list, Dao<calender, Integer> dao) throws SQLException {
        SQLException failure = null;
        for (calender row : list) {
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
    public void saveBulkData(List<calender> list) throws SQLException {
        Dao<calender, Integer> dao = getHelper().getcalenderDao();
        DatabaseConnection conn = null;
        Savepoint savePoint = null;
        // The inserts run on one thread connection, with an unnamed savepoint opened before them.
        conn = dao.startThreadConnection();
        try {
            savePoint = conn.setSavePoint(null);
            doInsert(list, dao);
        } finally {
            // Committing in finally means rows inserted before a failure are committed even when
            // doInsert then throws its first error.
            conn.commit(savePoint);
            dao.endThreadConnection(conn);
        }
    }
    public List<calender> GetAllCalender() {
        List<calender> result = null;
        try {
            // Returns the full list, null when there is no DAO, and null when the query throws.
            result = GetAllCalenderFromDb();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Errors from the upsert are printed and not passed on, so callers cannot tell whether the
     * save took place.
     */
    public void SaveCalender(calender c) {
        try {
            SaveCalenderOnDb(c);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The delete builder has no where clause, so every calendar row is removed.
     */
    public void ClearAllCalender() throws SQLException {
        Dao<calender, Integer> typeDao = getHelper().getcalenderDao();
        DeleteBuilder<calender, Integer> d = typeDao.deleteBuilder();
        d.delete();
    }

    private void Delete(int id) throws SQLException {
        Dao<calender, Integer> typeDao = getHelper().getcalenderDao();
        DeleteBuilder<calender, Integer> d = typeDao.deleteBuilder();
        d.where().eq("table_id", id);
        d.delete();
    }
}
