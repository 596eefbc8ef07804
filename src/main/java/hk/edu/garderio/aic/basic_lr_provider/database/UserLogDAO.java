/*
 * Stores user log entries in the user_log table defined by UserLogDatabaseHelper and reads them
 * back as UserLog objects. Each method opens its own database from the inherited helper and closes
 * it, along with any cursor, through try-with-resources, so no connection is held between calls.
 * insert fills in the logid the database assigns, and update later uses that logid to find the
 * row. getNotYetUploadList returns the rows whose uploaded flag is 0, and update can write them
 * back with a new flag.
 */
package hk.edu.garderio.aic.basic_lr_provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hk.edu.garderio.aic.basic_lr_provider.object.UserLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserLogDAO extends UserLogDatabaseHelper {
	public UserLogDAO(Context context) {
		super(context);
	}
	
	/**
	 * logid is not put, so SQLite assigns it as the INTEGER PRIMARY KEY. The new id is written
	 * back into userLog and returned, or -1 if the insert failed.
	 */
	public int insert(UserLog userLog)
	{
		try(SQLiteDatabase database = this.getWritableDatabase()) {
			ContentValues values = new ContentValues();
			values.put(KEY_USERNAME, userLog.getUsername());
			values.put(KEY_TARGETID, userLog.getTargetid());
			values.put(KEY_CATEGORY, userLog.getCategory());
			values.put(KEY_LANGUAGE, userLog.getLanguage());
			values.put(KEY_LOG_DATETIME, userLog.getLogDatetime());
			values.put(KEY_UPLOADED, userLog.getUploaded());
			
			long id = database.insert(TABLE_USER_LOG, null, values);
			userLog.setLogid((int)id);
			System.out.println("UserLog inserted");
			return (int)id;
		}
	}
	
	/**
	 * Returns every row ordered by logid ascending. category and uploaded are narrowed to byte to
	 * match the UserLog setters; an empty table gives an empty list.
	 */
	public List<UserLog> getAll()
	{
		List<UserLog> userLogList = new ArrayList<>();
		String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", TABLE_USER_LOG, KEY_LOGID);
		try(SQLiteDatabase database = this.getReadableDatabase();
				Cursor c = database.rawQuery(selectQuery, null)) {
			if(c.moveToFirst())
			{
				do{
					UserLog user = new UserLog();
					user.setLogid(c.getInt(c.getColumnIndex(KEY_LOGID)));
					user.setUsername(c.getString(c.getColumnIndex(KEY_USERNAME)));
					user.setTargetid(c.getInt(c.getColumnIndex(KEY_TARGETID)));
					user.setCategory((byte)c.getInt(c.getColumnIndex(KEY_CATEGORY)));
					user.setLanguage(c.getInt(c.getColumnIndex(KEY_LANGUAGE)));
					user.setLogDatetime(c.getString(c.getColumnIndex(KEY_LOG_DATETIME)));
					user.setUploaded((byte)c.getInt(c.getColumnIndex(KEY_UPLOADED)));
					
					userLogList.add(user);
				} while(c.moveToNext());
			}
		}
		return userLogList;
	}
	
	//Same as getAll, but only records not uploaded yet
	public List<UserLog> getNotYetUploadList()
	{
		List<UserLog> userLogList = new ArrayList<>();
		// A fixed locale keeps the %d formatting of the flag independent of the device default, so
		// (byte)0 becomes "WHERE uploaded = 0".
		String selectQuery = String.format(Locale.TRADITIONAL_CHINESE, 
				"SELECT * FROM %s WHERE %s = %d ORDER BY %s", 
				TABLE_USER_LOG, KEY_UPLOADED, (byte)0, KEY_LOGID);
		try(SQLiteDatabase database = this.getReadableDatabase();
				Cursor c = database.rawQuery(selectQuery, null))
		{
			if(c.moveToFirst())
			{
				do{
					UserLog user = new UserLog();
					user.setLogid(c.getInt(c.getColumnIndex(KEY_LOGID)));
					user.setUsername(c.getString(c.getColumnIndex(KEY_USERNAME)));
					user.setTargetid(c.getInt(c.getColumnIndex(KEY_TARGETID)));
					user.setCategory((byte)c.getInt(c.getColumnIndex(KEY_CATEGORY)));
					user.setLanguage(c.getInt(c.getColumnIndex(KEY_LANGUAGE)));
					user.setLogDatetime(c.getString(c.getColumnIndex(KEY_LOG_DATETIME)));
					user.setUploaded((byte)c.getInt(c.getColumnIndex(KEY_UPLOADED)));
					
					userLogList.add(user);
				} while(c.moveToNext());
			}
		}
		System.out.println("NOT YET UPLOAD SIZE " + userLogList.size());
		return userLogList;
	}
	
	/**
	 * Rewrites every column except logid on the row whose logid matches userLog's. If no row has
	 * that id, nothing changes.
	 */
	public void update(UserLog userLog)
	{
		try(SQLiteDatabase database = this.getWritableDatabase()){
			ContentValues values = new ContentValues();
			values.put(KEY_USERNAME, userLog.getUsername());
			values.put(KEY_TARGETID, userLog.getTargetid());
			values.put(KEY_CATEGORY, userLog.getCategory());
			values.put(KEY_LANGUAGE, userLog.getLanguage());
			values.put(KEY_LOG_DATETIME, userLog.getLogDatetime());
			values.put(KEY_UPLOADED, userLog.getUploaded());
			
			database.update(TABLE_USER_LOG, values, KEY_LOGID + " = " + userLog.getLogid(), null);
		}
	}
	
	/**
	 * Empties user_log without dropping the table.
	 */
	public void deleteAllRecord(){
		try(SQLiteDatabase database = this.getWritableDatabase()) {
			database.delete(TABLE_USER_LOG, null, null);
		}
	}
}
