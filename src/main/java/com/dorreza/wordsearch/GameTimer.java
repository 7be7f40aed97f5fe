/*
 * Measures play time across pauses and app restarts, and counts hints and moves. Time is banked in
 * accumulatedMs at each pause and save, while segmentStartMs marks when the current running
 * stretch began. state is 0 after reset, 1 running, 3 paused, 10 finished and 11 abandoned. save
 * and restore round-trip the version, banked time and state as a checksummed pipe-separated
 * string.
 */
package com.dorreza.wordsearch;

import android.text.TextUtils;
import android.util.Log;

import com.DraviZo.DeviceUtils;

/**
 *
 * Keeps track of current time and number of hints and moves used .
 */
public class GameTimer {

	public int hintsUsed = 0;
	public int moves = 0;

	private long accumulatedMs = 0;
	private long segmentStartMs =	 0;
	private int state  = 0;
	private final int version = 1;
	private String timeText = "";
	private int lastSecond = -1;
	
	private GameSession host;

	GameTimer (GameSession host) {
		this.host = host;
		reset();
	}

	// segment means a period between two pauses or resumes
	private synchronized void accumulate() {
		final long now = System.currentTimeMillis();
		accumulatedMs += now - segmentStartMs;
		segmentStartMs = now; // Next segment starts
	}

	public synchronized void start() {
		state = 1;
		segmentStartMs = System.currentTimeMillis();
	}

	public synchronized void reset() {
		state = 0;
		accumulatedMs = 0;
		segmentStartMs =	 0;
	}

	/**
	 * Returns 0 on success, -1 for an empty string, -3 when checksum removal yields null, -2 for
	 * too few fields or another version, and -4 for any parse error. The clock restarts from now,
	 * so time spent while the app was closed is not counted.
	 */
	public synchronized int restore(String str) {
		lastSecond = -1;
		
		if (TextUtils.isEmpty(str)) return -1;
		segmentStartMs = System.currentTimeMillis();
		try {
			str = DeviceUtils.removeChecksum(str);
			if (str == null) return -3;
			String[] values = str.split("\\|");
			if (values.length < 3) return -2;
			if (Integer.parseInt(values[0]) != version) return -2;
			accumulatedMs=		 Long.parseLong(values[1]);
			state = Integer.parseInt(values[2]);
			// An abandoned game is restored as finished
			if (state == 11) {
				state = 10;
			}
			// A paused game is restored as running
			if (state == 3) {
				state = 1;
			}
			return 0;
		} catch (final Throwable ex) {
			Log.d("@@@@ WORDSEARCH", "Load err :"+ex.toString() + " | "+ex.getLocalizedMessage());
			return -4;
		}
	}

	public synchronized void restart() {
		state = 1;
		reset();
		start() ;
	}

	public synchronized void pause() {
		if (state != 1) return;
		// Now stopped and accumulate
		accumulatedMs += System.currentTimeMillis()- segmentStartMs;
		segmentStartMs =	 System.currentTimeMillis()	  ; // Next segment starts
		state = 3;
	}

	public synchronized String save() {
		// A running segment is banked first so the saved total includes it; a game saved while
		// paused (state 3) comes back running.
		if (state == 1) accumulate();
		String s = version + "|"+ accumulatedMs + "|"+ state + "|";
		return DeviceUtils.addChecksum(s);
	}

	public synchronized void finish() {
		// Pausing first banks any running time before the state becomes final.
		pause();
		state = 10;
	}

	public synchronized void abandon() {
		pause();
		state =	 11;
	}

	public int getElapsedMillis() {
		long r = accumulatedMs ;
		if (state == 1) {
			r += System.currentTimeMillis()- segmentStartMs;
		}
		if (r < 0) r = 0;
		return (int) r;
	}

	public int getState() {
		return state;
	}

	/**
	 * @return the elapsed time formatted for display.
	 */
	public String formatTime() {
		final int elapsed = getElapsedMillis();
		// Under ten seconds the cache key is hundredths, so the text changes every 10 ms; after
		// that it changes once per second. For 5430 ms this gives 00:05.43, and for 3725000 ms it
		// gives 1:02:05.
		final boolean shortTime = (elapsed < 10000);
		final int cur = (shortTime) ? (elapsed / 10) : (elapsed / 1000);
		if (lastSecond == cur) return timeText;
		final int hundredths = (shortTime)	 ? ((elapsed / 10) % 100) : 0	;
		int second = elapsed / 1000;
		int minute = second / 60;
		second = second % 60;
		int hour = 0;
		
		// Safety
		if (minute >= 60) {
			hour = minute/60;
			minute -= hour*60;
		}
		
		if (hour > 0) {
			if (shortTime) {
				timeText = String.format("%d:%02d:%02d.%02d", hour, minute, second, hundredths);
			} else {
				timeText = String.format("%d:%02d:%02d", hour, minute, second);
			}
		} else {
			if (shortTime) {
				timeText = String.format("%02d:%02d.%02d", minute, second, hundredths);
			} else {
				timeText = String.format("%02d:%02d", minute, second);
			}
		}

		lastSecond = cur;
		return timeText;
	}
}
