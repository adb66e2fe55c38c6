package com.norlevel.app.dbService;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.norlevel.app.baseclasses.IEntity;
import com.norlevel.app.dbEntity.DatabaseHelper;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

public class DataBaseGenericService<T extends IEntity>  {
    private Context _context;
	private DatabaseHelper databaseHelper = null;

	private Dao<T, Integer> EntityDao = null;

    protected Class<T> clazz;

	/**
	 * Must be called from a direct subclass that fixes T. For example, NotificationService extends
	 * DataBaseGenericService<Notification> yields Notification.class here. Creating the base class
	 * itself fails with ClassCastException, because its generic superclass is then a plain Class.
	 */
	public DataBaseGenericService(Context context) {
		this._context = context;

        // entity type taken from the subclass's generic argument
        clazz =  (Class<T>) ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}
	
	
	/**
	 * The helper is fetched once per service instance and reused by every later call.
	 */
	public DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(_context,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	public Dao<T, Integer> getEntityDao() throws SQLException {
		if (EntityDao == null) {
			EntityDao = getHelper().getDao(clazz);
		}
		return EntityDao;
	}
	
	/**
	 * Rows must match both token and roletype. The returned cursor is the raw Android cursor
	 * behind the ORMLite iterator, and the caller reads it directly.
	 */
	private Cursor GetEntityCursorFromDb(String token,String roleType) throws SQLException {
        Dao<T, Integer> Dao = getEntityDao();
		Cursor cursor = null;
		if (Dao != null) {
			QueryBuilder<T, Integer> queryBuilder = Dao.queryBuilder();
			Where<T, Integer> where = queryBuilder.where();

			where.and(where.eq("token", token ), where.eq("roletype", roleType ) );

			CloseableIterator<T> iterator = Dao.iterator(queryBuilder.prepare());

			AndroidDatabaseResults ar = (AndroidDatabaseResults) iterator
					.getRawResults();
			cursor = ar.getRawCursor();
		}

		return cursor;
	}

    private Cursor GetEntityCursorFromDb() throws SQLException {
        Dao<T, Integer> Dao = getEntityDao();
        Cursor cursor = null;
        if (Dao != null) {
            QueryBuilder<T, Integer> queryBuilder = Dao.queryBuilder();

            CloseableIterator<T> iterator = Dao.iterator(queryBuilder.prepare());

            AndroidDatabaseResults ar = (AndroidDatabaseResults) iterator
                    .getRawResults();
            cursor = ar.getRawCursor();
        }

        return cursor;
    }

    private List<T> GetAllEntitiesFromDb() throws SQLException {
        Dao<T, Integer> Dao = getEntityDao();

        List<T> Datas = null;
        if (Dao != null) {
            QueryBuilder<T, Integer> queryBuilder = Dao.queryBuilder();
            Datas = Dao.query(queryBuilder.prepare());
        }

        return Datas;
    }
	
	/**
	 * A row whose create throws is skipped and the remaining rows are still inserted; the first
	 * error is then thrown to the caller.
	 */
	private void doInsert(List<T> datas, Dao<T, Integer> dao) throws SQLException {
		SQLException failure = null;

		for (T data : datas) {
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
	
	public void saveBulkData(List<T> datas) throws SQLException {
		Dao<T, Integer> dao = getEntityDao();
		// The thread connection and savepoint group all inserts into one commit. The commit sits
		// in finally, so rows created before an exception are still committed.
		DatabaseConnection conn = dao.startThreadConnection();
		Savepoint savePoint = null;
		try {
			savePoint = conn.setSavePoint(null);
			doInsert(datas, dao);
		} finally {
			conn.commit(savePoint);
			dao.endThreadConnection(conn);
		}
	}

	public void InsertEntity(T data) throws SQLException {
		Dao<T, Integer> dao = getEntityDao();
		DatabaseConnection conn = dao.startThreadConnection();
		Savepoint savePoint = null;
		try {
			savePoint = conn.setSavePoint(null);
			dao.create(data);
		} finally {
			conn.commit(savePoint);
			dao.endThreadConnection(conn);
		}
	}

	/**
	 * Returns null when the query fails, so callers must check before reading.
	 */
	public Cursor GetEntityCursor(String token,String roleType) {
		try {
			return GetEntityCursorFromDb(token,roleType);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

    public Cursor GetEntityCursor() {
        try {
            return GetEntityCursorFromDb();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<T> GetAllEntity() {
        try {
            return GetAllEntitiesFromDb();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
	
	/**
	 * There is no where clause, so every row of the entity's table is deleted.
	 */
	public void ClearEntities() throws SQLException {
		Dao<T, Integer> Dao = getEntityDao();
		DeleteBuilder<T, Integer> deleteBuilder = Dao.deleteBuilder();
		deleteBuilder.delete();
	}

    /**
     * Failures are printed and swallowed, so the caller is not told whether a row was removed.
     */
    public void Delete(int tableId) {
        try {
            _delete(tableId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _delete(int tableId) throws SQLException {
        Dao<T, Integer> Dao = getEntityDao();
        DeleteBuilder<T, Integer> deleteBuilder = Dao.deleteBuilder();
        deleteBuilder.where().eq("table_id", tableId);
        deleteBuilder.delete();
    }
}
