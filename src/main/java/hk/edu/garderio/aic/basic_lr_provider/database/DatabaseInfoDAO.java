/*
 * Reads and writes rows of the database_info table defined in DatabaseHelper, copying each row
 * into a DatabaseInfo object column by column. The public methods that take no SQLiteDatabase open
 * the helper's database themselves and close it in a finally block. The overloads that accept a
 * handle use it and leave it open, so the caller owns it. Reads can list all rows in diid order,
 * map them by name, or fetch the first row for one name; writes insert a row, or update its
 * version and size columns by diid.
 */
package hk.edu.garderio.aic.basic_lr_provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hk.edu.garderio.aic.basic_lr_provider.object.DatabaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Inherits DatabaseHelper's constructors, so the dbname argument picks which file these queries
 * run against.
 */
public class DatabaseInfoDAO extends DatabaseHelper {

	public DatabaseInfoDAO(Context context) {
		super(context);	
	}

	public DatabaseInfoDAO(Context context, String dbname) {
		super(context,dbname);	
	}

	/**
	 * Returns an empty list, not null, when the table has no rows; the do/while loop after
	 * moveToFirst visits each row once. The cursor is closed by try-with-resources before the
	 * finally block closes the database handle.
	 */
	public List<DatabaseInfo> getAllDatabaseInfo() {
		List<DatabaseInfo> returnList = new ArrayList<DatabaseInfo>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", TABLE_DATABASE_INFO, KEY_DIID);
		
		try (Cursor c = db.rawQuery(selectQuery, null);) {
			if (c.moveToFirst()) {
				do {
					DatabaseInfo info = new DatabaseInfo();
					info.setId(c.getInt(c.getColumnIndex(KEY_DIID)));
					info.setName(c.getString(c.getColumnIndex(KEY_NAME)));
					info.setCurrentVersion(c.getString(c.getColumnIndex(KEY_CUR_VERSION)));
					info.setLatestVersion(c.getString(c.getColumnIndex(KEY_LATEST_VERSION)));
					info.setFileSize(c.getString(c.getColumnIndex(KEY_FILE_SIZE)));
					info.setFilePath(c.getString(c.getColumnIndex(KEY_FILE_PATH)));
					
					returnList.add(info);
				} while (c.moveToNext());
				
			}
		} finally {
			if (db != null) db.close();
		}
		
		return returnList;
	}
	
	/**
	 * Gives the same result as the no-argument version, but only the cursor is closed here; db
	 * stays open for the caller.
	 */
	public List<DatabaseInfo> getAllDatabaseInfo(SQLiteDatabase db) {
		List<DatabaseInfo> returnList = new ArrayList<DatabaseInfo>();
		
	    String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", TABLE_DATABASE_INFO, KEY_DIID);
	    
	    try (Cursor c = db.rawQuery(selectQuery, null);) { 
	    	if (c.moveToFirst()) {
	    		do {
	    			DatabaseInfo info = new DatabaseInfo();
					info.setId(c.getInt(c.getColumnIndex(KEY_DIID)));
					info.setName(c.getString(c.getColumnIndex(KEY_NAME)));
					info.setCurrentVersion(c.getString(c.getColumnIndex(KEY_CUR_VERSION)));
					info.setLatestVersion(c.getString(c.getColumnIndex(KEY_LATEST_VERSION)));
					info.setFileSize(c.getString(c.getColumnIndex(KEY_FILE_SIZE)));
					info.setFilePath(c.getString(c.getColumnIndex(KEY_FILE_PATH)));
					
					returnList.add(info);
	    		} while (c.moveToNext());
	    	}
	    } 
	    
		return returnList;
	}

	/**
	 * Keys the map by name, so rows that share a name collapse into one entry. Rows arrive in diid
	 * order, so the highest diid wins: for example, two rows named x with diid 1 and 3 leave only
	 * the diid-3 row. A null name becomes the null key, which HashMap allows.
	 */
	public HashMap<String, DatabaseInfo> getAllDatabaseInfoMap() {
		HashMap<String, DatabaseInfo> returnMap = new HashMap<String, DatabaseInfo>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", TABLE_DATABASE_INFO, KEY_DIID);
		
		try (Cursor c = db.rawQuery(selectQuery, null);) {
			if (c.moveToFirst()) {
				do {
					DatabaseInfo info = new DatabaseInfo();
					info.setId(c.getInt(c.getColumnIndex(KEY_DIID)));
					info.setName(c.getString(c.getColumnIndex(KEY_NAME)));
					info.setCurrentVersion(c.getString(c.getColumnIndex(KEY_CUR_VERSION)));
					info.setLatestVersion(c.getString(c.getColumnIndex(KEY_LATEST_VERSION)));
					info.setFileSize(c.getString(c.getColumnIndex(KEY_FILE_SIZE)));
					info.setFilePath(c.getString(c.getColumnIndex(KEY_FILE_PATH)));
					
					returnMap.put(info.getName(), info);				
				} while (c.moveToNext());				
			}
		} finally {
			if (db != null) db.close();
		}
		
		return returnMap;
	}
	
