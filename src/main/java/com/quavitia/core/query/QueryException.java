/*
 * Checked exception raised while reading query results, with optional message.
 */
package com.quavitia.core.query;

public class QueryException extends Exception {
    public QueryException() {
    }

    public QueryException(String msg) {
        super(msg);
    }
}
