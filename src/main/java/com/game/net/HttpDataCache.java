/*
 * Gives one shared instance per folder through getInstance, so callers using the same folder share
 * one lock. Loads and saves are serialized on that lock, and each key maps to a fixed file name.
 */
package com.game.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/** A file cache: each key's bytes are kept in a file of the folder named by the key's MD5. */
public class HttpDataCache {

	/**
	 * File equality compares path strings, so two File objects with the same path get one
	 * instance; guarded by getInstance's class lock.
	 */
	private static final HashMap<File, HttpDataCache> CACHES = new HashMap<File, HttpDataCache>();
	private final File mFolder;

	private HttpDataCache(File folder) {
		mFolder = folder;
	}

	public static synchronized HttpDataCache getInstance(File folder) {
		HttpDataCache cache = CACHES.get(folder);
		if (cache == null) {
			cache = new HttpDataCache(folder);
			CACHES.put(folder, cache);
		}
		return cache;
	}

	private File fileOf(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			// Signum 1 reads the digest as non-negative, and %032x pads it to 32 hex digits, so a
			// digest whose first byte is 0x00 keeps its full length instead of printing as 30
			// digits.
			return new File(mFolder, String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized byte[] loadData(String key) {
		File file = fileOf(key);
		try {
			// null stands both for no entry and for a read error.
			return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized void saveData(String key, byte[] data) {
		// Run on each save, so the first save works even before the folder exists.
		mFolder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
