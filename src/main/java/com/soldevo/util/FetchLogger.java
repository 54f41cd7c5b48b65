/*
 * Per-class logging wrapper that writes to Android's Log under the class's simple name and, once
 * initLogFile has run, also to a shared java.util.logging file logger. Each level method checks
 * its own flag. A message shorter than MAX_MSG_LENGTH goes out in one call; longer ones are cut
 * into consecutive chunks of at most that length. Warnings and errors are always enabled, while
 * verbose, debug and info can be switched off through the four-argument constructor. The file
 * logger is static, so one initLogFile call enables file output for every instance.
 */
package com.soldevo.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Simple class which wraps the Log class and optionally also writes to a log file
 *
 */
public class FetchLogger {

    /**
     * Longer messages are logged in chunks of this length
     */
    private static int MAX_MSG_LENGTH = 2048;

    /**
     * Set to true by every constructor and final, so warnings cannot be turned off.
     */
    private final boolean showWarningMsgs;
    private boolean showVerboseMsgs = true;
    private boolean showDebugMsgs = true;
    private boolean showInfoMsgs = true;
    private final boolean showErrorMsgs;
    private final String tag;

    /**
     * Shared by all instances; both stay null until initLogFile succeeds, and until then output
     * goes only to logcat.
     */
    static FileHandler logHandler;
    static Logger logger;

    public FetchLogger(Class classId) {
        showWarningMsgs = true;
        showErrorMsgs = true;
        // For example, a logger built with AsyncCallback.class logs under the tag "AsyncCallback".
        tag = classId.getSimpleName();
    }

    /**
     * Warnings and errors stay on; only the verbose, debug and info flags come from the arguments.
     */
    public FetchLogger(Class classId, boolean showVerbal, boolean showDebugs, boolean showInfo) {
        this(classId);
        this.showVerboseMsgs = showVerbal;
        this.showDebugMsgs = showDebugs;
        this.showInfoMsgs = showInfo;
    }

    public boolean showVerbose() {
        return showVerboseMsgs;
    }

    public boolean showDebug() {
        return showDebugMsgs;
    }

    public boolean showInfo() {
        return showInfoMsgs;
    }

    public boolean showWarning() {
        return showWarningMsgs;
    }

    public boolean showError() {
        return showErrorMsgs;
    }

    public void v(String msg) {
        verbose(msg);
    }

    public void verbose(String msg) {
        if (showVerboseMsgs) {
            // A null msg throws NullPointerException here; error is the only level that checks msg
            // before reading its length. A message of exactly 2048 characters takes the chunk path
            // and comes out as one chunk.
            if (msg.length() < MAX_MSG_LENGTH) { // Acceptable length
                Log.v(tag, msg);
                if (logger != null){
                    logger.log(Level.FINEST, msg);
                }
            } else {
                int start = 0;
                boolean cont;
                do {
                    // end is a chunk length, not an index: a 5000-character message yields chunks
                    // [0,2048), [2048,4096) and [4096,5000), of 2048, 2048 and 904 characters.
                    int end = Math.min(MAX_MSG_LENGTH, msg.length() - start);
                    String current = msg.substring(start, start + end);

                    if (!StringUtil.isNullOrEmpty(current)) {
                        Log.v(tag, current);
                        if (logger != null){
                            logger.log(Level.FINEST, current);
                        }
                    }

                    start += end;
                    // The loop stops once start reaches the message length, so no characters are
                    // dropped or repeated.
                    cont = (start < msg.length());
                } while (cont);
            }
        }
    }

    public void d(String msg) {
        debug(msg);
    }

    public void debug(String msg) {
        if (showDebugMsgs) {
            // Same chunking as verbose, written to the file at Level.FINE.
            if (msg.length() < MAX_MSG_LENGTH) { // Acceptable length
                Log.d(tag, msg);
                if (logger != null){
                    logger.log(Level.FINE, msg);
                }
            } else {
                int start = 0;
                boolean cont;
                do {
                    int end = Math.min(MAX_MSG_LENGTH, msg.length() - start);
                    String current = msg.substring(start, start + end);

                    if (!StringUtil.isNullOrEmpty(current)) {
                        Log.d(tag, current);
                        if (logger != null){
                            logger.log(Level.FINE, current);
                        }
                    }

                    start += end;
                    cont = (start < msg.length());
                } while (cont);
            }
        }
    }

    public void i(String msg) {
        info(msg);
    }

