/*
 * Stand-in for Couchbase Lite 2.x (see CouchbaseLiteException): select, from, where, orderBy and
 * limit in one chain, evaluated over every document when executed.
 */
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * In this stub one class holds the whole chain, so clauses come in any order and a repeated call
 * overwrites, whereas Couchbase Lite returns distinct From, Where, OrderBy and Limit types that
 * fix that order.
 */
public final class Query {
    private final SelectResult[] selectResults;
    private DataSource dataSource;
    private Expression where;
    private Ordering[] orderings = new Ordering[0];
    private Expression limit;

    Query(SelectResult[] selectResults) {
        this.selectResults = selectResults;
    }

    public Query from(DataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public Query where(Expression where) {
        this.where = where;
        return this;
    }

    public Query orderBy(Ordering... orderings) {
        this.orderings = orderings;
        return this;
    }

    public Query limit(Expression limit) {
        this.limit = limit;
        return this;
    }

    public ResultSet execute() throws CouchbaseLiteException {
        List<Document> documents = new ArrayList<>();
        for (Document document : dataSource.database.allDocuments()) {
            if (where == null || Boolean.TRUE.equals(where.evaluate(document))) documents.add(document);
        }
        for (int i = orderings.length - 1; i >= 0; i--) {
            Ordering ordering = orderings[i];
            Comparator<Document> comparator = (a, b) ->
                    Expression.compare(ordering.expression.evaluate(a), ordering.expression.evaluate(b));
            documents.sort(ordering.descending ? comparator.reversed() : comparator);
        }
        if (limit != null) {
            int max = ((Number) limit.evaluate(null)).intValue();
            if (documents.size() > max) documents = documents.subList(0, max);
        }
        List<Result> results = new ArrayList<>();
        for (Document document : documents) {
            Object[] values = new Object[selectResults.length];
            for (int i = 0; i < values.length; i++) values[i] = selectResults[i].expression.evaluate(document);
            results.add(new Result(values));
        }
        return new ResultSet(results);
    }
}
