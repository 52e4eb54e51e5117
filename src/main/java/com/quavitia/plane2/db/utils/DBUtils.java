package com.quavitia.plane2.db.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBUtils {

	/**
	 * Copies the asset with this name to the app's database path, but only when no file exists
	 * there yet. An existing file is never overwritten, so a changed asset has to ship under a new
	 * name.
	 */
	public static void checkDatabase(Context context, final String DB_NAME) {
		File file = context.getDatabasePath(DB_NAME);

		File folder = file.getParentFile();
		if (!folder.exists()) {
			// mkdir creates only this one folder level, not missing parents.
			folder.mkdir();
		}

		if (!file.exists()) {
			// 输出流
			FileOutputStream os = null;

			try {
				// The file exists from here on; if the copy below fails, it is removed again so a
				// later call can copy it again.
				file.createNewFile();
				os = new FileOutputStream(file);

				// 输入流
				AssetManager assetManager = context.getAssets();
				if (assetManager != null) {
					InputStream is = assetManager.open(DB_NAME);
					if (is != null) {
						try {
							byte[] buffer = new byte[8192];
							int len;
							while ((len = is.read(buffer)) > 0) {
								os.write(buffer, 0, len);
							}

							os.flush();
							os.close();
						} finally {
							is.close();
						}
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			} finally {
				if (os != null) {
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
