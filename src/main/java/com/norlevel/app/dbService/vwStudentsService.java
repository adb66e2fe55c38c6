/*
 * Reads and writes rows of the vwstudents table through an ORMLite DAO from a lazily cached
 * DatabaseHelper. The list query and the clear operation are both scoped to a token and roletype
 * pair. Lookups and the upsert key on map_id, and deletion by id matches tableId. Public wrappers
 * catch failures and print them, except two: GetStudentById returns null silently, and
 * saveBulkData and ClearAllvwstudents pass SQLException on.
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
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.norlevel.app.dbEntity.DatabaseHelper;
import com.norlevel.app.dbEntity.vwstudents;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public class vwStudentsService {

	private DatabaseHelper databaseHelper = null;

	private Context _context;

	public vwStudentsService(Context context) {
		this._context = context;
	}

	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {

			databaseHelper = OpenHelperManager.getHelper(_context,
					DatabaseHelper.class);

		}

		return databaseHelper;

	}

	public List<vwstudents> returnLimitedList(int pageNumber, int pageSize){
		List<vwstudents> students = new ArrayList<vwstudents>();
		// pageNumber starts at 1. Page 2 of size 10 gives offset 10, that is, rows 11 to 20. The
		// empty list is returned on SQLException.
		int offset = (pageNumber - 1 ) * pageSize;

		try{
			Dao<vwstudents, Integer> dao = getHelper().getvwstudentsDao();
			QueryBuilder<vwstudents,Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.offset(offset).limit(pageSize);
			PreparedQuery<vwstudents> preparedQuery = queryBuilder.prepare();
			students = dao.query(preparedQuery);
		} catch(SQLException e) {
			e.printStackTrace();
		}

		return students;
	}

	/**
	 * Hands back the raw SQLite cursor behind an unfiltered ORMLite iterator, or null without a
	 * DAO.
	 */
	private Cursor GetvwstudentsCursorFromDb() throws SQLException {
		final Dao<vwstudents, Integer> dao = getHelper()
				.getvwstudentsDao();
		QueryBuilder<vwstudents, Integer> builder = null;

		Cursor cursor = null;

		if (dao != null) {

			builder = dao.queryBuilder();
			// get the raw results so we can use them with the cursor adapter
			PreparedQuery<vwstudents> preparedQuery = builder
					.prepare();
			CloseableIterator<vwstudents> iterator = dao.iterator(preparedQuery);
			AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
			cursor = results.getRawCursor();
		}

		return cursor;
	}

	/**
	 * Unlike GetvwstudentsFromDb, there is no isEmpty check. When no row has this map_id, get(0)
	 * throws IndexOutOfBoundsException, which GetStudentById turns into null.
	 */
	private vwstudents GetStudentByIdFromDb(int userId) throws SQLException {

		final Dao<vwstudents, Integer> dao = getHelper()
				.getvwstudentsDao();

		vwstudents student = null;

		if (dao != null) {

			QueryBuilder<vwstudents, Integer> builder = dao.queryBuilder();

			builder.where().eq("map_id", userId);
			PreparedQuery<vwstudents> preparedQuery = builder.prepare();

			student = dao.query(preparedQuery).get(0);

		}

		return student;

	}
	
	/**
	 * Both conditions must hold: token equals the given token and roletype equals the given
	 * roleType. Rows saved under another pair are left out.
	 */
	private List<vwstudents> GetAllvwstudentsFromDb(String token, String roleType) throws SQLException {

		final Dao<vwstudents, Integer> dao = getHelper()
				.getvwstudentsDao();

		QueryBuilder<vwstudents, Integer> builder = null;

		List<vwstudents> students = null;

		if (dao != null) {
			
			builder = dao.queryBuilder();
			
			Where<vwstudents, Integer> where = builder.where();
			
			where.and(where.eq("token", token), where.eq("roletype", roleType));

			PreparedQuery<vwstudents> preparedQuery = builder.prepare();
			students = dao.query(preparedQuery);
		}
		return students;
	}

	private vwstudents GetvwstudentsFromDb(int mapId) throws SQLException {
		final Dao<vwstudents, Integer> dao = getHelper()
				.getvwstudentsDao();
		QueryBuilder<vwstudents, Integer> builder = null;
		vwstudents student = null;
		if (dao != null) {

			builder = dao.queryBuilder();
			builder.where().eq("map_id", mapId);
			PreparedQuery<vwstudents> preparedQuery = builder
					.prepare();
			if (!dao.query(preparedQuery).isEmpty())
				student = dao.query(preparedQuery).get(0);

		}
		return student;
	}

	/**
	 * Creates the student when no row has its map_id. Otherwise the listed fields are copied onto
	 * the first stored match, which is then updated in place.
	 */
	private void SavevwstudentsOnDb(vwstudents student)
			throws SQLException {
		final Dao<vwstudents, Integer> dao = getHelper()
				.getvwstudentsDao();
		QueryBuilder<vwstudents, Integer> builder = null;
		vwstudents item = null;

		if (dao != null) {

			builder = dao.queryBuilder();
			builder.where().eq("map_id", student.mapId);
			PreparedQuery<vwstudents> preparedQuery = builder
					.prepare();

			if (!dao.query(preparedQuery).isEmpty())
				item = dao.query(preparedQuery).get(0);

			if (item == null)
				dao.create(student);
			else {
				item.mapId = student.mapId;
				item.SchoolStudentId = student.SchoolStudentId;
				item.CourseClassId = student.CourseClassId;
				item.EducationBaseId = student.EducationBaseId;
				item.EducationBaseTitle = student.EducationBaseTitle;
				item.FirstName = student.FirstName;
				item.LastName = student.LastName;
				item.FatherName = student.FatherName;
				item.UniqueId = student.UniqueId;
				item.SchoolStudentsUniqueId = student.SchoolStudentsUniqueId;

				dao.update(item);
			}
		}

	}

	/**
	 * A row whose create throws SQLException is skipped, and later rows are still created; the
	 * first error is then thrown to the caller.
	 */
	private void doInsert(List<vwstudents> objectList, Dao<vwstudents, Integer> dao) throws SQLException {
		SQLException failure = null;
		for (vwstudents obj: objectList) {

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
	 * One thread connection and savepoint cover all creates. The savepoint is committed in finally
	 * even when doInsert throws, so every row that succeeded stays and the first error still
	 * propagates.
	 */
	public void saveBulkData(List<vwstudents> objectList) throws SQLException {
		final Dao<vwstudents, Integer> dao = getHelper()
				.getvwstudentsDao();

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

	public android.database.Cursor GetvwstudentsCursor() {

		android.database.Cursor cursor = null;
		try {
			cursor = GetvwstudentsCursorFromDb();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return cursor;

	}

	public List<vwstudents> GetAllvwstudents(String token, String roleType) {
		List<vwstudents> students = null;

		try {
			students = GetAllvwstudentsFromDb(token, roleType);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return students;
	}

	/**
	 * Any exception, including the one from an empty result, becomes a null return with nothing
	 * printed.
	 */
	public vwstudents GetStudentById(int userId){

		try {

			return this.GetStudentByIdFromDb(userId);

		} catch (Exception e) {

			return null;
		}

	}

	public vwstudents Getvwstudents(int mapId) {

		vwstudents student = null;

		try {

			student = GetvwstudentsFromDb(mapId);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return student;
	}

	public void Savevwstudents(vwstudents student) {

		try {
			SavevwstudentsOnDb(student);

		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Deletes only rows whose token and roletype both match. Other pairs' rows survive, and
	 * SQLException goes to the caller.
	 */
	public void ClearAllvwstudents(String token, String roleType) throws SQLException {

		final Dao<vwstudents, Integer> dao = getHelper()
				.getvwstudentsDao();
		DeleteBuilder<vwstudents, Integer> deleteBuilder = dao.deleteBuilder();
		
		Where<vwstudents, Integer> where = deleteBuilder.where();
		
		where.and(where.eq("token", token), where.eq("roletype", roleType));
		
		deleteBuilder.delete();

	}

	public void Deletevwstudents(int id) {
		try {

			Delete(id);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Filters on the tableId column, not on map_id.
	 */
	private void Delete(int id) throws SQLException {
		final Dao<vwstudents, Integer> dao = getHelper()
				.getvwstudentsDao();
		DeleteBuilder<vwstudents, Integer> builder = dao.deleteBuilder();
		builder.where().eq("tableId", id);
		builder.delete();
	}
}
