/*
 * Reads and writes quick reference header rows, each a qrhid and a name, in a table of the
 * database opened by the DatabaseHelper superclass, and pairs each header with its quick
 * references. Methods that take no database open one from the helper and close it with
 * try-with-resources. Overloads that take a SQLiteDatabase use the caller's handle and leave it
 * open, so several calls can share one connection. getAllWithSubHeader builds on getAllHeader,
 * then asks QuickReferenceDAO for each header's list by qrhid.
 */
package hk.edu.garderio.aic.basic_lr_provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_lr_provider.object.QuickReference;
import hk.edu.garderio.aic.basic_lr_provider.object.QuickReferenceHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.QuickReferenceWithSubHeader;

import java.util.ArrayList;
import java.util.List;

public class QuickReferenceHeaderDAO extends DatabaseHelper{
	private final String TABLE_NAME = "quick_reference_header";
	
	public QuickReferenceHeaderDAO(Context context){
		super(context);
	}
	
	public QuickReferenceHeaderDAO(Context context, String databaseName)
	{
		super(context, databaseName);
	}
	
	/**
	 * Opens a writable database, delegates to the overload below and closes the database on
	 * return.
	 */
	public int insertHeader(QuickReferenceHeader header)
	{
		try(SQLiteDatabase database = this.getWritableDatabase()){
			int id = insertHeader(database, header);
			return id;	
		}
	}
	
	/**
	 * The caller owns the database and must close it. Returns the new row id from insert cast to
	 * int; SQLiteDatabase.insert reports failure as -1, and the log line is written either way.
	 */
	public int insertHeader(SQLiteDatabase database, QuickReferenceHeader header)
	{
		ContentValues values = new ContentValues();
		values.put("qrhid", header.getQrhid());
		values.put("name", header.getName());
		
		long result = database.insert(TABLE_NAME, null, values);
		Log.i("Insert MH", header.getName() + " inserted");
		return (int)result;
	}
	
	public List<QuickReferenceHeader> getAllHeader()
	{
		try(SQLiteDatabase database = this.getReadableDatabase()) {
			List<QuickReferenceHeader> headerList = getAllHeader(database);
			return headerList;
		}
	}
	
	/**
	 * Rows come back sorted by qrhid ascending. An empty table gives an empty list, because
	 * moveToFirst returns false and the loop is skipped.
	 */
	public List<QuickReferenceHeader> getAllHeader(SQLiteDatabase database)
	{
		List<QuickReferenceHeader> headerList = new ArrayList<>();
		String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", TABLE_NAME, "qrhid");
		try(Cursor c = database.rawQuery(selectQuery, null))
		{
			if(c.moveToFirst()){
				do{
					QuickReferenceHeader header = new QuickReferenceHeader();
					header.setQrhid(c.getInt(c.getColumnIndex("qrhid")));
					header.setName(c.getString(c.getColumnIndex("name")));
					
					headerList.add(header);
				}while(c.moveToNext());
			}		
		}
		return headerList;
	}
	
	/**
	 * Headers with no quick references are left out. Headers are read from this helper's database
	 * and references from the same folder's database, with one query per header.
	 */
	public List<QuickReferenceWithSubHeader> getAllWithSubHeader()
	{
		List<QuickReferenceWithSubHeader> withSubHeaderList = new ArrayList<>();
		List<QuickReferenceHeader> headerList = getAllHeader();
		if(headerList.size() > 0)
		{
			QuickReferenceDAO qrDAO = new QuickReferenceDAO(this.context, folder);
			for(QuickReferenceHeader header : headerList)
			{
				// For headers 1, 2 and 3 where only header 2 has references, the result holds one
				// entry.
				List<QuickReference> qrList = qrDAO.getList(header.getQrhid());
				if(qrList.size() > 0)
				{
					QuickReferenceWithSubHeader withSubHeader = new QuickReferenceWithSubHeader();
					withSubHeader.setReferenceHeader(header);
					withSubHeader.setQuickReferenceList(qrList);
					
					withSubHeaderList.add(withSubHeader);
				}
			}
		}
		return withSubHeaderList;
	}
	
	/**
	 * Deletes every header row but keeps the table.
	 */
	public void deleteAllRecord()
	{
		try(SQLiteDatabase database = this.getWritableDatabase()){
			database.delete(TABLE_NAME, null, null);
		}
	}
}
