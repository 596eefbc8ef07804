/*
 * Stand-in for Couchbase Lite 2.x (see CouchbaseLiteException): a document that can be changed
 * and saved. A new one gets a random id.
 */
package com.couchbase.lite;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class MutableDocument extends Document {
    public MutableDocument() {
        this(UUID.randomUUID().toString());
    }

    public MutableDocument(String id) {
        super(id, new JSONObject());
    }

    MutableDocument(String id, JSONObject properties) {
        super(id, properties);
    }

    private MutableDocument put(String key, Object value) {
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public MutableDocument setString(String key, String value) {
        return put(key, value);
    }

    public MutableDocument setInt(String key, int value) {
        return put(key, value);
    }

    public MutableDocument setLong(String key, long value) {
        return put(key, value);
    }

    public MutableDocument setDouble(String key, double value) {
        return put(key, value);
    }
}
