package com.norlevel.app.dbService;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.norlevel.app.dbEntity.Notification;
import com.norlevel.app.slidingmenu.NavDrawerItemCountModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotificationService  extends  DataBaseGenericService<Notification> {



	public NotificationService(Context context) {
		super(context);
	}
	
	/**
	 * Returns only unread rows, ordered by Tag ascending, with at most pageSize of them. from is a
	 * 1-based page number, so from=2 with pageSize=10 returns rows 11 to 20. On failure the empty
	 * list is returned.
	 */
	public List<Notification> returnLimitedList(int from, int pageSize) {

		List<Notification> data = new ArrayList<Notification>();
		
		try {
			Dao<Notification, Integer> dao = this.getHelper().getDao(clazz );
			QueryBuilder<Notification, Integer> queryBuilder = dao
					.queryBuilder();
			queryBuilder.where().isNull("read_time");
			queryBuilder.orderBy("Tag", true);
			queryBuilder.offset((from - 1) * pageSize).limit(pageSize);
			data = dao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return data;
	}
	
	// doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public NavDrawerItemCountModel getNavDrawerItemCountModel (String token , String roleType) {
		
		NavDrawerItemCountModel result = new NavDrawerItemCountModel();

		// Both values are placed inside quoted SQL literals below. A null argument stays null and
		// is concatenated as the text null.
		String safeToken = escapeSql(token);
		String safeRoleType = escapeSql(roleType);
		
		// This counts unread notifications (read_time IS NULL) with a non-zero Tag for this token
		// and role. Each result row supplies a Tag and its count.
		Cursor cursor = this.getHelper().ReturnsColumnsDistinct(
				" Notification Where (read_time IS NULL and Tag <> '0' and token = '"+safeToken+"'  and roletype = '"+safeRoleType+"' ) ", "tag",   " , COUNT(*) count ", " tag ");

		while (cursor.moveToNext()) {
			int tag = cursor.getInt(cursor.getColumnIndexOrThrow("Tag"));
			int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
			
			// Each tag number from 1 to 10 fills its own counter. Other tags are ignored, and
			// counters with no row keep the model's default.
			switch (tag) {
			case 1:
				result.EvaluationClassBase = count;
				break;
			case 2:
				result.EvaluationDisiplinary = count;
				break;				
			case 3:
				result.EventLog = count;
				break;
				
			case 4:
				result.TimeSheet = count;
				break;
				
			case 5:
				result.Command = count;
				break;
				
			case 6:
				result.HappyBirthday = count;
				break;
				
			case 7:
				result.Notifications = count;
				break;	
			case 8:
				result.Survey = count;
				break;					
			case 9:
				result.HomeWork = count;
				break;
			case 10:
				result.Tuition = count;
				break;
			default:
				break;
			}


		}
		cursor.close();
		
		// unread messages (tag 0) are counted for the token regardless of role
		cursor = this.getHelper().ReturnsColumnsDistinct(
				" Notification Where (read_time IS NULL and Tag = '0' and token = '"+safeToken+"' ) ", "tag",   " , COUNT(*) count ", " tag ");

		while (cursor.moveToNext()) {
			cursor.getInt(cursor.getColumnIndexOrThrow("Tag"));
			int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
			
			
			// If several rows come back, the last count read is kept.
			result.Message =count;


		}
		cursor.close();
		
		return result;

	}
	
	/**
	 * Clears read_time on every row, so all notifications count as unread again in the queries
	 * here.
	 */
	public void SetAll() throws SQLException {
		Dao<Notification, Integer> Dao = this.getHelper().getDao(clazz );
		UpdateBuilder<Notification, Integer> updateBuilder = Dao.updateBuilder();
		updateBuilder.updateColumnValue("read_time", null);
		updateBuilder.update();

	}
	
	/**
	 * A non-null readTime removes the row from the unread queries above.
	 */
	public void SetReadStateById(int tableId, String readTime) throws SQLException {
		Dao<Notification, Integer> Dao = this.getHelper().getDao(clazz );
		UpdateBuilder<Notification, Integer> updateBuilder = Dao.updateBuilder();
		updateBuilder.where().eq("table_id", tableId);
		updateBuilder.updateColumnValue("read_time", readTime);
		updateBuilder.update();
	}

	public void SetReadState(String tag, String readTime) throws SQLException {
		Dao<Notification, Integer> Dao = this.getHelper().getDao(clazz );
		UpdateBuilder<Notification, Integer> updateBuilder = Dao.updateBuilder();
		updateBuilder.where().eq("Tag", tag);
		updateBuilder.updateColumnValue("read_time", readTime);
		updateBuilder.update();
	}
	
	

}
