/*
 * Stand-in for Couchbase Lite 2.x (see CouchbaseLiteException): a sort key, ascending unless
 * descending() is called.
 */
package com.couchbase.lite;

public final class Ordering {
    final Expression expression;
    final boolean descending;

    private Ordering(Expression expression, boolean descending) {
        this.expression = expression;
        this.descending = descending;
    }

    public static Ordering expression(Expression expression) {
        return new Ordering(expression, false);
    }

    public Ordering ascending() {
        return new Ordering(expression, false);
    }

    public Ordering descending() {
        return new Ordering(expression, true);
    }
}
