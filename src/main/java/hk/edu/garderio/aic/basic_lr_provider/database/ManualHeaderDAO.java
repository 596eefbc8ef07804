/*
 * Stores and reads manual headers, and pairs each header with its subheaders. Header reads and
 * inserts have one overload that opens and closes its own database and one that uses a caller's
 * open database. Building the pairs first loads every header, then asks a subheader DAO set up
 * with the same context and folder for each header's subheaders.
 */
package hk.edu.garderio.aic.basic_lr_provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_lr_provider.object.ManualHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.ManualHeaderWithSubheader;

import java.util.ArrayList;
import java.util.List;

public class ManualHeaderDAO extends DatabaseHelper {

    public ManualHeaderDAO(Context context) {
        super(context);
    }

    public ManualHeaderDAO(Context context, String folder) {
        super(context, folder);
    }

    public int insertManualHeader(ManualHeader header) {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            return insertManualHeader(db, header);
        }
    }

    /**
     * mhid is always written, even when 0; the row ID from insert, -1 on error, is narrowed to
     * int.
     */
    public int insertManualHeader(SQLiteDatabase db, ManualHeader header) {
        ContentValues cv = new ContentValues();
        cv.put("mhid", header.getMhid());
        cv.put("name", header.getName());
        long rowId = db.insert("manual_header", null, cv);
        Log.i("Insert MH", header.getName() + " inserted");
        return (int) rowId;
    }

    public List<ManualHeader> getAllManualHeader() {
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            return getAllManualHeader(db);
        }
    }

    /**
     * Sorted by mhid; an empty table gives an empty list.
     */
    public List<ManualHeader> getAllManualHeader(SQLiteDatabase db) {
        List<ManualHeader> headers = new ArrayList<>();
        String selectSql = String.format("SELECT * FROM %s ORDER BY %s", "manual_header", "mhid");
        try (Cursor c = db.rawQuery(selectSql, null)) {
            if (c.moveToFirst()) {
                do {
                    ManualHeader h = new ManualHeader();

                    h.setMhid(c.getInt(c.getColumnIndex("mhid")));
                    h.setName(c.getString(c.getColumnIndex("name")));

                    headers.add(h);
                } while (c.moveToNext());
            }
        }
        return headers;
    }

    public List<ManualHeaderWithSubheader> getManualHeaderWithSubheader() {
        List<ManualHeaderWithSubheader> headerWithSubheaders = new ArrayList<>();
        // This opens and closes its own database before any subheader lookup begins.
        List<ManualHeader> headers = getAllManualHeader();
        // With no headers, no subheader DAO is created and an empty list is returned.
        if (headers.size() > 0) {
            // Subheaders come from the folder this DAO was built with.
            ManualSubHeaderDAO dao = new ManualSubHeaderDAO(context, folder);
            for (ManualHeader h : headers) {
                ManualHeaderWithSubheader x = new ManualHeaderWithSubheader();
                x.setManualHeader(h);
                // Each call opens a separate database for one header, so n headers cost n more
                // opens; context and folder are inherited fields, not declared here.
                x.setManualSubHeaderList(dao.getManualSubheaderList(h.getMhid()));

                headerWithSubheaders.add(x);
            }
        }
        return headerWithSubheaders;
    }

    public void deleteAllRecord() {
        try (SQLiteDatabase db = this.getWritableDatabase()){
            // Removes rows of manual_header only; the code here clears no subheader rows.
            db.delete("manual_header", null, null);
        }
    }
}
