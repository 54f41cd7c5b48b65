package com.soldevo.util;

/**
 * Utility class used to implement an exp. back off strategy when we retry some async tasks that
 * fail.
 */
public class BackOffSleeper {

    static final int[] backOffExp = { 1000, 2000, 4000, 8000, 16000, 32000, 64000 };
    // current spot in the backoff array

    int backOffLocation = 0;

    public void threadSleep() {
        try {
            Thread.sleep(getBackOffSleepTime());
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    int getBackOffSleepTime() {
        // Reads, then advances, so sleeps run 1000, 2000, 4000 ms and so on, holding at 64000
        // until reset().
        int sleepTime = backOffExp[backOffLocation];
        if (backOffLocation < backOffExp.length - 1) {
            backOffLocation++;
        }

        return sleepTime;
    }

    public void reset() {
        backOffLocation = 0;
    }
}
