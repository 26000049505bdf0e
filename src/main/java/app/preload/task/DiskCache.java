/*
 * Keeps a process-wide map from scheme-stripped URLs to cache keys, next to a 50 MiB DiskLruCache
 * whose entries hold data in slot 0 and a readiness marker in slot 1. getInstance creates the
 * singleton, and lookup, put, size and loadIndex all read the static instance, so getInstance must
 * run first. CacheEditor opens or checks an entry by key and commit marks it ready, while put also
 * raises a stored count that readCount returns.
 */
package app.preload.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.dash.manifest.Manifest;
import app.media.sdk.core.CacheDirs;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class DiskCache {
	public static DiskCache instance;
	public static DiskLruCache diskCache;
	public static Context appContext;
	public HashMap<String, String> entries;
	/**
	 * The count lives in SharedPreferences, so it survives restarts, while entries is rebuilt in
	 * memory each run.
	 */
	public int readCount(){
		return appContext.getSharedPreferences("", Context.MODE_PRIVATE)
				.getInt("SuperCache", 0);
	}
	public String getCachePath(){
		return diskCache.getDirectory().getAbsolutePath();
	}
	public void release() {
		try {
			diskCache.close();
			instance = null;
			appContext = null;
			entries.clear();
			entries = null;
			index.resources.clear();
			index.resources = null;
			index = null;
		} catch (Exception ex) {
		}
	}

	public DiskCache(Context context) {
		appContext = context;
		entries = new HashMap<String, String>();
		try {
			// The arguments are app version 1, two values per entry and a 52428800-byte (50 MiB)
			// size limit; if opening fails, the error is only logged.
			diskCache = DiskLruCache.open(
					CacheDirs.getDiskCacheDir(appContext, "SuperCache"), 1, 2, 52428800);
		} catch (Exception e) {
			Log.e("SuperCache", "init Error", e);
		}

	}

	public static DiskCache getInstance(Context context) {
		if (instance == null)
			instance = new DiskCache(context);
		return instance;
	}

	public String lookup(String url) {
		String normalizedKey = (url.replace("http://", "")).replace("https://", "");
		return instance.entries.get(normalizedKey);
	}
	public int size() {
		return instance.entries.size();
	}

	public CacheEditor openEditor(String key) throws IOException {
		return new CacheEditor(key);
	}

	public boolean put(String url, String key) {

		String normalizedKey = (url.replace("http://", "")).replace("https://", "");
		// Only the first key for a URL is kept; a repeat returns false and leaves the count
		// unchanged.
		if (instance.entries.get(normalizedKey) == null) {
			instance.entries.put(normalizedKey, key);
			SharedPreferences prefs = appContext.getSharedPreferences("",
					Context.MODE_PRIVATE);
			int newValue = prefs.getInt("SuperCache", 0) + 1;
			// commit writes synchronously, so the new count is stored before put returns.
			prefs.edit().putInt("SuperCache", newValue).commit();
			return true;
		}
		return false;
	}

	// slot 0 holds the data, slot 1 holds "RDY" once the entry is complete
	public final class CacheEditor {
		public String key;
		public DiskLruCache.Editor diskEditor;
		public DiskLruCache.Snapshot snapshot;
		public OutputStream output;
		public boolean ready;

		public CacheEditor(String key) throws IOException {
			this.key = key;
			final DiskLruCache cache = diskCache;
			snapshot = cache.get(key);
			if (snapshot == null) {
				diskEditor = cache.edit(key);
				ready = false;
				output = diskEditor.newOutputStream(0);
			} else {
				// An entry without the marker is removed and no editor is opened, leaving
				// diskEditor and output null and ready false.
				final String cacheStatus = snapshot.getString(1);
				ready = cacheStatus.equals("RDY");
				if (!ready)
					cache.remove(key);
				else {
					InputStream input = snapshot.getInputStream(0);
				}
				snapshot.close();
			}
		}

		public void commit() {
			if (ready)
				return;
			ready = true;
			try {
				// Data is closed and slot 1 set before commit, because a new DiskLruCache entry
				// commits only when every slot was written; on any failure ready goes back to
				// false.
				output.close();
				diskEditor.set(1, "RDY");
				diskEditor.commit();
				snapshot = diskCache.get(key);
				InputStream input = snapshot.getInputStream(0);
				snapshot.close();
			} catch (Exception e) {
				ready = false;
			}
		}

	}

	public Manifest index;

	public void loadIndex(Manifest manifest) {
		if (manifest == null) {
			throw new NullPointerException();
		}
		index = manifest;
		final int resources = index.getResourceCount();
		for (int res = 0; res < resources; ++res) {
			final int clips = index.getSegmentCount(res);
			for (int clip = 0; clip < clips; ++clip) {
				String normalizedKey = index.getSegmentId(res, clip);
				normalizedKey = (normalizedKey.replace("http://", "")).replace(
						"https://", "");

				// Segment ids already present keep their key, new ones map to chunk 0 of their
				// segment, and the stored count is not touched; two resources of three segments
				// add six keys.
				if (instance.entries.get(normalizedKey) == null) {
					instance.entries.put(normalizedKey,
							index.getChunkId(res, clip, 0));
				}

			}
		}

	}

}
