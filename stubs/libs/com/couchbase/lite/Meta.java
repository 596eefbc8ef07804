/*
 * Stand-in for Couchbase Lite 2.x (see CouchbaseLiteException): the document id as an expression.
 */
package com.couchbase.lite;

public final class Meta {
    public static final Expression id = new Expression() {
        @Override
        Object evaluate(Document document) {
            return document.getId();
        }
    };
}
