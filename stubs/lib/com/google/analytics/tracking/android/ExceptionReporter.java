/*
 * Stand-in for com.google.analytics.tracking.android.ExceptionReporter of the Google Analytics v3
 * Android SDK, which is not served. It reports nothing and hands every uncaught exception on to
 * the handler it wraps, as the real one does after reporting.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mOriginalHandler;

    public ExceptionReporter(EasyTracker tracker, GAServiceManager serviceManager,
                             Thread.UncaughtExceptionHandler originalHandler, Context context) {
        // The tracker, service manager and context are ignored; the SDK sends and dispatches the
        // report through them.
        mOriginalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (mOriginalHandler != null) {
            mOriginalHandler.uncaughtException(thread, throwable);
        }
    }
}