	/**
	 * Returns on a null info without opening the database, then delegates and closes the handle
	 * even if the insert throws.
	 */
	public void insertDatabaseInfo(DatabaseInfo info) {
		if (info == null) {
			return;
		}
		
		SQLiteDatabase db = this.getReadableDatabase();		

		
		try {
			insertDatabaseInfo(db, info);
		} finally {
			if (db != null) db.close();
		}
	
	}
	
	/**
	 * Leaving diid out when the id is 0 lets SQLite assign the next rowid for the INTEGER PRIMARY
	 * KEY column, and a nonzero id is written as given. If that id already exists, insert returns
	 * -1 instead of throwing, and info keeps its own id.
	 */
	public void insertDatabaseInfo(SQLiteDatabase db, DatabaseInfo info) {
		if (info == null) {
			return;
		}
		
		ContentValues values = new ContentValues();
		
		if (info.getId() != 0) {
			values.put(KEY_DIID, info.getId());
		}
		values.put(KEY_NAME,  info.getName());
		values.put(KEY_CUR_VERSION, info.getCurrentVersion());
		values.put(KEY_LATEST_VERSION, info.getLatestVersion());
		values.put(KEY_FILE_SIZE, info.getFileSize());
		values.put(KEY_FILE_PATH, info.getFilePath());
		
		long insertedId = db.insert(TABLE_DATABASE_INFO, null, values);
		// The generated id is written back only when none was supplied (id 0); a failed insert
		// then stores -1.
		if (info.getId() == 0) {
			info.setId((int) insertedId);
		}
	}
	
	/**
	 * Looks up an exact name through a bound parameter and returns only the first matching row, or
	 * null when no row matches. String.valueOf turns a null argument into the text null, so that
	 * text is what gets searched for.
	 */
	public DatabaseInfo getDatabaseInfo(String databaseName) {
		DatabaseInfo info = null;
		
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_DATABASE_INFO, KEY_NAME);
		
		try (Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(databaseName) });) {
			if (c.moveToFirst()) {
				
				info = new DatabaseInfo();
				info.setId(c.getInt(c.getColumnIndex(KEY_DIID)));
				info.setName(c.getString(c.getColumnIndex(KEY_NAME)));
				info.setCurrentVersion(c.getString(c.getColumnIndex(KEY_CUR_VERSION)));
				info.setLatestVersion(c.getString(c.getColumnIndex(KEY_LATEST_VERSION)));
				info.setFileSize(c.getString(c.getColumnIndex(KEY_FILE_SIZE)));
				info.setFilePath(c.getString(c.getColumnIndex(KEY_FILE_PATH)));
			}
		} 
		finally 
		{
			if (db != null) db.close();
		}	
		
		
		return info;
	}
	

	/**
	 * Changes only current_version, latest_version and file_size in the row whose diid equals
	 * info's id; name and file_path are left as they are. If no row has that id, nothing changes
	 * and no error is raised. The values are bound as arguments rather than spliced into the SQL
	 * text.
	 */
	public void updateDatabaseInfo(DatabaseInfo info) {
		if (info == null) {
			return;
		}
		
		SQLiteDatabase db = this.getWritableDatabase();
		String updateQuery = String.format(Locale.TRADITIONAL_CHINESE, "UPDATE %s SET %s = ?, %s = ?, %s = ? WHERE %s = ?",
											TABLE_DATABASE_INFO,
											KEY_CUR_VERSION,
											KEY_LATEST_VERSION,
											KEY_FILE_SIZE,
											KEY_DIID);
		
		
		try {
			db.execSQL(updateQuery, new Object[] {
					String.valueOf(info.getCurrentVersion()),
					String.valueOf(info.getLatestVersion()),
					String.valueOf(info.getFileSize()),
					info.getId() });
		}
		finally 
		{
			if (db != null) db.close();
		}
	}
}
