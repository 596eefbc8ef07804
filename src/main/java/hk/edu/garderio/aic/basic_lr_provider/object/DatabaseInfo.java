/*
 * Caches database records per supported language in one class-wide table, and is also the record
 * type itself. initDatabaseInfo(Context) must run first: it builds the table, and for each
 * language it reads the stored records through DatabaseInfoDAO. When a language has no stored
 * records, it seeds one record per entry of Constant.createDatabaseMap, with empty version, size
 * and path strings, and writes each one through the DAO. Readers then get the cached list, or an
 * array copy of it, by language. resetDatabaseInfo blanks the current versions in memory only, and
 * updateDatabaseInfo writes a single record back. All static methods synchronize on the class.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

import android.content.Context;

import hk.edu.garderio.aic.basic_lr_provider.Constant;
import hk.edu.garderio.aic.basic_lr_provider.Function;
import hk.edu.garderio.aic.basic_lr_provider.database.DatabaseInfoDAO;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseInfo {

    /**
     * Keyed by language code; it stays null until initDatabaseInfo(Context) runs, so every reader
     * before that throws NullPointerException.
     */
    private static Hashtable<Integer, List<DatabaseInfo>> databaseInfoHashTable;

    public static synchronized void initDatabaseInfo(Context context) {

        // A fresh table on each call drops any lists from an earlier load, so calling this again
        // reloads every language from storage.
        databaseInfoHashTable = new Hashtable<>();

        for (int language : Constant.SUPPORT_LANGUAGE_NUMBER) {

            initDatabaseInfo(context, language);
        }
    }

    private static synchronized void initDatabaseInfo(Context context, int language) {

        // Each language reads its own store, chosen by the postfix that Function derives from the
        // language code.
        DatabaseInfoDAO databaseInfoDAO = new DatabaseInfoDAO(context, Function.getDatabaseLangPostfix(language));
        List<DatabaseInfo> databaseInfoList = databaseInfoDAO.getAllDatabaseInfo();

        // An empty result means this language's store has never been seeded, so defaults are built
        // and saved here.
        if (databaseInfoList.size() <= 0) {

            System.out.println("databaseInfoList is empty");

            int i = 1;

            // Ids count up from 1 in the map's iteration order; for example, three map entries
            // give ids 1, 2 and 3, each named by its key's toString().
            for (Map.Entry entry : Constant.createDatabaseMap(context).entrySet()) {

                DatabaseInfo databaseInfo = new DatabaseInfo();
                databaseInfo.setId(i);
                databaseInfo.setName(entry.getKey().toString());
                databaseInfo.setCurrentVersion("");
                databaseInfo.setLatestVersion("");
                databaseInfo.setFileSize("");
                databaseInfo.setFilePath("");
                databaseInfoDAO.insertDatabaseInfo(databaseInfo);

                databaseInfoList.add(databaseInfo);
                i++;
            }
        }

        System.out.println("put " + Function.getDatabaseLangPostfix(language) + " to hash table");
        // Replaces any list already stored for the same language.
        databaseInfoHashTable.put(language, databaseInfoList);
    }

    public static synchronized List<DatabaseInfo> getDatabaseInfoList(int language) {

        // Returns the cached list itself, so changes a caller makes to it or to its records alter
        // the shared state; a language never loaded yields null.
        return databaseInfoHashTable.get(language);
    }

    public static synchronized DatabaseInfo[] getDatabaseInfoArray(int language) {

        System.out.println("getDatabaseInfoArray: " + language);

        List<DatabaseInfo> databaseInfoList = databaseInfoHashTable.get(language);
        // The language must already be loaded, because the list is dereferenced directly; the
        // array is new, but its elements are the cached records.
        DatabaseInfo[] databaseInfoArray = new DatabaseInfo[databaseInfoList.size()];

        for (int i = 0; i < databaseInfoList.size(); i++) {

            databaseInfoArray[i] = databaseInfoList.get(i);
        }

        return databaseInfoArray;
    }

    public static synchronized void resetDatabaseInfo() {

        // Walks every language's list; only the current version is cleared, while the latest
        // version, size and path stay as they were.
        Iterator<Map.Entry<Integer, List<DatabaseInfo>>> iterator = databaseInfoHashTable.entrySet().iterator();

        while (iterator.hasNext()) {

            List<DatabaseInfo> databaseInfoList = iterator.next().getValue();

            for (DatabaseInfo databaseInfo : databaseInfoList) {

                databaseInfo.setCurrentVersion("");
            }
        }
    }

    public static synchronized void updateDatabaseInfo(Context context, DatabaseInfo databaseInfo) {

        // Writes one record through a DAO built from the context alone; the table is not touched,
        // and it already reflects the change if the caller edited a cached record.
        DatabaseInfoDAO databaseInfoDAO = new DatabaseInfoDAO(context);
        databaseInfoDAO.updateDatabaseInfo(databaseInfo);
    }

    /**
     * id is assigned from 1 when defaults are seeded; the versions, size and path are kept as
     * strings.
     */
    private int id;
    private String name;
    private String currentVersion;
    private String latestVersion;
    private String fileSize;
    private String filePath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
