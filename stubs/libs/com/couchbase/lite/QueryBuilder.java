/*
 * Stand-in for Couchbase Lite 2.x (see CouchbaseLiteException): starts a query.
 */
package com.couchbase.lite;

public final class QueryBuilder {
    public static Query select(SelectResult... results) {
        return new Query(results);
    }
}
