/*
 * Keeps a single SQLite copy of a bank list bundled in the app's assets and answers lookups on it.
 * The first getInstance call copies the asset into the files directory once. Every query method
 * then opens that copy lazily into the static database handle, and close resets the handle so the
 * next query reopens it. A missing copy or a failed open leaves the handle null, and the queries
 * then return an empty list or version 0 instead of failing.
 */
package com.quavitia.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quavitia.core.KxApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BankDatabase {
	/**
	 * Created by the first getInstance call; the app passed on later calls is ignored.
	 */
	private static BankDatabase instance = null;
	private KxApplication owner;
	private static SQLiteDatabase database;

	/**
	 * Holds the app's files directory, used as the directory part of the copied file's path.
	 */
	private Object dbDir;

	public static BankDatabase getInstance(KxApplication app) {
		if (instance == null) {
			instance = new BankDatabase(app);
		}
		return instance;
	}

	private BankDatabase(KxApplication app) {
		this.owner = app;
		copyDatabaseFromAssets(app.getApplicationContext());
	}

	// copies the bundled bank database out of the assets on first use
	public void copyDatabaseFromAssets(Context context) {

		if (dbDir == null) {
			dbDir = context.getFilesDir().getAbsolutePath();
		}
		// The copy's name differs from the asset's, and openDatabase builds the same path, so both
		// names must change together. An existing file is never overwritten, so a device that
		// already has the copy keeps it even if the asset changes.
		final File temp = new File(dbDir + "/" + "kxldysbank4.3.db.new.db");

		if (!temp.exists()) {
			InputStream in = null;
			FileOutputStream out = null;
			boolean copied = false;
			try {
				temp.createNewFile();
				out = new FileOutputStream(temp);
				AssetManager assetManager = context.getAssets();
				if (assetManager != null) {
					in = assetManager.open("kxldysbank4.3.db");
					if (in != null) {
						byte[] buf = new byte[8192];
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
						out.flush();
						out.close();
						in.close();
						// Set only after the whole asset is written. Otherwise the finally block
						// deletes the partly written or empty file, so the next construction
						// retries the copy.
						copied = true;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (!copied) {
					temp.delete();
				}
			}
		}
	}

	private synchronized void openDatabase() {
		try {
			File db = new File(dbDir + "/" + "kxldysbank4.3.db.new.db");
			// The null check makes repeated calls share one handle. An SQLException is only logged
			// and leaves the handle null.
			if (database == null && db.exists()) {
				database = SQLiteDatabase.openDatabase(db.getAbsolutePath(),
						null, SQLiteDatabase.OPEN_READWRITE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private synchronized void closeDatabase() {
		if (database != null) {
			database.close();
		}
		// Cleared even when already null so the next query method reopens the file.
		database = null;
	}

	public synchronized void open() {
		openDatabase();
	}

	public synchronized void close() {
		closeDatabase();
	}

	public int getVersion() {
		if (database == null) {
			openDatabase();
		}
		int version = 0;
		if (database != null) {

			Cursor cursor = null;
			try {
				cursor = database.query("version", null, null, null, null,
						null, null, "1");

				// Reads the version column of the first row. If the table has no rows, a row with
				// version 0 is inserted so later calls find it, and 0 is returned. A missing table
				// throws inside the try and also yields 0.
				if (cursor != null && cursor.getCount() > 0) {

					if (cursor.moveToFirst()) {
						version = cursor.getInt(cursor
								.getColumnIndex("version"));
					}
				} else {

					ContentValues value = new ContentValues();
					value.put("version", 0);
					if (database != null) {
						database.insert("version", null, value);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (cursor != null) {
					cursor.close();
				}
			}

		}
		return version;
	}

	public void incrementCount(String bankname) {
		if (database == null) {
			openDatabase();
		}
		if (database != null) {

			Cursor cursor = null;
			try {
				cursor = database.query("ldysbank", null, "name=?",
						new String[] { bankname }, null, null, null, "1");

				// Only an existing row named bankname is changed: its cy is read and written back
				// plus one, e.g. 3 becomes 4. An unknown name changes nothing.
				if (cursor != null && cursor.getCount() > 0 && database != null) {
					cursor.moveToFirst();
					ContentValues counter = new ContentValues();
					counter.put("cy", cursor.getInt(cursor
							.getColumnIndex("cy")) + 1);
					database.update("ldysbank", counter, "name=?",
							new String[] { bankname });
					Log.i("test",
							"add cy bank name = "
									+ cursor.getString(cursor
											.getColumnIndex("name")) + "cy = "
									+ cursor.getInt(cursor.getColumnIndex("cy")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (cursor != null) {
					cursor.close();
				}
			}
		}

	}

	public ArrayList<String> getFrequentBanks() {
		if (database == null) {
			openDatabase();
		}
		ArrayList<String> banks = new ArrayList<String>();
		if (database != null) {

			Cursor cursor = null;
			try {
				// Returns at most 2 names with a positive cy, highest first; banks whose cy is 0
				// or less are left out.
				cursor = database.query("ldysbank", null, "cy>0", null, null,
						null, "cy DESC", "2");
				if (cursor != null) {

					while (cursor.moveToNext()) {
						banks.add(cursor.getString(cursor.getColumnIndex("name")));
						Log.i("test",
								"get cy bank name = "
										+ cursor.getString(cursor
												.getColumnIndex("name"))
										+ "cy = "
										+ cursor.getInt(cursor
												.getColumnIndex("cy")));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (cursor != null) {
					cursor.close();
				}
			}

		}

		return banks;
	}

	public ArrayList<String> getHotBanks() {
		if (database == null) {
			openDatabase();
		}
		ArrayList<String> banks = new ArrayList<String>();
		if (database != null) {

			Cursor cursor = null;
			try {
				// Only rows with hot equal to 1, sorted by name with the device locale's
				// collation, as in getAllBanks.
				cursor = database.query("ldysbank", null, "hot=1", null, null,
						null, "name COLLATE LOCALIZED ASC");

				if (cursor != null) {

					while (cursor.moveToNext()) {
						banks.add(cursor.getString(cursor.getColumnIndex("name")));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (cursor != null) {
					cursor.close();
				}
			}

		}

		return banks;
	}

	public ArrayList<String> getAllBanks() {
		if (database == null) {
			openDatabase();
		}
		ArrayList<String> banks = new ArrayList<String>();

		if (database != null) {

			Cursor cursor = null;
			try {
				cursor = database.query("ldysbank", null, null, null, null,
						null, "name COLLATE LOCALIZED ASC");

				if (cursor != null) {

					while (cursor.moveToNext()) {
						banks.add(cursor.getString(cursor.getColumnIndex("name")));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (cursor != null) {
					cursor.close();
				}
			}

		}
		return banks;

	}

}
