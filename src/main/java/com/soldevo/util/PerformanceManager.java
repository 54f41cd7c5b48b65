/*
 * Start times live in one shared concurrent map keyed by label, so a repeated start overwrites the
 * earlier one and each stop consumes its start.
 */
package com.soldevo.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Times what lies between start(label) and stop(label) and logs it.
 */
public class PerformanceManager {

    static final FetchLogger log = new FetchLogger(PerformanceManager.class);

    private static final ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<String, Long>();

    public static void start(String label) {
        startTimes.put(label, System.nanoTime());
    }

    public static void stop(String label) {
        Long startedAt = startTimes.remove(label);
        if (startedAt == null) {
            log.w("Stopped without a start: " + label);
            return;
        }
        // Converts nanoseconds to whole milliseconds, truncating: 2,700,000 ns logs as 2 ms.
        log.d(label + " took " + (System.nanoTime() - startedAt) / 1000000 + " ms");
    }
}
