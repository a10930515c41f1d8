/*
 * Static helpers for the external storage root and for reading or writing a whole file as UTF-8
 * text, reporting failure as null or false instead of throwing.
 */
package com.dalsalix.things;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileMem {
	/**
	 * The external storage path while it is mounted, else null.
	 */
	public static String getSdcardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	/**
	 * The file's text, or null when it is missing or unreadable.
	 */
	public static String readTextFile(String path) {
		File file = new File(path);
		// A missing file returns null before any stream is opened.
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The bytes are decoded as UTF-8 only after the whole file is read, so multi-byte
			// characters split across 1024-byte reads stay intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean saveTextFile(String path, String text) {
		try {
			// Creates the file or overwrites its contents; a missing parent directory raises an
			// IOException, reported as false.
			FileOutputStream out = new FileOutputStream(path);
			out.write(text.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
