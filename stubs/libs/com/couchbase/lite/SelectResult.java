/*
 * Stand-in for Couchbase Lite 2.x (see CouchbaseLiteException): one column of a query's result.
 */
package com.couchbase.lite;

public final class SelectResult {
    final Expression expression;

    private SelectResult(Expression expression) {
        this.expression = expression;
    }

    public static SelectResult expression(Expression expression) {
        return new SelectResult(expression);
    }

    /** The whole document's properties as one column. */
    public static SelectResult all() {
        return new SelectResult(new Expression() {
            @Override
            Object evaluate(Document document) {
                return document.properties;
            }
        });
    }
}
