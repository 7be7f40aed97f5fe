/*
 * Plays short effects through one SoundPool shared in static fields. init must run before
 * loadSounds, which maps the fixed keys 1 to 12 to pool sample ids; play then takes one of those
 * keys. release frees the pool and clears both the map and the instance, and play then does
 * nothing until init runs again.
 */
package com.dorreza.wordsearch;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {

    private static SoundManager instance;
    private static Context context;
    private static AudioManager am;
    private static SoundPool pool;
    private static HashMap<Integer, Integer> soundIds;
    /**
     * Set true only by the constructor, so playback needs getInstance to have been called.
     */
    private static boolean enabled;

    private SoundManager() {
        enabled = true;
    }

    public static void release() {
        if (pool != null && soundIds != null) {
            pool.release();
            pool = null;
            soundIds.clear();
            instance = null;
        }
    }

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public static void init(Context context) {
        SoundManager.context = context;
        // Up to 31 streams can play at once, all on the music stream.
        pool = new SoundPool(31, AudioManager.STREAM_MUSIC, 0);
        if (pool == null) {
            pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        }
        soundIds = new HashMap<>();
        am = (AudioManager) SoundManager.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Reports only whether getInstance created an instance since the last release, not whether the
     * pool exists.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    public static void loadSounds() {
        if (pool != null && soundIds != null) {
            // Keys are 1 tick, 2 applause, 3 coins, 4 to 11 the eight bubble sounds, and 12 tip.
            soundIds.put(1, pool.load(context, R.raw.tick, 1));
            soundIds.put(2, pool.load(context, R.raw.applause, 1));
            soundIds.put(3, pool.load(context, R.raw.coins, 1));

            soundIds.put(4, pool.load(context, R.raw.bub01, 1));
            soundIds.put(5, pool.load(context, R.raw.bub02, 1));
            soundIds.put(6, pool.load(context, R.raw.bub03, 1));
            soundIds.put(7, pool.load(context, R.raw.bub04, 1));
            soundIds.put(8, pool.load(context, R.raw.bub05, 1));
            soundIds.put(9, pool.load(context, R.raw.bub06, 1));
            soundIds.put(10, pool.load(context, R.raw.bub07, 1));
            soundIds.put(11, pool.load(context, R.raw.bub08, 1));

            soundIds.put(12, pool.load(context, R.raw.tip, 1));
        }
    }

    public static void play(int index, float rate) {
        if (pool != null && soundIds != null && enabled) {
            // Volume follows the music stream's current-to-max ratio; 7 of 15 gives about 0.47 on
            // both channels. Priority is 1, loop 0 plays once, and rate scales the playback speed.
            float volume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC)
                    / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            pool.play(soundIds.get(index), volume, volume, 1, 0, rate);
        }
    }

}
