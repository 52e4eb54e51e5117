package com.quavitia.plane;

import com.quavitia.plane2.app.MainApplication;

import java.io.File;

/**
 * Where the bundled databases are copied to before they are opened.
 */
public class PlaneDbConfig {

	/**
	 * Directory for the province/city/county database (postal_code_v3.1.db): the application's
	 * database path, created when absent.
	 */
	public static String getRegionDb() {
		String dir = MainApplication.getInstance().getDbPath();
		new File(dir).mkdirs();
		return dir;
	}
}
