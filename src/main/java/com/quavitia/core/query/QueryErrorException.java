/*
 * Checked exception for query errors, optionally carrying a reason message.
 */
package com.quavitia.core.query;

public class QueryErrorException extends Exception {
    public QueryErrorException() {
    }

    public QueryErrorException(String reason) {
        super(reason);
    }
}
