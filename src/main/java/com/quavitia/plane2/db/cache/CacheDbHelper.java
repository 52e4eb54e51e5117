/*
 * Opens an ORMLite-managed SQLite database of the given name at schema version 1, creating a table
 * for every class listed in tables and, on upgrade, dropping those tables and building them again;
 * SQL errors surface as unchecked RuntimeExceptions.
 */
package com.quavitia.plane2.db.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class CacheDbHelper extends OrmLiteSqliteOpenHelper {

	private static final Class<?>[] tables = {};

	public CacheDbHelper(Context context, String name) {
		// The null cursor factory keeps SQLite's default; raising the version number makes
		// onUpgrade discard the cached rows.
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
		try {
			for (Class<?> c : tables) {
				TableUtils.createTable(connectionSource, c);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs,
			int oldVersion, int newVersion) {
		try {
			for (Class<?> c : tables) {
				TableUtils.dropTable(connectionSource, c, true);
			}
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
