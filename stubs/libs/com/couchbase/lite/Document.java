/*
 * Stand-in for Couchbase Lite 2.x (see CouchbaseLiteException): a document's id and properties.
 */
package com.couchbase.lite;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * getString here turns any non-null property into text, where Couchbase Lite gives null for a
 * value that is not a String.
 */
public class Document {
    final String id;
    final JSONObject properties;

    Document(String id, JSONObject properties) {
        this.id = id;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public List<String> getKeys() {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) keys.add(it.next());
        return keys;
    }

    public Object getValue(String key) {
        return properties.opt(key);
    }

    public String getString(String key) {
        Object value = properties.opt(key);
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        return properties.optInt(key, 0);
    }

    public long getLong(String key) {
        return properties.optLong(key, 0);
    }

    public double getDouble(String key) {
        return properties.optDouble(key, 0);
    }

    public MutableDocument toMutable() {
        try {
            return new MutableDocument(id, new JSONObject(properties.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
