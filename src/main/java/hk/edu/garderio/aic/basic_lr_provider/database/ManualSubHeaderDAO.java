/*
 * Stores and reads manual subheaders, each linked to a header by mhid. Inserts and the full read
 * have one overload that opens and closes its own database and one that uses a caller's open
 * database and leaves it open. The per-header lookup, used when headers are paired with their
 * subheaders, always opens its own database and returns the rows for one mhid in mshid order.
 */
package hk.edu.garderio.aic.basic_lr_provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_lr_provider.object.ManualSubHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ManualSubHeaderDAO extends DatabaseHelper {

    public ManualSubHeaderDAO(Context context) {
        super(context);
    }

    public ManualSubHeaderDAO(Context context, String folder) {
        super(context, folder);
    }

    public int insertManualSubheader(ManualSubHeader header) {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            return insertManualSubheader(db, header);
        }
    }

    /**
     * All four columns are written, mshid included, so a 0 id is stored as given; the row ID from
     * insert, -1 on error, is cast to int.
     */
    public int insertManualSubheader(SQLiteDatabase db, ManualSubHeader header) {
        ContentValues cv = new ContentValues();
        cv.put("mshid", header.getMshid());
        cv.put("mhid", header.getMhid());
        cv.put("name", header.getName());
        cv.put("path", header.getPath());
        long rowId = db.insert("manual_subheader", null, cv);
        Log.i("Insert MSH", header.getName() + " inserted");
        return (int) rowId;
    }

    public List<ManualSubHeader> getAllManualSubheader() {
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            return getAllManualSubheader(db);
        }
    }

    /**
     * Returns every subheader across all headers, sorted by mshid alone, so subheaders of
     * different headers interleave by id.
     */
    public List<ManualSubHeader> getAllManualSubheader(SQLiteDatabase db) {
        List<ManualSubHeader> subheaders = new ArrayList<>();

        String selectSql = String.format("SELECT * FROM %s ORDER BY %s", "manual_subheader", "mshid");
        try (Cursor c = db.rawQuery(selectSql, null)) {
            if (c.moveToFirst()) {
                do {
                    ManualSubHeader h = new ManualSubHeader();

                    h.setMshid(c.getInt(c.getColumnIndex("mshid")));
                    h.setMhid(c.getInt(c.getColumnIndex("mhid")));
                    h.setName(c.getString(c.getColumnIndex("name")));
                    h.setPath(c.getString(c.getColumnIndex("path")));

                    subheaders.add(h);
                } while (c.moveToNext());
            }
        }
        return subheaders;
    }

    public List<ManualSubHeader> getManualSubheaderList(int headerId) {
        List<ManualSubHeader> subheaders = new ArrayList<>();
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            // The query is built from an int, so only digits and a sign enter the text; for
            // headerId 3 it reads SELECT * FROM manual_subheader WHERE mhid = 3 ORDER BY mshid. A
            // fixed locale keeps %d from following the device's default locale.
            String selectSql = String
                    .format(Locale.TRADITIONAL_CHINESE, "SELECT * FROM %s WHERE %s = %d ORDER BY %s", "manual_subheader",
                            "mhid", headerId, "mshid");
            try (Cursor c = db.rawQuery(selectSql, null)) {
                // A header with no subheaders gives an empty list.
                if (c.moveToFirst()) {
                    do {
                        ManualSubHeader h = new ManualSubHeader();

                        h.setMshid(c.getInt(c.getColumnIndex("mshid")));
                        h.setMhid(c.getInt(c.getColumnIndex("mhid")));
                        h.setName(c.getString(c.getColumnIndex("name")));
                        h.setPath(c.getString(c.getColumnIndex("path")));

                        subheaders.add(h);
                    } while (c.moveToNext());
                }
            }
        }
        return subheaders;
    }

    public void deleteAllRecord() {
        try (SQLiteDatabase db = this.getWritableDatabase()){
            // A null where clause clears every subheader row.
            db.delete("manual_subheader", null, null);
        }
    }
}
