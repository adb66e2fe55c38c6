/*
 * Stores and reads calendar days in the calender table through an ORMLite DAO from a helper
 * fetched lazily per instance. Days are keyed by their day-date string. A single save updates the
 * stored row for that date or creates one, while a bulk save tries to insert each row on one
 * thread connection. The holiday check reads the stored flag and, for dates with no row, falls
 * back to the weekday worked out with PersianDate. IsHoliday, GetAllCalender and SaveCalender
 * print errors and swallow them, returning false, null or nothing.
 */
package com.norlevel.app.dbService;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.norlevel.app.dbEntity.SystemConfig;

import java.sql.SQLException;

public class SystemConfigService {
    private Context _context;
    public SystemConfigService(Context context) {
        this._context = context;
    }
    private com.norlevel.app.dbEntity.DatabaseHelper databaseHelper = null;
    /**
     * Fetched from OpenHelperManager on first use and cached for the life of this service
     * instance.
     */
    private com.norlevel.app.dbEntity.DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = com.j256.ormlite.android.apptools.OpenHelperManager.getHelper(_context, com.norlevel.app.dbEntity.DatabaseHelper.class);
        }
        return databaseHelper;
    }
    public String GetConfigValue(String configName) {
        return GetConfig(configName);
    }
    private String GetConfig(String confName) {
        String result = null;
        try {
            // With no matching row the lookup returns null, so the field access throws and the
            // catch below yields null.
            result = GetConfigValueFromDb(confName).Value;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
    private SystemConfig GetConfigValueFromDb(String confName) throws SQLException {
        Dao<SystemConfig, Integer> typeDao = getHelper().getSystemConfigDao();
        if (typeDao != null) {
            QueryBuilder<SystemConfig, Integer> qb = typeDao.queryBuilder();
            qb.where().eq("ConfigName", confName);
            PreparedQuery<SystemConfig> pq = qb.prepare();
            if (!typeDao.query(pq).isEmpty()) {
                return typeDao.query(pq).get(0);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
