/*
 * Stand-in for Couchbase Lite 2.x (see CouchbaseLiteException): the rows of a query; allResults
 * and iteration hand out the rows not yet taken.
 */
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ResultSet implements Iterable<Result> {
    private final Iterator<Result> rows;

    ResultSet(List<Result> results) {
        rows = results.iterator();
    }

    public List<Result> allResults() {
        List<Result> list = new ArrayList<>();
        rows.forEachRemaining(list::add);
        return list;
    }

    @Override
    public Iterator<Result> iterator() {
        return rows;
    }
}
