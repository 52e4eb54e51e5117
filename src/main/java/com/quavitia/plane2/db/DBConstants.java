/*
 * Holds the airport database file name and its two table names, airports and version.
 */
package com.quavitia.plane2.db;

public class DBConstants {

	// 飞机数据库名称
	public static final String AIRPORT_DATABASE_NAME = "kxairports5.2.db";

	// 飞机表名称
	public static final String AIRPORT_TABLE_AIRPORT = "airports";

	public static final String AIRPORT_TABLE_VERSION = "version";
}
