package com.soldevo.util;

/**
 * Class used for basic synchrazition of threads
 */
public class Semaphore {

    static final FetchLogger log = new FetchLogger(Semaphore.class);
    /**
     * Starts available, so the first getOrWait returns at once. Releases do not accumulate, so
     * repeated release calls admit only one waiter.
     */
    private boolean signal = true;
    String name = "";

    public Semaphore() {

    }

    public Semaphore(String name) {
        this.name = name;
    }

    public synchronized void release() {
        log.d(name + " - releasing");
        this.signal = true;
        this.notify();// This will wake up one waiting thread.
        log.d(name + " - released");
    }

    public synchronized void getOrWait() throws InterruptedException {
        log.d(name + " - getOrWait");
        // Loop guards against spurious wakeups
        while (!this.signal)
            wait();
        this.signal = false;
        log.d(name + " - got");
    }
}
