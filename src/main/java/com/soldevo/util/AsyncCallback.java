/*
 * Delivers success, error and progress results from any thread to an IAsyncHandler on the thread
 * that built this object, by posting each call to a Handler bound to that thread's Looper. Before
 * each post, an optional IParentHandler is asked whether delivery is still wanted; if not, only a
 * warning is logged. Exceptions thrown by the wrapped handler are caught and logged inside the
 * posted task.
 */
package com.soldevo.util;

import android.os.Handler;
import android.os.Looper;

public class AsyncCallback<T> {

    static final FetchLogger log = new FetchLogger(AsyncCallback.class);

    IAsyncHandler<T> mHandler;
    IParentHandler mParentHandler;
    /**
     * Bound to the constructing thread's Looper, so posted callbacks run on that thread and not on
     * the caller's.
     */
    protected Handler handler;

    public AsyncCallback(IAsyncHandler<T> mHandler, IParentHandler parentHandler) {
        this.mHandler = mHandler;
        this.mParentHandler = parentHandler;

        // A Handler needs a Looper on the current thread; prepare one if
        // this thread does not have one yet.
        Looper myLooper = Looper.myLooper();

        if (myLooper == null) {
            Looper.prepare();
        }

        // The no-argument Handler constructor takes the current thread's Looper and throws if
        // there is none, which is why the Looper check must come first.
        this.handler = new Handler();
    }

    public AsyncCallback(IAsyncHandler<T> callback) {
        this(callback, null);
    }

    public void onSuccess(final T result) {
        // The operational check happens when the result is reported, not when the posted task
        // later runs.
        if (allowCallback()) {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        mHandler.onSuccess(result);
                    } catch (Exception ex) {
                        log.ex(ex);
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            log.w("Tried to callback.OnSuccess but the handler was not operational");
        }
    }

    public void onError(final String err) {
        if (allowCallback()) {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        mHandler.onError(err);
                    } catch (Exception ex) {
                        log.ex(ex);
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            log.w("Tried to callback.OnError but the handler was not operational");
        }
    }

    public void onProgress(final int percentDone) {
        if (allowCallback()) {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        mHandler.onProgress(percentDone);
                    } catch (Exception ex) {
                        log.ex(ex);
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            log.w("Tried to callback.OnError but the handler was not operational");
        }
    }

    private boolean allowCallback() {
        // With no parent handler every callback is allowed.
        return (mParentHandler != null) ? mParentHandler.isOperational() : true;
    }

    /**
     * Lets the owner veto delivery, checked once per reported result.
     */
    public interface IParentHandler {
        public boolean isOperational();
    }

    public interface IAsyncHandler<T> {
        void onSuccess(T result);

        void onError(String err);

        void onProgress(int num);
    }
}
