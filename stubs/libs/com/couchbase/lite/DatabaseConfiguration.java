/*
 * Stand-in for Couchbase Lite 2.x (see CouchbaseLiteException): the configuration only carries
 * the directory that databases live in.
 */
package com.couchbase.lite;

import android.content.Context;

import java.io.File;

public class DatabaseConfiguration {
    final File directory;

    public DatabaseConfiguration(Context context) {
        directory = new File(context.getFilesDir(), "couchbase");
    }
}
