/*
 * Stand-in for Couchbase Lite 2.x (see CouchbaseLiteException): an expression evaluated against
 * one document.
 */
package com.couchbase.lite;

import java.util.Objects;

/**
 * Evaluated in Java per document; equalTo here matches two nulls and compare orders numbers
 * against strings as text, while Couchbase Lite never matches null and sorts numbers before
 * strings.
 */
public abstract class Expression {
    abstract Object evaluate(Document document);

    public static Expression property(String key) {
        return new Expression() {
            @Override
            Object evaluate(Document document) {
                return document.getValue(key);
            }
        };
    }

    public static Expression intValue(int value) {
        return new Expression() {
            @Override
            Object evaluate(Document document) {
                return value;
            }
        };
    }

    public Expression equalTo(Expression other) {
        Expression self = this;
        return new Expression() {
            @Override
            Object evaluate(Document document) {
                return same(self.evaluate(document), other.evaluate(document));
            }
        };
    }

    public Expression notEqualTo(Expression other) {
        Expression self = this;
        return new Expression() {
            @Override
            Object evaluate(Document document) {
                return !same(self.evaluate(document), other.evaluate(document));
            }
        };
    }

    public Expression and(Expression other) {
        Expression self = this;
        return new Expression() {
            @Override
            Object evaluate(Document document) {
                return Boolean.TRUE.equals(self.evaluate(document)) && Boolean.TRUE.equals(other.evaluate(document));
            }
        };
    }

    /** Numbers compare by value, whatever their boxed type. */
    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        return a.toString().compareTo(b.toString());
    }
}
