package com.DraviZo;

import java.util.HashMap;

/**
 * Thin wrapper over a HashMap; int keys are boxed.
 */
public class IntStringMap {

    // --------
    // Map.
    // --------
    private HashMap<Integer, String> map = new HashMap<Integer, String>();


    /**
     * Calls put method very similar to HashMap's.
     *
     * @return the stored value
     */
    public String put(int key, String value) {
        // Returns the given value, not the previous one as HashMap.put does.
        map.put(key, value);
        return value;
    }


    /**
     * Calls get method very similar to HashMap's.
     */
    public String get(int key) {
        // Returns null when the key is absent.
        return map.get(key);
    }

} // <- IntStringMap
