package com.dradario.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Downloads songs into the external storage folder /mp3/英文儿歌, under the name MainActivity plays:
 * the decoded last path segment of the url, cut at its first dot, plus ".mp3".
 */
public class HttpDownloader {

	private static final HttpDownloader instance = new HttpDownloader();

	public static HttpDownloader getInstance() {
		return instance;
	}

	/**
	 * @return 0 when the file was downloaded, 1 when it was already there, -1 on any failure, which
	 *         leaves no file under that name.
	 */
	public int downFile(String url) {
		File part = null;
		try {
			String name = URLDecoder.decode(url, "UTF-8");
			name = name.substring(name.lastIndexOf("/") + 1);
			name = name.substring(0, name.indexOf(".")) + ".mp3";
			File dir = new File(Environment.getExternalStorageDirectory() + "/mp3/英文儿歌");
			File file = new File(dir, name);
			if (file.exists()) {
				return 1;
			}
			dir.mkdirs();
			// Written beside the song first, so that a failed download leaves nothing under its name.
			part = File.createTempFile("song", ".part", dir);
			try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			}
			return part.renameTo(file) ? 0 : -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (part != null) {
				part.delete();
			}
		}
	}
}
