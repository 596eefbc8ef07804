/*
 * Creates and versions the SQLite database that holds the user_log table, and owns the table and
 * column names that UserLogDAO uses. onCreate builds the table. onUpgrade copies the rows out
 * through UserLogDAO, drops and recreates the table, then inserts the rows again.
 */
package hk.edu.garderio.aic.basic_lr_provider.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hk.edu.garderio.aic.basic_lr_provider.object.UserLog;

import java.util.List;

public class UserLogDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper calls onUpgrade when this value is raised above the version stored on the
	 * device.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Kept so onUpgrade can construct a UserLogDAO.
	 */
	Context context;
	
	static final String TABLE_USER_LOG = "user_log";
	static final String KEY_LOGID = "logid";
	static final String KEY_USERNAME = "username";
	static final String KEY_TARGETID = "targetid";
	static final String KEY_CATEGORY = "category";
	static final String KEY_LANGUAGE = "language";
	static final String KEY_LOG_DATETIME = "log_datetime";
	static final String KEY_UPLOADED = "uploaded";
	
	public UserLogDatabaseHelper(Context context)
	{
		super(context, "basic_dhs_provider_user_log", null, DATABASE_VERSION);
		this.context = context;
	}
	
	private static final String CREATE_TABLE_USER_LOG = 
			"CREATE TABLE " + TABLE_USER_LOG
			+ "("
			+ KEY_LOGID + " INTEGER PRIMARY KEY,"
			+ KEY_USERNAME + " TEXT,"
			+ KEY_TARGETID + " INTEGER, "
			+ KEY_CATEGORY + " INTEGER, "
			+ KEY_LANGUAGE + " INTEGER, "
			+ KEY_LOG_DATETIME + " TEXT, "
			+ KEY_UPLOADED + " INTEGER "
			+ ")";
		
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("Create DB", CREATE_TABLE_USER_LOG);
		db.execSQL(CREATE_TABLE_USER_LOG);
		Log.i("Create DB", "Finish create Table");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("onUpgrade", "Upgrade in progress");
		UserLogDAO logDAO = new UserLogDAO(this.context);
		// Rows must be read before the drop below, or they would be lost.
		List<UserLog> logList = logDAO.getAll();
		
		this.deleteWholeDatabaseAndRecreate(db);
		
		Log.i("onUpgrade", "Insert old record");
		// insert omits logid, so each reinserted row gets a new id assigned by SQLite, and each
		// UserLog's logid is set to that new id.
		for(UserLog log : logList)
			logDAO.insert(log);
		Log.i("onUpgrade", "Finish");
	}
	
	/**
	 * Drops the user log table, then creates it again
	 * @param database : SQLite Writable Database Object
	 */
	public void deleteWholeDatabaseAndRecreate(SQLiteDatabase database)
	{
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_LOG);
		onCreate(database);
	}
}
