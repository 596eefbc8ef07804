/*
 * Stores and lists algorithm headers, each an ahid and a name, and joins them with their
 * algorithms into AlgorithmWithSubHeader groups. Headers are read in ahid order through
 * getAllHeader, which closes its database before any algorithm is fetched. For each header, an
 * AlgorithmDAO opened with the same dbLang value runs its own query, so a join costs one query for
 * the headers plus one per header.
 */
package hk.edu.garderio.aic.basic_lr_provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_lr_provider.object.Algorithm;
import hk.edu.garderio.aic.basic_lr_provider.object.AlgorithmHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.AlgorithmWithSubHeader;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmHeaderDAO extends DatabaseHelper {
    private final String TABLE_NAME = "algorithm_header";

    public AlgorithmHeaderDAO(Context context) {
        super(context);
    }

    public AlgorithmHeaderDAO(Context context, String dbLang) {
        super(context, dbLang);
    }

    public int insert(AlgorithmHeader header) {
        int result = 0;
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            result = this.insert(db, header);
        }
        return result;
    }

    public int insert(SQLiteDatabase db, AlgorithmHeader header) {
        ContentValues row = new ContentValues();
        row.put("ahid", header.getAhid());
        row.put("name", header.getName());

        // Returns the new row id, or -1 if SQLite rejects the row, narrowed to int.
        long isSuccess = db.insert(TABLE_NAME, null, row);
        Log.i("Insert Algorithm Header", header.getName() + " inserted");

        return (int) isSuccess;
    }

    public List<AlgorithmHeader> getAllHeader() {
        List<AlgorithmHeader> result = new ArrayList<>();
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            result = this.getAllHeader(db);
        }
        return result;
    }

    /**
     * The caller owns db and must keep it open until this returns; only the cursor is closed here.
     */
    public List<AlgorithmHeader> getAllHeader(SQLiteDatabase db) {
        List<AlgorithmHeader> res = new ArrayList<>();
        String query = String.format("SELECT * FROM %s ORDER BY %s", TABLE_NAME, "ahid");
        try (Cursor cur = db.rawQuery(query, null)) {
            if (cur.moveToFirst()) {
                do {
                    AlgorithmHeader entity = new AlgorithmHeader();
                    entity.setAhid(cur.getInt(cur.getColumnIndex("ahid")));
                    entity.setName(cur.getString(cur.getColumnIndex("name")));
                    res.add(entity);
                } while (cur.moveToNext());
            }
        }

        return res;
    }

    /**
     * Pairs each header with its algorithms, keeping header order by ahid and algorithm order by
     * aid. Algorithms come from an AlgorithmDAO bound to the folder this instance was built with.
     */
    public List<AlgorithmWithSubHeader> getAllWithSubHeader() {
        List<AlgorithmWithSubHeader> res = new ArrayList<>();
        // This overload opens and closes its own readable database, so the header list is complete
        // before any algorithm query starts.
        List<AlgorithmHeader> headers = this.getAllHeader();
        if (headers.size() > 0) {
            // Created once and reused for every header; each getList call opens and closes its own
            // database.
            AlgorithmDAO algorithmDAO = new AlgorithmDAO(this.context, folder);
            for (AlgorithmHeader entity : headers) {
                List<Algorithm> list = algorithmDAO.getList(entity.getAhid());
                // headers without any algorithm are skipped
                if (list.size() <= 0) {
                    continue;
                }
                AlgorithmWithSubHeader withSubHeader = new AlgorithmWithSubHeader();
                withSubHeader.setHeader(entity);
                withSubHeader.setAlgorithmList(list);
                // With headers 1 and 2 where only header 2 has algorithms, the result holds a
                // single group, for header 2.
                res.add(withSubHeader);
            }
        }

        return res;
    }

    public void deleteAllRecord() {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            // A null where clause removes every header row.
            db.delete(TABLE_NAME, null, null);
        }
    }
}
