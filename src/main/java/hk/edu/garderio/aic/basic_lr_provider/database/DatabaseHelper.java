/*
 * Defines the SQLite schema for the content tables and opens a database file built on it. The
 * content tables are manual headers and subheaders, algorithm headers, algorithms and their
 * questions, lectures, and quick-reference headers and entries; a database_info table sits beside
 * them. Table and column names are package-visible constants, so other classes in this package,
 * such as DatabaseInfoDAO, build their queries from the same strings. SQLiteOpenHelper calls
 * onCreate the first time a file is opened, and that runs all nine CREATE statements. Later, one
 * reset method drops and rebuilds all nine tables, and the other empties the eight content tables
 * but keeps the database_info rows.
 */
package hk.edu.garderio.aic.basic_lr_provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Each instance is bound to one database file, chosen by the constructor; every file gets the same
 * nine tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper{
  	
	// Database Version
    private static final int DATABASE_VERSION = 1;

    
    //Table : Database Information
    static final String 
				TABLE_DATABASE_INFO = "database_info",
				KEY_DIID = "diid",
				KEY_NAME = "name", 
				KEY_CUR_VERSION = "current_version",
				KEY_LATEST_VERSION = "latest_version",
				KEY_FILE_SIZE = "file_size",
				KEY_FILE_PATH = "file_path";
    
    /**
     * Every CREATE uses IF NOT EXISTS, so running onCreate again on a file that already has a
     * table leaves that table and its rows as they are.
     */
    private static final String CREATE_TABLE_DATABASE_INFO = "CREATE TABLE IF NOT EXISTS " 
    		+ TABLE_DATABASE_INFO + "("
    			+ KEY_DIID + " INTEGER PRIMARY KEY,"
    			+ KEY_NAME + " TEXT,"
    			+ KEY_CUR_VERSION + " TEXT,"
    			+ KEY_LATEST_VERSION + " TEXT,"
    			+ KEY_FILE_SIZE + " TEXT,"
    			+ KEY_FILE_PATH + " TEXT)";
    
    
    //Table: manual_header Information
    static final String 
				TABLE_MANUAL_HEADER = "manual_header",
				KEY_MHID = "mhid",
    			TABLE_MANUAL_SUB_HEADER = "manual_subheader",
    			KEY_MSHID = "mshid",
    			KEY_PATH = "path";
    
    /**
     * KEY_NAME is reused as the name column of every table except algorithm_question.
     */
    private static final String CREATE_TABLE_MANUAL_HEADER = "CREATE TABLE IF NOT EXISTS " 
    		+ TABLE_MANUAL_HEADER + "("
    			+ KEY_MHID + " INTEGER PRIMARY KEY,"
    			+ KEY_NAME + " TEXT)";
    
    /**
     * A subheader row carries an mhid column with the same name as manual_header's key; no
     * foreign-key constraint is declared, so the two tables are not checked against each other.
     */
    private static final String CREATE_TABLE_MANUAL_SUBHEADER = "CREATE TABLE IF NOT EXISTS " 
    		+ TABLE_MANUAL_SUB_HEADER + "("
    			+ KEY_MSHID + " INTEGER PRIMARY KEY,"
    			+ KEY_MHID + " INTEGER,"
    			+ KEY_NAME + " TEXT,"
    			+ KEY_PATH + " TEXT)"; 
    
    
    //Table: algorithm_header Information
    static final String 
				TABlE_ALGORITHM_HEADER = "algorithm_header",
				KEY_AHID = "ahid",
				KEY_AQID = "aqid",
				KEY_NUM_CHOICE="num_choice";
			

    private static final String CREATE_TABLE_ALGORITHM_HEADER = "CREATE TABLE IF NOT EXISTS " 
    		+ TABlE_ALGORITHM_HEADER + "("
    			+ KEY_AHID + " INTEGER PRIMARY KEY,"
    			+ KEY_NAME + " TEXT)";
    
   

    //Table: algorithm Information
    static final String 
				TABlE_ALGORITHM = "algorithm",
    			KEY_AID = "aid",
			
			    TABlE_ALGORITHM_QUESTION = "algorithm_question",
				KEY_QUESTION = "question",
				KEY_RESPONSE1 = "response1",
				KEY_RESPONSE2 = "response2",
				KEY_RESPONSE3 = "response3",
				KEY_RESPONSE4 = "response4",
				KEY_LINK1 = "link1",
				KEY_LINK2 = "link2",
				KEY_LINK3 = "link3",
				KEY_LINK4 = "link4";
			
				
    /**
     * Each algorithm row stores both an ahid and an aqid, the column names keyed in
     * algorithm_header and algorithm_question.
     */
    private static final String CREATE_TABLE_ALGORITHM = "CREATE TABLE IF NOT EXISTS " 
    		+ TABlE_ALGORITHM + "("
    			+ KEY_AID + " INTEGER PRIMARY KEY,"
    			+ KEY_AHID + " INTEGER,"
    			+ KEY_NAME + " TEXT,"
    			+ KEY_AQID + " INTEGER)";
    
    
/**
 * Holds up to four response texts, each paired with an integer link column, plus num_choice;
 * nothing in the schema ties num_choice to how many response columns are filled.
 */
private static final String CREATE_TABLE_ALGORITHM_QUESTION = "CREATE TABLE IF NOT EXISTS " 
    		+ TABlE_ALGORITHM_QUESTION + "("
    			+ KEY_AQID + " INTEGER PRIMARY KEY,"
    			+ KEY_QUESTION + " TEXT, "
    			+ KEY_RESPONSE1 + " TEXT,"
    			+ KEY_RESPONSE2 + " TEXT,"
    			+ KEY_RESPONSE3 + " TEXT,"
    			+ KEY_RESPONSE4 + " TEXT,"
				+ KEY_LINK1 + " INTEGER,"
				+ KEY_LINK2 + " INTEGER,"
				+ KEY_LINK3 + " INTEGER,"
				+ KEY_LINK4 + " INTEGER,"
				+ KEY_NUM_CHOICE + " INTEGER)";

    
    
  //Table: lecture Information
   static final String 
				TABLE_LECTURE = "lecture",
				KEY_LID = "lid",
				KEY_ORDERING = "ordering";

 
    
	/**
	 * KEY_ORDERING is shared with quick_reference, and both tables store it as INTEGER.
	 */
	private static final String CREATE_TABLE_LECTURE = "CREATE TABLE IF NOT EXISTS " 
    		+ TABLE_LECTURE + "("
    			+ KEY_LID + " INTEGER PRIMARY KEY,"
    			+ KEY_NAME + " TEXT,"
    			+ KEY_PATH + " TEXT,"
    			+ KEY_ORDERING + " INTEGER)";
    
    
    
   //Table: Quick header Information 
    static final String 
				TABLE_QUICK_REFERENCE_HEADER = "quick_reference_header",
				KEY_QRHID = "qrhid",
                TABLE_QUICK_REFERENCE = "quick_reference",
                KEY_QRID = "qrid",
                KEY_FILE_TYPE = "file_type",
                KEY_IS_PRINTABLE = "isPrintable";
				
    
    private static final String CREATE_TABLE_QUICK_REFERENCE_HEADER = "CREATE TABLE IF NOT EXISTS " 
    		+ TABLE_QUICK_REFERENCE_HEADER + "("
    			+ KEY_QRHID + " INTEGER PRIMARY KEY,"
    			+ KEY_NAME + " TEXT)";
	
	   private static final String CREATE_TABLE_QUICK_REFERENCE = "CREATE TABLE IF NOT EXISTS " 
    		+ TABLE_QUICK_REFERENCE + "("
    			+ KEY_QRID + " INTEGER PRIMARY KEY,"
                + KEY_QRHID + " INTEGER,"
    			+ KEY_NAME + " TEXT,"
   				+ KEY_PATH + " TEXT,"
				+ KEY_FILE_TYPE + " INTEGER,"
				+ KEY_ORDERING + " INTEGER)";
				

				
   

    Context context;
    /** The folder named at construction, whose database file this helper opens. */
    String folder;
  	

  	/**
  	 * Opens the base file basic_dhs_provider_db; with this constructor, folder stays null.
  	 */
  	public DatabaseHelper(Context context) {
		super(context, "basic_dhs_provider_db", null, DATABASE_VERSION);
		this.context = context;  	
		
		Log.i("DH","basic_dhs_provider_db");
		Log.i("Create DB",CREATE_TABLE_MANUAL_HEADER);
		
	}
  	
  	/**
  	 * Appends dbname to the base name, so each distinct dbname gets its own file with the same
  	 * schema; for example, dbname "a" opens basic_dhs_provider_db_a. SQLiteOpenHelper creates or
  	 * opens the file lazily, on the first getReadableDatabase or getWritableDatabase call, not
  	 * here.
  	 */
  	public DatabaseHelper(Context context,String dbname) {
        super(context, "basic_dhs_provider_db_"+dbname, null, DATABASE_VERSION);
        this.context = context;
        this.folder = dbname;
        
        Log.i("DH","basic_dhs_provider_db_"+dbname);
    }
  	
    /**
     * Runs when SQLiteOpenHelper creates a new file, and also directly from
     * deleteWholeDatabaseAndRecreate. No table declares a reference to another, so the order of
     * these statements does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
      Log.i("Create DB",CREATE_TABLE_MANUAL_HEADER);
    	db.execSQL(CREATE_TABLE_DATABASE_INFO);
    	db.execSQL(CREATE_TABLE_MANUAL_HEADER);
    	db.execSQL(CREATE_TABLE_MANUAL_SUBHEADER);
    	db.execSQL(CREATE_TABLE_ALGORITHM_HEADER);
    	db.execSQL(CREATE_TABLE_ALGORITHM);
    	db.execSQL(CREATE_TABLE_ALGORITHM_QUESTION);
    	db.execSQL(CREATE_TABLE_LECTURE);
    	db.execSQL(CREATE_TABLE_QUICK_REFERENCE_HEADER);
    	db.execSQL(CREATE_TABLE_QUICK_REFERENCE);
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
    public void deleteWholeDatabaseAndRecreate() {
    	SQLiteDatabase db = this.getWritableDatabase();
    	deleteWholeDatabaseAndRecreate(db);
    }
    
    /**
     * Works on a handle supplied by the caller and does not close it. The drops must come first,
     * because the CREATE statements use IF NOT EXISTS: without the drops, onCreate would keep
     * every existing table with its rows. All stored data is lost, database_info included.
     */
    public void deleteWholeDatabaseAndRecreate(SQLiteDatabase db) {
    	//delete all tables     	
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATABASE_INFO);
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_MANUAL_HEADER);
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_MANUAL_SUB_HEADER);
    	db.execSQL("DROP TABLE IF EXISTS " + TABlE_ALGORITHM_HEADER);
    	db.execSQL("DROP TABLE IF EXISTS " + TABlE_ALGORITHM);
		db.execSQL("DROP TABLE IF EXISTS " + TABlE_ALGORITHM_QUESTION);
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_LECTURE);
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUICK_REFERENCE_HEADER);
    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUICK_REFERENCE);
    	//then create all tables
    	onCreate(db);
    	    	
    }

    
    /**
     * Empties the eight content tables but keeps the rows of database_info, then writes 0.0 into
     * their current_version; latest_version, file_size and file_path stay unchanged. Unlike
     * deleteWholeDatabaseAndRecreate, the schema is not rebuilt. Each statement commits on its
     * own, so an exception partway through leaves the earlier tables already emptied.
     */
    public void deleteRecordResetCurrentDatabaseInfo() {
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	//delete all records
    	db.execSQL("DELETE FROM " + TABLE_MANUAL_HEADER);
    	db.execSQL("DELETE FROM " + TABLE_MANUAL_SUB_HEADER);
    	db.execSQL("DELETE FROM " + TABlE_ALGORITHM_HEADER);
    	db.execSQL("DELETE FROM " + TABlE_ALGORITHM);
    	db.execSQL("DELETE FROM " + TABlE_ALGORITHM_QUESTION);
    	db.execSQL("DELETE FROM " + TABLE_LECTURE);
    	db.execSQL("DELETE FROM " + TABLE_QUICK_REFERENCE_HEADER);
    	db.execSQL("DELETE FROM " + TABLE_QUICK_REFERENCE);
    	
    	
    	//reset current database info version
    	ContentValues values = new ContentValues();
    	values.put(KEY_CUR_VERSION, "0.0");
    	db.update(TABLE_DATABASE_INFO, values, "", null);
		System.out.println("...deleteRecordResetCurrentDatabaseInfo");
    }
}
