/*
 * Stores evaluation documents in a local Couchbase Lite database, and keeps a post-test password
 * in private SharedPreferences. All methods share one static Database handle. getDatabase opens it
 * on first use, and closeDatabase closes it and clears the field. Every query method therefore
 * reopens the handle when a previous call has closed it. The status field marks progress: queries
 * treat 1 as in progress and 2 as waiting for upload, and type 1 marks a pre-test. Some calls
 * close the database when they finish; getDoingEvaluation, getMutableDocumentById and saveDocument
 * leave it open.
 */
package hk.edu.garderio.aic.basic_lr_provider.evaluation;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;
import com.couchbase.lite.Document;
import com.couchbase.lite.Expression;
import com.couchbase.lite.Meta;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Ordering;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;
import com.couchbase.lite.SelectResult;

import hk.edu.garderio.aic.basic_lr_provider.object.MyMutableDocument;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EvaluationDatabaseHelper2 {

    private static final String DB_NAME = "evaluationDb";
    private static final String SHARE_PREF_EVALUATION = "evaluation";
    /**
     * Shared by every method; null means closed, and the next call that needs it opens it again.
     */
    private static Database database;

    public static Database getDatabase(Context context) {
        if (database == null) {
            DatabaseConfiguration config = new DatabaseConfiguration(context);
            try {
                database = new Database(DB_NAME, config);
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                // A failed open returns null, and callers treat null as "nothing to read or
                // write".
                return null;
            }
        }
        return database;
    }

    public static MutableDocument getDoingEvaluation(Context context, int type) {
        if (database == null) {
            Database db = getDatabase(context);
            if (db == null) return null;
        }
        try {
            // Selects only the ids of in-progress documents of the given type, oldest start_time
            // first, and keeps just one.
            Query query = QueryBuilder
                    .select(SelectResult.expression(Meta.id))
                    .from(DataSource.database(database))
                    .where(Expression.property("status").equalTo(Expression.intValue(1))
                            .and(Expression.property("type").equalTo(Expression.intValue(type))))
                    .orderBy(Ordering.expression(Expression.property("start_time")))
                    .limit(Expression.intValue(1));
            ResultSet resultSet = query.execute();
            List<Result> resultList = resultSet.allResults();
            if (resultList.size() > 0) {
                Result result = resultList.get(0);
                // The query returns ids only, so the full document is loaded by id and copied into
                // an editable form.
                Document tempFullDocument = database.getDocument(result.getString(0));
                MutableDocument doc = tempFullDocument.toMutable();
                // Walks the rest of the result set only to log it; the returned document is
                // already chosen.
                Iterator<Result> iterator = resultSet.iterator();
                while (iterator.hasNext()) {
                    Result loopResult = iterator.next();
                    Log.i("DB", "Loop until end " + loopResult.toString());
                }
                for (String key : doc.getKeys()) {
                    Log.i("DB", "key value: " + key + " " + doc.getValue(key));
                }
                // The database stays open here so the caller can edit the document and save it
                // through saveDocument.
                return doc;
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static LinkedList<MutableDocument> getWaitForUploadDocument(Context context) {
        LinkedList<MutableDocument> mutableDocumentLinkedList = new LinkedList<>();
        if (database == null) {
            Database db = getDatabase(context);
            if (db == null) return mutableDocumentLinkedList;
        }
        try {
            // Status 2 documents, oldest start_time first, so uploads go out in the order the
            // evaluations began.
            Query query = QueryBuilder
                    .select(SelectResult.expression(Meta.id))
                    .from(DataSource.database(database))
                    .where(Expression.property("status").equalTo(Expression.intValue(2)))
                    .orderBy(Ordering.expression(Expression.property("start_time")).ascending());
            ResultSet resultSet = query.execute();
            for (Result result : resultSet) {
                Document document = database.getDocument(result.getString(0));
                mutableDocumentLinkedList.add(document.toMutable());
                Log.i("DB", "Loop until end");
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        } finally {
            // Closes on success and on failure; the returned copies were all read before this
            // runs.
            closeDatabase();
        }
        return mutableDocumentLinkedList;
    }

    /**
     * True when any type 1 document has left status 1 (doing), that is, was submitted. Both exit
     * paths close the database.
     */
    public static boolean hasSubmittedPreTest(Context context) {
        if (database == null) {
            Database db = getDatabase(context);
            if (db == null) return false;
        }
        try {
            Query query = QueryBuilder
                    .select(SelectResult.expression(Meta.id))
                    .from(DataSource.database(database))
                    .where(Expression.property("status").notEqualTo(Expression.intValue(1))
                            .and(Expression.property("type").equalTo(Expression.intValue(1))));
            ResultSet resultSet = query.execute();
            // The results are gathered into a list before closing, and only the count is used
            // after that.
            List<Result> allResults = resultSet.allResults();
            closeDatabase();
            return allResults.size() > 0;
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        closeDatabase();
        return false;
    }

    public static LinkedList<MyMutableDocument> getSubmittedPreTestList(Context context) {
        LinkedList<MyMutableDocument> submittedListDoc = new LinkedList<>();
        if (database == null) {
            Database db = getDatabase(context);
            if (db == null) return submittedListDoc;
        }
        try {
            // Selects the id and all properties, but each row is still reloaded by id to get an
            // editable document; newest start_time comes first.
            Query query = QueryBuilder
                    .select(SelectResult.expression(Meta.id),
                            SelectResult.all())
                    .from(DataSource.database(database))
                    .where(Expression.property("status").notEqualTo(Expression.intValue(1))
                            .and(Expression.property("type").equalTo(Expression.intValue(1))))
                    .orderBy(Ordering.expression(Expression.property("start_time")).descending());
            ResultSet resultSet = query.execute();
            for (Result result : resultSet) {
                Log.i("Helper2", "Loop result");
                MyMutableDocument myDoc = new MyMutableDocument();
                // Keeps the id beside the document so a caller can find the same record again
                // later.
                myDoc.setDocumentId(result.getString(0));
                Document tempFullDocument = database.getDocument(result.getString(0));
                MutableDocument doc = tempFullDocument.toMutable();
                myDoc.setMutableDocument(doc);
                submittedListDoc.add(myDoc);
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return submittedListDoc;
    }

    public static MutableDocument getMutableDocumentById(Context context, String id) {
        if (database == null) {
            Database db = getDatabase(context);
            if (db == null) return null;
        }
        // Leaves the database open, like saveDocument, so a fetch-edit-save sequence needs no
        // reopen between steps.
        Document tempDoc = database.getDocument(id);
        return tempDoc.toMutable();
    }

    public static void saveDocument(Context context, MutableDocument mutableDocument) {
        if (database == null) {
            Database db = getDatabase(context);
            if (db == null) return;
        }
        try {
            // Any exception from saving is logged and swallowed, so callers get no sign of
            // failure.
            database.save(mutableDocument);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeDatabase(Context context) {
        if (database == null) {
            Database db = getDatabase(context);
            if (db == null) return;
        }
        try {
            // Closing afterwards clears the static handle, so the next getDatabase call creates a
            // fresh, empty database.
            database.delete();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public static void closeDatabase() {
        if (database == null) return;
        try {
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clears the field even when close throws, so later calls always try a new open
            // instead of reusing the old handle.
            database = null;
        }
    }

    private static SharedPreferences getSharePreference(Context context) {
        return context.getSharedPreferences(SHARE_PREF_EVALUATION, Context.MODE_PRIVATE);
    }

    public static boolean validatePostTestPassword(Context context, String password) {
        SharedPreferences sharedPreferences = getSharePreference(context);
        // An absent key reads as the default empty string.
        String tempStr = sharedPreferences.getString("postTestPassword", "");
        if (tempStr == null) return false;
        return tempStr.equals(password);
    }

    public static void setPostTestPassword(Context context, String password) {
        SharedPreferences sharedPreferences = getSharePreference(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("postTestPassword", password);
        // apply writes in the background and returns at once.
        editor.apply();
    }

    public static boolean checkPostTestPasswordDownloaded(Context context) {
        SharedPreferences sharedPreferences = getSharePreference(context);
        String password = sharedPreferences.getString("postTestPassword", "");
        return password != null && !password.isEmpty();
    }

    public static void removePostTestPassword(Context context) {
        // Stores an empty string rather than removing the key, which
        // checkPostTestPasswordDownloaded reads as not downloaded.
        setPostTestPassword(context, "");
    }

}
