/*
 * Keeps cache entries by key in memory and stores them as one JSON object in an app-private file.
 * load reads the whole file and parses it into a separate map, which it merges into the entries
 * only when every entry parses, so a bad file changes nothing. save turns the entries into JSON,
 * writes them to a ".tmp" file beside the saved one, and renames that file over it. Both methods
 * check the same DownloadHandle after each step that may block, so a cancel from another thread
 * stops the work before the entries or the saved file change.
 */
package com.mivorio.dev230101.app279737;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The audio cache entries by key, saved as one JSON object in an app private file.
 */
public class AudioCacheMap {
    /**
     * The entries load merges into and save writes out; load overwrites keys found in the file and
     * keeps the others.
     */
    private final Map<String, CacheItem> items = new HashMap<>();

    /**
     * Reads the saved map. Throws FileNotFoundException where there is none yet, IOException where
     * the file holds no map. Returns without a change once the handle is cancelled.
     */
    public void load(Context context, String fileName, DownloadHandle handle) throws IOException {
        StringBuilder text = new StringBuilder();
        // openFileInput throws before any reader exists, so on a missing file there is nothing to
        // close.
        Reader reader = new InputStreamReader(context.openFileInput(fileName), "UTF-8");
        try {
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
        } finally {
            reader.close();
        }
        // Checked after the read, which can block for a long time, so a cancel during the read
        // leaves the entries as they were.
        if (handle.isCancelled()) {
            return;
        }
        // Parsing fills this map rather than the entries, so a failure at any key leaves the
        // entries untouched.
        Map<String, CacheItem> loaded = new HashMap<>();
        try {
            JSONObject json = new JSONObject(text.toString());
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject entry = json.getJSONObject(key);
                CacheItem item = new CacheItem();
                item.localPath = entry.optString("localPath", null);
                item.local = entry.optBoolean("local");
                // valueOf throws IllegalArgumentException for an unknown name, caught below; for
                // example, "DOWNLOADED" gives Status.DOWNLOADED.
                item.status = entry.has("status") ? CacheItem.Status.valueOf(entry.getString("status")) : null;
                loaded.put(key, item);
            }
        } catch (JSONException | IllegalArgumentException e) {
            // Text such as "not a map" fails at the JSONObject constructor and reaches the caller
            // as this IOException.
            throw new IOException("no audio cache map in " + fileName, e);
        }
        items.putAll(loaded);
    }

    /**
     * Writes the map beside the saved file, then puts it in its place, so that a cancelled save
     * leaves the saved file as it was.
     */
    public void save(Context context, String fileName, DownloadHandle handle) throws IOException {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                // org.json's put with a null value removes the key, so a null localPath or status
                // is left out, and load reads it back as null.
                json.put(entry.getKey(), new JSONObject()
                        .put("localPath", item.localPath)
                        .put("local", item.local)
                        .put("status", item.status == null ? null : item.status.name()));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (handle.isCancelled()) {
            return;
        }
        // For example, "cache.json" is written first as "cache.json.tmp".
        String tempName = fileName + ".tmp";
        OutputStream out = context.openFileOutput(tempName, Context.MODE_PRIVATE);
        try {
            out.write(json.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        File temp = context.getFileStreamPath(tempName);
        // A second check, because the write can block; the temp file is deleted, so nothing is
        // left beside the saved file.
        if (handle.isCancelled()) {
            temp.delete();
        } else if (!temp.renameTo(context.getFileStreamPath(fileName))) {
            throw new IOException("cannot replace " + fileName);
        }
    }

    /**
     * Each setter goes through item, so setting one field of a new key also creates the entry,
     * with its other fields at null or false.
     */
    public void setLocalPath(String key, String localPath) {
        item(key).localPath = localPath;
    }

    public void setLocal(String key, boolean local) {
        item(key).local = local;
    }

    public void setStatus(String key, CacheItem.Status status) {
        item(key).status = status;
    }

    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }
}
