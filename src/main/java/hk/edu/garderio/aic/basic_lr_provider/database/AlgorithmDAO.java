/*
 * Reads and writes rows of the algorithm table, mapping the aid, ahid, name and aqid columns to
 * and from Algorithm objects. Each method without a database argument opens a database from the
 * inherited helper, then delegates or queries, and closes it when its try block ends. The
 * overloads that take an SQLiteDatabase leave opening and closing to the caller, so several calls
 * can share one open database. Reads return rows sorted by aid, either for the whole table or for
 * one ahid.
 */
package hk.edu.garderio.aic.basic_lr_provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_lr_provider.object.Algorithm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlgorithmDAO extends DatabaseHelper {
    private final String TABLE_NAME = "algorithm";

    public AlgorithmDAO(Context context) {
        super(context);
    }

    /**
     * The dbLang value goes to the helper, which picks the database this instance works on;
     * AlgorithmHeaderDAO builds an AlgorithmDAO this way from its own folder field.
     */
    public AlgorithmDAO(Context context, String dbLang) {
        super(context, dbLang);
    }

    public int insert(Algorithm algorithm) {
        int result = 0;
        // Try-with-resources closes the database as soon as the delegated insert returns, so for a
        // batch of inserts the overload taking a database avoids reopening it each time.
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            result = this.insert(db, algorithm);
        }
        return result;
    }

    public int insert(SQLiteDatabase db, Algorithm algorithm) {
        ContentValues row = new ContentValues();
        row.put("aid", algorithm.getAid());
        row.put("ahid", algorithm.getAhid());
        row.put("name", algorithm.getName());
        row.put("aqid", algorithm.getAqid());

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; the cast to
        // int keeps -1 unchanged.
        long isSuccess = db.insert(TABLE_NAME, null, row);
        Log.i("Insert Algorithm", algorithm.getName() + " inserted");

        return (int) isSuccess;
    }

    public List<Algorithm> getAll() {
        List<Algorithm> res = new ArrayList<>();
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            res = this.getAll(db);
        }
        return res;
    }

    public List<Algorithm> getAll(SQLiteDatabase db) {
        List<Algorithm> res = new ArrayList<>();
        // Gives "SELECT * FROM algorithm ORDER BY aid"; on an empty table moveToFirst is false and
        // the empty list is returned.
        String query = String.format("SELECT * FROM %s ORDER BY %s", TABLE_NAME, "aid");
        try (Cursor cur = db.rawQuery(query, null)) {
            if (cur.moveToFirst()) {
                do {
                    Algorithm entity = new Algorithm();
                    entity.setAid(cur.getInt(cur.getColumnIndex("aid")));
                    entity.setAhid(cur.getInt(cur.getColumnIndex("ahid")));
                    entity.setName(cur.getString(cur.getColumnIndex("name")));
                    entity.setAqid(cur.getInt(cur.getColumnIndex("aqid")));
                    res.add(entity);
                } while (cur.moveToNext());
            }
        }

        return res;
    }

    public List<Algorithm> getList(int ahid) {
        List<Algorithm> res = new ArrayList<>();
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            // For ahid 3 this builds "SELECT * FROM algorithm WHERE ahid = 3 ORDER BY aid"; %d
            // accepts only an integer, so the value lands in the SQL as a number literal.
            String query = String.format(Locale.TRADITIONAL_CHINESE, "SELECT * FROM %s WHERE %s = %d ORDER BY %s", TABLE_NAME, "ahid", ahid, "aid");
            try (Cursor cur = db.rawQuery(query, null)) {
                if (cur.moveToFirst()) {
                    do {
                        Algorithm entity = new Algorithm();
                        entity.setAid(cur.getInt(cur.getColumnIndex("aid")));
                        entity.setAhid(cur.getInt(cur.getColumnIndex("ahid")));
                        entity.setName(cur.getString(cur.getColumnIndex("name")));
                        entity.setAqid(cur.getInt(cur.getColumnIndex("aqid")));
                        res.add(entity);
                    } while (cur.moveToNext());
                }
            }
        }
        return res;
    }

    public void deleteAllRecord() {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            // A null where clause deletes every row of the table.
            db.delete(TABLE_NAME, null, null);
        }
    }
}
