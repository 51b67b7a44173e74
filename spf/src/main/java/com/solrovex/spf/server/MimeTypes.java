/*
 * Maps a file to a MIME type by its extension, using a properties resource that is loaded the
 * first time a lookup runs. Unknown or missing extensions map to "application/octet-stream".
 */
package com.solrovex.spf.server;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

public class MimeTypes {
	private static Properties mimeTypes = null;
	public static String getMimeTypeForExtension(String ext) {
		// If loading fails, the error is swallowed and the table stays empty but non-null. It is
		// not retried, so every lookup then falls back.
		if (mimeTypes == null) {
			mimeTypes = new Properties();
			try {
				InputStream is = MimeTypes.class.getResourceAsStream("file_ext.properties");
				mimeTypes.load(is);
				is.close();
			} catch (Exception e) {
			}
		}
		String mt = mimeTypes.getProperty(ext);
		if (mt == null) {
			mt = "application/octet-stream";
		}
		return mt;
	}
	
	public static String extractExtension(String filename) {
		// The last dot wins: "a.tar.gz" gives "gz", and a name with no dot gives "".
		int indx = filename.lastIndexOf('.');
		if (indx != -1) {
			return filename.substring(indx+1);
		}
		return "";
	}
	
	public static String getMimeTypeForFile(File file) {
		// Names are lowercased, so "photo.JPG" looks up "jpg" and property keys must be lowercase.
		String filename = file.getName().toLowerCase();
		String ext = extractExtension(filename);
		return getMimeTypeForExtension(ext);
	}
}
