/*
 * Stand-in for Couchbase Lite 2.x (see CouchbaseLiteException): one folder per database, one
 * JSON file per document.
 */
package com.couchbase.lite;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Files are read and written on each call and nothing is held open; close does nothing here, while
 * Couchbase Lite's close shuts the database so it can no longer be used.
 */
public final class Database {
    private final File folder;

    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        folder = new File(config.directory, name);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new CouchbaseLiteException("Cannot create " + folder, null);
        }
    }

    /** Null when no document has that id. */
    public Document getDocument(String id) {
        File file = new File(folder, id + ".json");
        if (!file.isFile()) return null;
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return new Document(id, new JSONObject(json));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public void save(MutableDocument document) throws CouchbaseLiteException {
        try {
            // written aside and moved in whole, so a reader never sees half a document
            File temp = File.createTempFile(document.getId(), ".tmp", folder);
            Files.write(temp.toPath(), document.properties.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(temp.toPath(), new File(folder, document.getId() + ".json").toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new CouchbaseLiteException("Cannot save " + document.getId(), e);
        }
    }

    public void delete() throws CouchbaseLiteException {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
        if (!folder.delete()) throw new CouchbaseLiteException("Cannot delete " + folder, null);
    }

    public void close() throws CouchbaseLiteException {
    }

    List<Document> allDocuments() {
        List<Document> documents = new ArrayList<>();
        String[] names = folder.list();
        if (names == null) return documents;
        for (String name : names) {
            if (!name.endsWith(".json")) continue;
            Document document = getDocument(name.substring(0, name.length() - 5));
            if (document != null) documents.add(document);
        }
        return documents;
    }
}
