package com.melrimex.psa2018;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a url to dataPath + filename on the caller's thread. downloadComplete() turns true once
 * the download has ended, whether or not it succeeded; a failed download leaves no file.
 */
public class DownloadManager {
	private volatile boolean complete = false;

	public void DownloadFromUrl(String url, String filename, Context context) {
		String dataPath = context.getSharedPreferences("releaseInfo", Context.MODE_PRIVATE).getString("dataPath", "");
		File part = new File(dataPath + filename + ".part");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} finally {
				conn.disconnect();
			}
			part.renameTo(new File(dataPath + filename));
		} catch (Exception e) {
			e.printStackTrace();
			part.delete();
		}
		complete = true;
	}

	public boolean downloadComplete() {
		return complete;
	}
}
