/*
 * Persists and loads algorithm questions, each holding a prompt, four response texts, four integer
 * links and a choice count. An insert maps every field to a column of the algorithm_question
 * table, and getQuestion maps one row back by its aqid key. The single-record calls open the
 * database from the inherited helper and close it on return, while the insert overload that takes
 * a database leaves that to the caller.
 */
package hk.edu.garderio.aic.basic_lr_provider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hk.edu.garderio.aic.basic_lr_provider.object.AlgorithmQuestion;

public class AlgorithmQuestionDAO extends DatabaseHelper {
    private final String TABLE_NAME = "algorithm_question";

    public AlgorithmQuestionDAO(Context context) {
        super(context);
    }

    public AlgorithmQuestionDAO(Context context, String dbLang) {
        super(context, dbLang);
    }

    public int insert(AlgorithmQuestion question) {
        int result = 0;
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            result = this.insert(db, question);
        }
        return result;
    }

    /**
     * All eleven columns are written, whatever value num_choice holds.
     */
    public int insert(SQLiteDatabase db, AlgorithmQuestion question) {
        ContentValues row = new ContentValues();
        row.put("aqid", question.getAqid());
        row.put("question", question.getQuestion());
        row.put("response1", question.getResponse1());
        row.put("response2", question.getResponse2());
        row.put("response3", question.getResponse3());
        row.put("response4", question.getResponse4());
        row.put("link1", question.getLink1());
        row.put("link2", question.getLink2());
        row.put("link3", question.getLink3());
        row.put("link4", question.getLink4());
        row.put("num_choice", question.getNumChoice());

        // Returns the new row id, or -1 on failure, cast to int.
        long isSuccess = db.insert(TABLE_NAME, null, row);
        Log.i("Insert Algorithm Quest", question.getQuestion() + " inserted");

        return (int) isSuccess;
    }

    public AlgorithmQuestion getQuestion(int aqid) {
        AlgorithmQuestion res = null;
        // For aqid 7 this gives "SELECT * FROM algorithm_question WHERE aqid = 7 LIMIT 0, 1";
        // offset 0 and count 1 cap the result at one row, so the loop below runs at most once.
        String query = String.format("SELECT * FROM %s WHERE %s = %s LIMIT 0, 1", TABLE_NAME, "aqid", aqid);
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            try (Cursor cur = db.rawQuery(query, null)) {
                // When no row matches, moveToFirst is false and null is returned, so callers must
                // check for null.
                if (cur.moveToFirst()) {
                    do {
                        AlgorithmQuestion entity = new AlgorithmQuestion();
                        entity.setAqid(cur.getInt(cur.getColumnIndex("aqid")));
                        entity.setQuestion(cur.getString(cur.getColumnIndex("question")));
                        entity.setResponse1(cur.getString(cur.getColumnIndex("response1")));
                        entity.setResponse2(cur.getString(cur.getColumnIndex("response2")));
                        entity.setResponse3(cur.getString(cur.getColumnIndex("response3")));
                        entity.setResponse4(cur.getString(cur.getColumnIndex("response4")));
                        // Links are read as integers, unlike the response columns, which are read
                        // as text.
                        entity.setLink1(cur.getInt(cur.getColumnIndex("link1")));
                        entity.setLink2(cur.getInt(cur.getColumnIndex("link2")));
                        entity.setLink3(cur.getInt(cur.getColumnIndex("link3")));
                        entity.setLink4(cur.getInt(cur.getColumnIndex("link4")));
                        entity.setNumChoice(cur.getInt(cur.getColumnIndex("num_choice")));
                        res = entity;
                    } while (cur.moveToNext());
                }
            }
        }

        return res;
    }

    public void deleteAllRecord() {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            // A null where clause removes all question rows.
            db.delete(TABLE_NAME, null, null);
        }
    }
}
