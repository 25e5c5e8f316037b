/*
 * Serializes objects to files named by their keys in the app's cache directory and reads them
 * back. Both directions log failures and never throw, so callers only ever see an absent entry.
 */
package com.jaldevex.youxiangw.utils;

import com.jaldevex.youxiangw.WiseSiteApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Keeps objects in the app's cache folder, one file a key, so that they last past a restart. */
public class FileCache {
	private static final FileCache instance = new FileCache();

	public static FileCache getInstance() {
		return instance;
	}

	/** Stores value under key; an entry already there is replaced only when overwrite is set. */
	public void put(String key, Serializable value, boolean overwrite) {
		File file = file(key);
		// With overwrite false, an entry already present is left as it is and the new value is
		// discarded.
		if (!overwrite && file.exists()) {
			return;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.w("FileCache", key, e);
		}
	}

	/** The object stored under key, or null. */
	public Object get(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w("FileCache", key, e);
			// A file that cannot be read or deserialized, for example after a class change, reads
			// as absent.
			return null;
		}
	}

	private File file(String key) {
		// The key is used as the file name just as it stands.
		return new File(WiseSiteApplication.getContext().getCacheDir(), key);
	}
}
