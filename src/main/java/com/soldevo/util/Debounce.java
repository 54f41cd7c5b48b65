package com.soldevo.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class is handy for cases where you don't want a to get fired multiple times within a
 * certian timeframe. A good use like is for the search bar. We don't want to process everykey
 * press, but after x amount of seconds it is safe to say they have stopped typing.
 * 
 * <pre>
 * Debounce<SomeClass> d = new Debounce<SomeClass>(new AsyncCallback<SomeClass>(){
 *     public void onSuccess(SomeClass param) {
 *         doSomething();
 *     }
 * }, 200 );
 * 
 * @Override
 * public void onSomeEvent(SomeParam p) {
 *     d.call(p);
 * }
 * </pre>
 * 
 * @param <T>
 *            same parram you are trying to debounce
 */
public class Debounce<T> {

    static final FetchLogger log = new FetchLogger(Debounce.class);

    private final ScheduledExecutorService sched = Executors.newScheduledThreadPool(1);
    /**
     * Holds at most one pending task per key, so keys need consistent equals and hashCode.
     */
    private final ConcurrentHashMap<T, TimerTask> delayedMap = new ConcurrentHashMap<T, TimerTask>();
    private final AsyncCallback<T> callback;
    private final int defaultInterval;

    public Debounce(AsyncCallback<T> c, int interval) {
        callback = c;
        defaultInterval = interval;
    }

    public void call(T key) {
        call(key, defaultInterval);
    }

    public void call(T key, int newInterval) {

        TimerTask task = new TimerTask(key, newInterval);
        TimerTask existing;
        // If the existing task already fired, extend() returns false. That task removed its key
        // under the same lock, so the retry inserts the new task.
        do {

            existing = delayedMap.putIfAbsent(key, task);
            if (existing == null) {
                log.i("Putting the task in the schedule ");
                // There was no existing task, so schedule
                // the new one for execution and exit
                sched.schedule(task, newInterval, TimeUnit.MILLISECONDS);
            }
        } while (existing != null && !existing.extend(newInterval));
        // loop while there is an existing task and we can't extend it
    }

    /**
     * This method should handle de-allocation of resources. If this timer is not going to be
     * touched again
     */
    public void terminate() {
        log.i("terminating");
        sched.shutdownNow();
    }

    private class TimerTask implements Runnable {

        private final T key;
        private long dueTime;
        private final Object lock = new Object();

        public TimerTask(T key, int interval) {
            log.i("TimerTask constructor");
            this.key = key;
            extend(interval);
        }

        public boolean extend(int milliseconds) {
            log.i("extend");
            synchronized (lock) {
                if (dueTime < 0) { // Task has been shutdown
                    log.i("Task has been shutdown");
                    return false;
                }
                dueTime = System.currentTimeMillis() + milliseconds;
                return true;
            }
        }

        public void run() {
            synchronized (lock) {
                long remaining = dueTime - System.currentTimeMillis();

                if (remaining > 0) { // Re-schedule task
                    log.i("Run - rescheduling");
                    // The task is scheduled only once, and later calls only move dueTime. When it
                    // wakes early it reschedules for the rest: with interval 200 and an extend at
                    // 150 ms, it wakes at 200 and reruns at 350.
                    sched.schedule(this, remaining, TimeUnit.MILLISECONDS);

                } else { // Mark as terminated and invoke callback
                    log.i("Run - Mark as terminated and invoke callback");
                    // A negative dueTime marks the task as fired, so any later extend() returns
                    // false.
                    dueTime = -1;
                    try {
                        callback.onSuccess(key);
                    } finally {
                        // Removal in finally frees the key even when onSuccess throws.
                        delayedMap.remove(key);
                    }
                }
            }
        }
    }
}
