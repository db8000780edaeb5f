/*
 * Installs itself as the process-wide handler for uncaught exceptions. When a crash happens, it
 * first writes a text report (package, version, device, thread and stack trace) to a file, then
 * passes the same exception on to the handler that was installed before it. Init must run first,
 * because writeReport needs the Context stored there.
 */
package com.hello.tutor_ko.utils;

import android.content.Context;
import android.os.Build;

import com.hello.tutor_ko.file.FileCache;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 잡히지 않은 예외를 exception 캐시 폴더에 파일(yyMMdd-HH_mm_ss.txt)로 남기고
 * 원래의 기본 처리기에 넘긴다. TutorApp 이 super.onCreate() 전에 Init 한다.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    /**
     * A single shared instance. getInstance is synchronized, so concurrent first calls still
     * create only one.
     */
    private static ErrorReporter sInstance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mPreviousHandler;

    public static synchronized ErrorReporter getInstance() {
        if (sInstance == null) {
            sInstance = new ErrorReporter();
        }
        return sInstance;
    }

    private ErrorReporter() {
    }

    public void Init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 두 번 불려도 자기 자신에게 넘기지 않는다.
        if (current != this) {
            mPreviousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Any failure while writing the report is caught here, so the previous handler is
            // still called.
            writeReport(thread, ex);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (mPreviousHandler != null) {
            // If there was no earlier handler, this method returns after writing the report and
            // does nothing else with the exception.
            mPreviousHandler.uncaughtException(thread, ex);
        }
    }

    private void writeReport(Thread thread, Throwable ex) throws Exception {
        // The file name comes from the current time, so each crash writes to its own file in the
        // exception folder. FileWriter replaces any file with the same name.
        File file = new File(FileCache.getExceptionFile(mContext), TimeUtil.getErrorReportFileFormat() + ".txt");
        PrintWriter writer = new PrintWriter(new FileWriter(file));
        try {
            writer.println("package: " + mContext.getPackageName());
            writer.println("version: " + Utils.getVersionName(mContext));
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " (API " + Build.VERSION.SDK_INT + ")");
            writer.println("thread: " + thread.getName());
            writer.println();
            ex.printStackTrace(writer);
        } finally {
            // Closing in finally flushes what was written, even if a later line throws.
            writer.close();
        }
    }
}