    public void info(String msg) {
        if (showInfoMsgs) {
            if (msg.length() < MAX_MSG_LENGTH) { // Acceptable length
                // Info output maps to Level.INFO in the file.
                Log.i(tag, msg);
                if (logger != null){
                    logger.log(Level.INFO, msg);
                }
            } else {
                int start = 0;
                boolean cont = false;
                do {
                    int end = Math.min(MAX_MSG_LENGTH, msg.length() - start);
                    String current = msg.substring(start, start + end);

                    if (!StringUtil.isNullOrEmpty(current)) {
                        Log.i(tag, current);
                        if (logger != null){
                            logger.log(Level.INFO, current);
                        }
                    }

                    start += end;
                    cont = (start < msg.length());
                } while (cont);
            }
        }
    }

    public void w(String msg) {
        warning(msg);
    }

    public void warning(String msg) {
        if (showWarningMsgs) {
            if (msg.length() < MAX_MSG_LENGTH) { // Acceptable length
                // Warnings map to Level.WARNING in the file.
                Log.w(tag, msg);
                if (logger != null){
                    logger.log(Level.WARNING, msg);
                }
            } else {
                int start = 0;
                boolean cont = false;
                do {
                    int end = Math.min(MAX_MSG_LENGTH, msg.length() - start);
                    String current = msg.substring(start, start + end);

                    if (!StringUtil.isNullOrEmpty(current)) {
                        Log.w(tag, current);
                        if (logger != null){
                            logger.log(Level.WARNING, current);
                        }
                    }

                    start += end;
                    cont = (start < msg.length());
                } while (cont);
            }
        }
    }

    public void e(String msg) {
        error(msg);
    }

    public void error(String msg) {
        if (showErrorMsgs) {
            // Unlike the other levels, error filters msg through StringUtil.isNullOrEmpty before
            // reading its length, and it maps to Level.SEVERE.
            if (!StringUtil.isNullOrEmpty(msg)) {
                if (msg.length() < MAX_MSG_LENGTH) { // Acceptable length
                    Log.e(tag, msg);
                    if (logger != null){
                        logger.log(Level.SEVERE, msg);
                    }
                } else {
                    int start = 0;
                    boolean cont = false;
                    do {
                        int end = Math.min(MAX_MSG_LENGTH, msg.length() - start);
                        String current = msg.substring(start, start + end);

                        if (!StringUtil.isNullOrEmpty(current)) {
                            Log.e(tag, current);
                            if (logger != null){
                                logger.log(Level.SEVERE, current);
                            }
                        }

                        start += end;
                        cont = (start < msg.length());
                    } while (cont);
                }
            }
        }
    }

    public void ex(Exception e) {
        exception(e);
    }

    public void exception(Exception e) {
        exception(null, e);
    }

    public void exception(String msg, Exception e) {

        // Only the message reaches logcat and the file; the exception's stack trace goes to
        // standard error through printStackTrace.
        if (!StringUtil.isNullOrEmpty(msg)) {
            Log.e(tag, msg);
            if (logger != null){
                logger.log(Level.SEVERE, msg);
            }
        }

        if (e != null) {
            e.printStackTrace();
        }
    }

    public void t(Throwable t) {
        throwable(t);
    }

    public void throwable(Throwable t) {
        // Logs only the throwable's toString, with no stack trace; a null t throws
        // NullPointerException.
        error(t.toString());
    }

    public static void initLogFile(Context context) {
        try {
            // Create directory for log files if it does not exist
            String logDirectory = context.getFilesDir() + "/log";
            // The log directory sits under the app's private files directory.
            File data = new File(logDirectory);
            if (!data.exists()){
                data.mkdir();
            }

            // Save the file with the name "fetchlog_%g.log
            // %g is the generation number of the file, i.e. 0,1,2,3,4 :: 0 being the most recent
            // limit set, file, 100K max per file, max 5 files
            logDirectory = logDirectory + "/fetchlog_%g.log";
            // The rotation limit is 100 * 1024 = 102400 bytes per file across 5 generations, and
            // with this constructor existing files are overwritten rather than appended.
            logHandler = new FileHandler(logDirectory, 100 * 1024, 5);
            logHandler.setFormatter(new SimpleFormatter());
            // getLogger returns the same named logger on every call, and level ALL leaves all
            // filtering to the flags of each FetchLogger.
            logger = Logger.getLogger("com.fetchtv");
            logger.setLevel(Level.ALL);
            logger.addHandler(logHandler);
        } catch (IOException ioe) {
            // If creating the FileHandler fails, the handler is not added, and on a first call
            // logger stays null, so only logcat output continues.
            Log.e("FetchLogger", "Error creating log file: " + ioe.getLocalizedMessage());
        }
    }
}
