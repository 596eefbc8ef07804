/*
 * Stores and reads quick reference entries grouped by qrhid. Insert and the full read each have
 * one overload that opens and closes its own database and one that uses a caller's open database
 * and leaves it open. The full read sorts by group, then qrid, while the per-group read filters
 * one qrhid and sorts by the ordering column, so the same entries can come back in different
 * orders.
 */
package hk.edu.garderio.aic.basic_lr_provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_lr_provider.object.QuickReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuickReferenceDAO extends DatabaseHelper {
    /**
     * One table name shared by every query, insert and delete here.
     */
    private final String TABLE_NAME = "quick_reference";

    public QuickReferenceDAO(Context context) {
        super(context);
    }

    public QuickReferenceDAO(Context context, String folder) {
        super(context, folder);
    }

    public int insert(final QuickReference quickReference) {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            return insert(db, quickReference);
        }
    }

    public int insert(final SQLiteDatabase db, final QuickReference quickReference) {
        ContentValues cv = new ContentValues();
        // Every column is written as the object holds it, qrid included; the row ID from insert,
        // -1 on error, is narrowed to int.
        cv.put("qrid", quickReference.getQrid());
        cv.put("qrhid", quickReference.getQrhid());
        cv.put("name", quickReference.getName());
        cv.put("path", quickReference.getPath());
        cv.put("file_type", quickReference.getFileType());
        cv.put("ordering", quickReference.getOrdering());

        long rowId = db.insert(TABLE_NAME, null, cv);
        Log.i("Insert Quick Reference", quickReference.getName() + " inserted");
        return (int) rowId;
    }

    public List<QuickReference> getAll() {
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            return getAll(db);
        }
    }

    public List<QuickReference> getAll(SQLiteDatabase db) {
        List<QuickReference> list = new ArrayList<>();

        // Example: entries qrid 4 with ordering 2 and qrid 5 with ordering 1, both in qrhid 1,
        // come back here as 4 then 5.
        String selectSql = String.format("SELECT * FROM %s ORDER BY %s, %s",
                TABLE_NAME, "qrhid", "qrid");
        try (Cursor c = db.rawQuery(selectSql, null)) {
            if (c.moveToFirst()) {
                do {
                    QuickReference r = new QuickReference();

                    r.setQrid(c.getInt(c.getColumnIndex("qrid")));
                    r.setQrhid(c.getInt(c.getColumnIndex("qrhid")));
                    r.setName(c.getString(c.getColumnIndex("name")));
                    r.setPath(c.getString(c.getColumnIndex("path")));
                    r.setFileType(c.getInt(c.getColumnIndex("file_type")));
                    r.setOrdering(c.getInt(c.getColumnIndex("ordering")));

                    list.add(r);
                } while (c.moveToNext());
            }
        }
        return list;
    }

    public List<QuickReference> getList(final int qrhid) {
        List<QuickReference> list = new ArrayList<>();

        try (SQLiteDatabase db = this.getReadableDatabase()) {
            // qrhid is an int, so %d puts only digits and a sign into the SQL, and the fixed
            // locale keeps that from following the device default. For qrhid 1 the two entries
            // from the full-read example come back as 5 then 4, by ordering; rows with equal
            // ordering have no set order.
            String selectSql = String.format(Locale.TRADITIONAL_CHINESE,
                    "SELECT * FROM %s WHERE %s = %d ORDER BY %s",
                    TABLE_NAME, "qrhid", qrhid, "ordering");

            try (Cursor c = db.rawQuery(selectSql, null)) {
                // A group with no rows gives an empty list.
                if (c.moveToFirst()) {
                    do {
                        QuickReference r = new QuickReference();

                        r.setQrid(c.getInt(c.getColumnIndex("qrid")));
                        r.setQrhid(c.getInt(c.getColumnIndex("qrhid")));
                        r.setName(c.getString(c.getColumnIndex("name")));
                        r.setPath(c.getString(c.getColumnIndex("path")));
                        r.setFileType(c.getInt(c.getColumnIndex("file_type")));
                        r.setOrdering(c.getInt(c.getColumnIndex("ordering")));

                        list.add(r);
                    } while (c.moveToNext());
                }
            }
        }
        return list;
    }

    public void deleteAllRecord() {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            // A null where clause removes every row of the table.
            db.delete(TABLE_NAME, null, null);
        }
    }
}
