/*
 * Keeps string key-value settings in the configuration table through an ORMLite DAO from a helper
 * fetched lazily per instance. Reads return the value of the first row matching config_key, or
 * null when the row is missing or the lookup fails. Writes update that row or create a new one.
 * Booleans, checksums and comma-separated lists of denied menus are stored as text, either under
 * the caller's key or under the key plus a fixed suffix.
 */
package com.norlevel.app.dbService;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.norlevel.app.dbEntity.DatabaseHelper;
import com.norlevel.app.dbEntity.configuration;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

public class configService {
    public static final String DISIPLANARY_OFFLINE_ENABLE = "disiplanary_offline_enable";
    public static final String EDUCATION_OFFLINE_ENABLE = "education_offline_enable";
    public static final String AUTO_UPDATE_ENABLE = "auto_update_enable";
    /**
     * The <code>default service host</code> platform to be used by default as configuration
     */
    public static final String CONFIGURATION_GLOBAL_HOST_DEFAULT = "configuration_global_host_default";
    private Context _context;

    public configService(Context context) {
        this._context = context;
    }

    private DatabaseHelper databaseHelper = null;

    /**
     * Fetched from OpenHelperManager once and cached for the life of this service instance.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(_context, DatabaseHelper.class);
        }
        return databaseHelper;
    }
    /**
     * @return the config value with the config key passed by the <code>configKey</code> parameter or null
     */
    public String GetConfig(String configKey) {
        return GetConfigValue(configKey);
    }

    /**
     * @return whether the config value with the config key passed by the <code>configKey</code> parameter is "true", or defaultValue if it is not set
     */
    public boolean getBoolean(String configKey, boolean defaultValue) {
        // The value is read from the database twice. Only the exact text true yields true, so True
        // or 1 give false.
        if (GetConfig(configKey) == null) {
            return defaultValue;
        } else
            return GetConfig(configKey).equals("true");
    }

    public void SetConfig(String configKey, boolean value) {
        // Stores true or false as text and drops the error message that the string overload
        // returns.
        SetConfigValue(configKey, String.valueOf(value));
    }

    /**
     * @return empty string if config key set successfully or error message if error occurred
     */
    public String SetConfig(String configKey, String configValue) {
        return SetConfigValue(configKey, configValue);
    }

    private String GetConfigValue(String configKey) {
        String result = null;
        try {
            // Queries twice, once to test for a row and once to read its value. Any exception
            // leaves result null.
            if (GetConfigValueFromDb(configKey) != null)
                result = GetConfigValueFromDb(configKey).value;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private String SetConfigValue(String configKey, String configValue) {
        String result = "";
        try {
            SetConfigValueOnDb(configKey, configValue);
        } catch (SQLException e) {
            e.printStackTrace();
            // The message doubles as the failure signal, so a non-empty result means the write
            // failed.
            result = e.getMessage();
        }
        return result;
    }

    private configuration GetConfigValueFromDb(String configKey) throws SQLException {
        Dao<configuration, Integer> typeDao = getHelper().getconfigurationDao();
        if (typeDao != null) {
            QueryBuilder<configuration, Integer> qb = typeDao.queryBuilder();
            qb.where().eq("config_key", configKey);
            PreparedQuery<configuration> pq = qb.prepare();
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
     * Upsert keyed on config_key. An existing row keeps its id and only its value changes;
     * otherwise a new configuration row is created. With no DAO nothing is written and no error is
     * raised.
     */
    private void SetConfigValueOnDb(String configKey, String configValue) throws SQLException {
        Dao<configuration, Integer> typeDao = getHelper().getconfigurationDao();
        if (typeDao != null) {
            configuration oldC = null;
            QueryBuilder<configuration, Integer> qb = typeDao.queryBuilder();
            qb.where().eq("config_key", configKey);
            PreparedQuery<configuration> pq = qb.prepare();
            if (!typeDao.query(pq).isEmpty()) {
                oldC = typeDao.query(pq).get(0);
            }
            if (oldC == null) {
                configuration c = new configuration(configKey, configValue);
                typeDao.create(c);
            } else {
                oldC.value = configValue;
                typeDao.update(oldC);
            }
        }
    }

    /**
     * No where clause, so every configuration row is deleted.
     */
    public void ClearAllConfig() throws SQLException {
        Dao<configuration, Integer> typeDao = getHelper().getconfigurationDao();
        DeleteBuilder<configuration, Integer> d = typeDao.deleteBuilder();
        d.delete();
    }

    /**
     * Failures are printed and swallowed, and deleting a missing key changes nothing.
     */
    public void DeleteConfig(String configKey) {
        try {
            Delete(configKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void Delete(String configKey) throws SQLException {
        Dao<configuration, Integer> typeDao = getHelper().getconfigurationDao();
        DeleteBuilder<configuration, Integer> d = typeDao.deleteBuilder();
        d.where().eq("config_key", configKey);
        d.delete();
    }

    public int GetCheckSum(String configKey) {
        int checksum = 0;
        // Stored under the key plus _CheckSum, so key k reads k_CheckSum. A missing value gives 0
        // and a non-numeric one throws NumberFormatException.
        String strCkSum = GetConfigValue(configKey + "_CheckSum");
        if (strCkSum == null)
            checksum = 0;
        else
            checksum = Integer.valueOf(strCkSum);
        return checksum;
    }

    public void SetCheckSum(String configKey, int checkSumValue) {
        SetConfigValue(configKey + "_CheckSum", String.valueOf(checkSumValue));
    }

    public void SetAccessDenieMenues(String userNameKey, String value) {
        // Stored under userNameKey plus _MenuDenie. String.valueOf turns a null value into the
        // text null.
        SetConfigValue(userNameKey + "_MenuDenie", String.valueOf(value));
    }

    public String GetAccessDenieMenuesValue(String userNameKey) {
        return GetConfigValue(userNameKey + "_MenuDenie");
    }

    public ArrayList<String> GetAccessDenieMenues(String userNameKey) {
        ArrayList<String> denieMenuss=new ArrayList<>();
        String retVal=GetConfigValue(userNameKey + "_MenuDenie");
        // Null or empty gives an empty list. Otherwise the value is split on commas, so a,b gives
        // two entries, and spaces are not trimmed.
        if (!TextUtils.isEmpty(retVal)) {
            denieMenuss=new ArrayList<>(Arrays.asList(retVal.split(",")));
        }

        return denieMenuss;
    }


}
