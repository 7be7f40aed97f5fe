package com.DraviZo.images;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded in-memory cache of bitmaps by key, dropping the least recently used entry when full.
 */
public class BitmapCache {

    private final LinkedHashMap<String, Bitmap> entries;

    /**
     * @param initialCapacity entries the map is sized for at the start, e.g. 12 for the twelve
     *                        diamond letters A-L at one size
     * @param maxEntries      most entries kept, e.g. 64 holds every avatar the avatar list shows
     */
    public BitmapCache(int initialCapacity, final int maxEntries) {
        // Access order, so the eldest entry is the least recently used one.
        this.entries = new LinkedHashMap<String, Bitmap>(initialCapacity, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                return size() > maxEntries;
            }
        };
    }

    public synchronized Bitmap get(String key) {
        return entries.get(key);
    }

    public synchronized void put(String key, Bitmap bitmap) {
        entries.put(key, bitmap);
    }
}
