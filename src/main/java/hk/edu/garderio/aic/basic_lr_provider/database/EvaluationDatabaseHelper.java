/*
 * Opens a separate evaluation database file holding response forms and the responses that belong
 * to them, linked through the rfid column. onCreate builds the two tables the first time the file
 * is opened. deleteAllRecord drops and recreates both tables, which empties them.
 */
package hk.edu.garderio.aic.basic_lr_provider.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class EvaluationDatabaseHelper extends SQLiteOpenHelper {
  	
	// Database Version
    private static final int DATABASE_VERSION = 2;

    //Table: response_form Information
    static final String 
				TABLE_RESPONSE_FORM = "response_form",
				KEY_RFID = "rfid", 
				KEY_SN = "sn",
				KEY_FORM_TYPE = "form_type",
				KEY_START_TIME = "start_time",
				KEY_END_TIME = "end_time",
				KEY_SCORE = "score",
				KEY_STATUS = "status";
    
    /**
     * The start and end times are stored as TEXT, while score, status and form_type are INTEGER.
     */
    private static final String CREATE_TABLE_RESPONSE_FORM = "CREATE TABLE IF NOT EXISTS " 
    		+ TABLE_RESPONSE_FORM + "("
    			+ KEY_RFID + " INTEGER PRIMARY KEY,"
    			+ KEY_SN + " TEXT,"
    			+ KEY_FORM_TYPE + " INTEGER,"
    			+ KEY_START_TIME + " TEXT,"
    			+ KEY_END_TIME + " TEXT,"
    			+ KEY_SCORE + " INTEGER,"
    			+ KEY_STATUS + " INTEGER)";
    
    static final String 
		TABLE_RESPONSE = "response",
    	KEY_RID = "rid",
    	KEY_QFID = "qfid",
    	KEY_ORDERING = "ordering",
    	KEY_RESPONSE = "response";
    
    /**
     * Each response row names its form through rfid and its position within that form through
     * ordering; no foreign key is declared, so SQLite does not check that the form exists.
     */
    private static final String CREATE_TABLE_RESPONSE = "CREATE TABLE IF NOT EXISTS " 
    		+ TABLE_RESPONSE + "("
    			+ KEY_RID + " INTEGER PRIMARY KEY,"
    			+ KEY_RFID + " INTEGER,"
    			+ KEY_ORDERING + " INTEGER,"
    			+ KEY_RESPONSE + " TEXT)";
    
    static final String 
		KEY_QID = "qid",
		KEY_VERSION = "version",
		KEY_QUESTION = "question",
		KEY_ANSWER = "answer",
		KEY_RESPONSE_TYPE = "response_type",
		KEY_OPTION1 = "option1",
		KEY_OPTION2 = "option2",
		KEY_OPTION3 = "option3",
		KEY_OPTION4 = "option4",
		KEY_OPTION5 = "option5",
		KEY_OPTION6 = "option6";

    Context context;
	private int lang;

  	/**
  	 * Every instance opens the same file, basic_dhs_provider_evaluation, whatever language is
  	 * passed.
  	 */
  	public EvaluationDatabaseHelper(Context context, int language) {
		super(context, "basic_dhs_provider_evaluation", null, DATABASE_VERSION);
		this.context = context;  	 	
		Log.i("DH", "basic_dhs_provider_evaluation");
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
      Log.i("Create DB","Start create");
    	
    	db.execSQL(CREATE_TABLE_RESPONSE_FORM);
    	db.execSQL(CREATE_TABLE_RESPONSE);
    	
    	Log.i("Create DB", "Finish create Table");
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    	Log.i("onUpgrade", "Upgrade in progress");
    	Log.i("onUpgrade", "Finish");
    	
    }
    
    /**
     * Uses the helper's cached writable handle and leaves it open afterwards.
     */
    public void deleteAllRecord() {
    	SQLiteDatabase db = this.getWritableDatabase();
    	deleteAllRecord(db);
    }
    
    /**
     * Drops both tables and recreates them, so all forms and responses are lost. The drops must
     * come before onCreate, because its CREATE statements use IF NOT EXISTS and would otherwise
     * keep the existing tables with their rows.
     */
    public void deleteAllRecord(SQLiteDatabase db) {
    	//delete all tables     	
    	db.execSQL("DROP TABLE IF EXISTS " +TABLE_RESPONSE_FORM);
    	db.execSQL("DROP TABLE IF EXISTS " +TABLE_RESPONSE);
    	onCreate(db);
    	    	
    }
}
