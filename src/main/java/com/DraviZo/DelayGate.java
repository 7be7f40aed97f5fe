package com.DraviZo;

public class DelayGate {
    private int state = 0; // 0=NO, 1=WAIT, 2=YES
    private long startTime = 0;

    // Checks if the delay has passed.
    // Returns TRUE if time is up, FALSE if not started or still waiting.
    public boolean hasElapsed(long delayMs) {
        if (state == 0) return false; // Not triggered yet, so we can't be "up"
        
        if (state == 1) { // We are currently waiting
            if (System.currentTimeMillis() - startTime >= delayMs) {
                state = 2; // Timer just finished
                return true;
            }
        } else if (state == 2) { // Timer already finished
            return true;
        }
        return false;
    }

    // Triggers the delay action
    public void start() {
        // Calling again restarts the wait, even after it finished.
        state = 1; 
        startTime = System.currentTimeMillis();
    }
}
