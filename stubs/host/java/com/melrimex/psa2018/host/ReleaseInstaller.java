// Stand-in for the CMS's release sync, which is not part of the app: installs an event release folder
// (see stubs/cms/) into the app the way the sync would.
package com.melrimex.psa2018.host;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.melrimex.psa2018.DataBaseHelperNEW;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Properties;

public final class ReleaseInstaller {

	private ReleaseInstaller() {
	}

	/**
	 * Copies the release's files/ into a folder of the app, inserts the rows of tables/NAME.tsv (a
	 * header line of column names, then tab-separated rows; lines starting with # are comments) into the
	 * content database that DataBaseHelperNEW creates there, and writes settings.properties into the
	 * preferences "releaseInfo" (whole numbers as ints) with dataPath. Returns dataPath.
	 */
	public static String install(Context context, File release) throws IOException {
		File folder = new File(context.getFilesDir(), "release");
		folder.mkdirs();
		String dataPath = folder.getAbsolutePath() + "/";
		for (File file : new File(release, "files").listFiles()) {
			Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}

		DataBaseHelperNEW helper = new DataBaseHelperNEW(context, dataPath);
		SQLiteDatabase db = helper.getWritableDatabase();
		for (File table : new File(release, "tables").listFiles()) {
			String name = table.getName().replace(".tsv", "");
			String[] columns = null;
			for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8)) {
				if (line.startsWith("#") || line.isEmpty()) {
					continue;
				}
				String[] values = line.split("\t", -1);
				if (columns == null) {
					columns = values;
					continue;
				}
				ContentValues row = new ContentValues();
				for (int i = 0; i < columns.length; i++) {
					row.put(columns[i], values[i]);
				}
				db.insertOrThrow(name, null, row);
			}
		}
		helper.close();

		Properties settings = new Properties();
		try (Reader reader = Files.newBufferedReader(new File(release, "settings.properties").toPath(), StandardCharsets.UTF_8)) {
			settings.load(reader);
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("releaseInfo", Context.MODE_PRIVATE).edit();
		for (String key : settings.stringPropertyNames()) {
			String value = settings.getProperty(key);
			if (value.matches("-?\\d+")) {
				editor.putInt(key, Integer.parseInt(value));
			} else {
				editor.putString(key, value);
			}
		}
		editor.putString("dataPath", dataPath).commit();
		return dataPath;
	}
}
