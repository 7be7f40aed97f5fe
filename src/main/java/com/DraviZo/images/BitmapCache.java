package com.DraviZo.images;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded in-memory cache of bitmaps by key, dropping the least recently used entry when full.
 * Evicted bitmaps are not recycled, because a caller may still be drawing them.
 */
public class BitmapCache {

    private final int maxEntries;
    private final LinkedHashMap<String, Bitmap> entries;

    /**
     * @param initialCapacity entries the map is sized for at the start, e.g. 12 for the twelve
     *                        diamond letters A-L at one size
     * @param maxEntries      most entries kept, e.g. 64 holds every avatar the avatar list shows
     */
    public BitmapCache(int initialCapacity, int maxEntries) {
        this.maxEntries = Math.max(1, maxEntries);
        // Access order, so the eldest entry is the least recently used one.
        this.entries = new LinkedHashMap<String, Bitmap>(Math.max(1, initialCapacity), 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                return size() > BitmapCache.this.maxEntries;
            }
        };
    }

    /**
     * Returns the bitmap stored under key, or null when there is none. A bitmap recycled since it
     * was stored is dropped and null is returned, so the caller loads it again.
     */
    public synchronized Bitmap get(String key) {
        Bitmap bitmap = entries.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            entries.remove(key);
            return null;
        }
        return bitmap;
    }

    /**
     * Stores bitmap under key, replacing any earlier one; a null bitmap removes the key.
     */
    public synchronized void put(String key, Bitmap bitmap) {
        if (bitmap == null) {
            entries.remove(key);
        } else {
            entries.put(key, bitmap);
        }
    }
}
