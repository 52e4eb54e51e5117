/*
 * Read-only view of a query's method code, action, engine, full URL and parameter map.
 */
package com.quavitia.core.query;

import java.util.HashMap;

public interface QueryInfo {
	int getMethod();

	String getAction();

	String getEngine();

	String getFullUrl();

	HashMap<String, String> getParams();
}
