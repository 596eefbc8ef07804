/*
 * Stand-in for Couchbase Lite 2.x, which no registry here serves: a small working replacement
 * with only the members that the app calls. Documents are JSON files under the context's files
 * dir; queries are evaluated over them.
 */
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
    public CouchbaseLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
