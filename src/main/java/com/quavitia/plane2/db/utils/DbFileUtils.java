/*
 * Copies a database bundled under the same name in the app's assets into the app's database
 * directory, creating that directory when it is missing and streaming through an 8 KiB buffer. A
 * file already at the destination is left untouched, so once a copy succeeds later calls do
 * nothing; an IOException deletes the partly written file so a later call can try again.
 */
package com.quavitia.plane2.db.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DbFileUtils {

	public static void copyDbFromAssets(Context context,String dbName) {
		File databaseFile = context.getDatabasePath(dbName);
		File destDir = databaseFile.getParentFile();
		if (!destDir.exists()) {
			destDir.mkdir();
		}
		if (!databaseFile.exists()) {
			FileOutputStream os = null;
			InputStream in = null;
			try {
				databaseFile.createNewFile();
				os = new FileOutputStream(databaseFile);
				AssetManager am = context.getAssets();
				if (am != null) {
					in = am.open(dbName);
					if (in != null) {
						int count;
						byte[] buffer = new byte[8*1024];
						while ((count = in.read(buffer)) > 0) {
							os.write(buffer, 0, count);
						}
						os.flush();
						os.close();
						in.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				databaseFile.delete();
			} finally {
				if(in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
}
