/*
 * Contract for a query that exposes its action key and serializes itself to JSON.
 */
package com.quavitia.core.query;

public interface QueryDescriptor {
	String getAction();

	String toJson();
}
