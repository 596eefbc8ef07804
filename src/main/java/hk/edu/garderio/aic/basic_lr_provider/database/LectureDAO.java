/*
 * Reads lecture rows into Lecture objects, inserts them and clears the table. Each operation that
 * has two forms offers one that opens a database through the inherited helper and closes it when
 * done, and one that works on a database the caller passes in and leaves open, so several calls
 * can share one open database.
 */
package hk.edu.garderio.aic.basic_lr_provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hk.edu.garderio.aic.basic_lr_provider.object.Lecture;

import java.util.ArrayList;
import java.util.List;

public class LectureDAO extends DatabaseHelper {

    public LectureDAO(Context context) {
        super(context);
    }

    public LectureDAO(Context context, String folder) {
        super(context, folder);
    }

    /**
     * The list is fully built before try-with-resources closes the database.
     */
    public List<Lecture> getAllLecture() {
        try (SQLiteDatabase db = this.getReadableDatabase()){
            return getAllLecture(db);
        }
    }

    public List<Lecture> getAllLecture(SQLiteDatabase db) {
        List<Lecture> lectures = new ArrayList<>();
        String selectSql = String.format("SELECT * FROM %s ORDER BY %s", "lecture", "ordering");

        // On an empty table moveToFirst is false, so an empty list comes back rather than null.
        try (Cursor c = db.rawQuery(selectSql, null)) {
            if (c.moveToFirst()) {
                do {
                    Lecture l = new Lecture();

                    l.setLid(c.getInt(c.getColumnIndex("lid")));
                    l.setName(c.getString(c.getColumnIndex("name")));
                    l.setPath(c.getString(c.getColumnIndex("path")));
                    l.setOrdering(c.getInt(c.getColumnIndex("ordering")));

                    lectures.add(l);
                } while (c.moveToNext());
            }
        }

        return lectures;
    }

    /**
     * Reads only lid, name and path, sorted by lid; it names no ordering column, so each object's
     * ordering stays at whatever a new Lecture holds.
     */
    public List<Lecture> getAllOldLecture(SQLiteDatabase db) {
        List<Lecture> lectures = new ArrayList<>();

        String selectSql = String.format("SELECT * FROM %s ORDER BY %s", "lecture", "lid");
        try (Cursor c = db.rawQuery(selectSql, null)) {
            if (c.moveToFirst()) {
                do {
                    Lecture l = new Lecture();

                    l.setLid(c.getInt(c.getColumnIndex("lid")));
                    l.setName(c.getString(c.getColumnIndex("name")));
                    l.setPath(c.getString(c.getColumnIndex("path")));

                    lectures.add(l);
                } while (c.moveToNext());
            }
        }

        return lectures;
    }

    public void insertLecture(Lecture l) {
        // Null is skipped only here; the overload taking a database expects a non-null lecture.
        if (l == null) return;

        try (SQLiteDatabase db = this.getWritableDatabase()) {
            insertLecture(db, l);
        }
    }

    public void insertLecture(SQLiteDatabase db, Lecture l) {
        ContentValues cv = new ContentValues();

        // A lid of 0 means none was given, so the lid column is left out of the insert.
        if (l.getLid() != 0) {
            cv.put("lid", l.getLid());
        }
        cv.put("name", l.getName());
        cv.put("path", l.getPath());
        cv.put("ordering", l.getOrdering());

        // insert returns the new row ID, or -1 on error; with lid 0 and a returned ID of 7, the
        // lecture's lid becomes 7.
        long id = db.insert("lecture", null, cv);
        // Take over the generated id when none was given
        if (l.getLid() == 0) {
            l.setLid((int) id);
        }
    }

    public void deleteAllRecord() {
        try (SQLiteDatabase db = this.getWritableDatabase()){
            // A null where clause deletes every row; the table itself stays.
            db.delete("lecture", null, null);
        }
    }
}
