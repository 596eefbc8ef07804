/*
 * Stand-in for Couchbase Lite 2.x (see CouchbaseLiteException): one row of a query's result.
 */
package com.couchbase.lite;

import java.util.Arrays;

public final class Result {
    private final Object[] values;

    Result(Object[] values) {
        this.values = values;
    }

    public String getString(int index) {
        Object value = values[index];
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
