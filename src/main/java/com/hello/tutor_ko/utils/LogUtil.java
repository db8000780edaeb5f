/*
 * Static logging front end that sends each message to logcat, to an open log file, or to both,
 * filtered by a level threshold. openLog turns logging on only in debuggable builds; it sets the
 * level and mode, prunes old log files and opens a new timestamped file. d, i, w and e then route
 * each message through the mode bits, and log does the file writing. The level, mode, on flag and
 * stream are shared static state. After closeLog, or a failed open, file-mode messages are
 * reported to logcat as errors instead.
 */
package com.hello.tutor_ko.utils;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.hello.tutor_ko.application.TutorApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

    private static final String TAG = "CCLog";

    /**
     * A message is emitted when its level is at or below mLevel. The default LEVEL_INFO therefore
     * passes errors, warnings and info, but not debug.
     */
    public static final int LEVEL_ERROR = 0;
    public static final int LEVEL_WARNING = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_DEBUG = 3;

    /**
     * Bit flags tested with AND; MODE_ALL sets both bits.
     */
    public static final int MODE_FILE = 0x01;
    public static final int MODE_LOGCAT = 0x02;
    public static final int MODE_ALL = 0x03;

    private static final String LOG_PREFIX = "log_";
    /**
     * Number of newest log files that removeOldLogs keeps.
     */
    private static final int OLD_LOG_THRESHOLD = 5;

    /**
     * The pattern's length, 11 characters, also tells removeOldLogs where the date part ends in a
     * file name of the form log_MM_dd_HH_mm.txt.
     */
    private static final SimpleDateFormat FILE_DATE_FMT = new SimpleDateFormat("MM_dd_HH_mm");
    private static final SimpleDateFormat LOG_DATE_FMT = new SimpleDateFormat("MM-dd HH:mm:ss");

    private static int mLevel = LEVEL_INFO;
    private static int mMode = MODE_LOGCAT;

    private static FileOutputStream mStream = null;

    private static boolean LOG_ON = true;

    private static final char levelChar[] = {'E', 'W', 'D', 'I'};

    /**
     * Open log file
     * Logging is enabled only in debuggable builds.
     *
     * @return boolean
     */
    public static boolean openLog(String path, int level, int mode) {
        // Recomputed on every call, so it overrides any earlier setLogOn. In a non-debuggable
        // build, the level and mode stay unchanged and the method still returns true.
        LOG_ON = ((TutorApp.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        if (LOG_ON) {
            mLevel = level;
            mMode = mode;

            if ((mode & MODE_FILE) != 0) {
                removeOldLogs(path);

                // The path is joined without a separator, so it must end with one.
                String filename = path + LOG_PREFIX + FILE_DATE_FMT.format(new Date()) + ".txt";

                try {
                    if (mStream != null) {
                        mStream.close();
                    }

                    mStream = new FileOutputStream(new File(filename));
                } catch (IOException e) {
                    Log.e(TAG, "stream error", e);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Close log file
     */
    public static void closeLog() {
        if (mStream != null) {
            try {
                mStream.close();
                mStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setLogOn(boolean on) {
        LOG_ON = on;
    }

    /**
     * Remove old logs
     */
    private static void removeOldLogs(String path) {
        File dir = new File(path);
        File files[] = dir.listFiles();

        // Returns early when the directory cannot be listed or holds at most five entries of any
        // kind.
        if (files == null || files.length <= OLD_LOG_THRESHOLD) {
            return;
        }

        int nLogs = 0;
        long time[] = new long[files.length];
        final int start = LOG_PREFIX.length();
        final int end = start + FILE_DATE_FMT.toPattern().length();

        // Gives each parseable log its timestamp and counts it; every other file keeps 0, which
        // leaves it out of the deletion below.
        for (int i = 0; i < files.length; i++) {
            time[i] = 0;

            String name = files[i].getName();

            if (!name.startsWith(LOG_PREFIX)) {
                continue;
            }

            if (name.length() < end) {
                continue;
            }

            String date = name.substring(start, end);

            try {
                time[i] = FILE_DATE_FMT.parse(date).getTime();
                nLogs++;
            } catch (ParseException e) {
                time[i] = 0;
            }
        }

        // Deletes the oldest logs until five parseable ones remain. With eight, three passes each
        // remove the smallest timestamp and set it to 0 so it is not picked again.
        nLogs -= OLD_LOG_THRESHOLD;

        while (nLogs-- > 0) {
            int index = -1;
            long min = Long.MAX_VALUE;

            for (int i = 0; i < files.length; i++) {
                if (time[i] == 0) {
                    continue;
                }

                if (time[i] < min) {
                    min = time[i];
                    index = i;
                }
            }

            if (index != -1) {
                Log.d(TAG, files[index].getName() + " deleted");
                files[index].delete();
                time[index] = 0;
            }
        }
    }

    /**
     * Debug log
     */
    public static void d(String tag, String msg) {
        if (LOG_ON && LEVEL_DEBUG <= mLevel) {
            if ((mMode & MODE_LOGCAT) != 0) {
                Log.d(tag, msg);
            }
            if ((mMode & MODE_FILE) != 0) {
                log(tag, msg, LEVEL_DEBUG);
            }
        }
    }

    /**
     * Error Log
     */
    public static void e(String tag, String msg) {
        // Every defined level is at least LEVEL_ERROR, so errors pass whenever logging is on.
        if (LOG_ON && mLevel >= LEVEL_ERROR) {
            if ((mMode & MODE_LOGCAT) != 0) {
                Log.e(tag, msg);
            }

            if ((mMode & MODE_FILE) != 0) {
                log(tag, msg, LEVEL_ERROR);
            }
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LOG_ON && mLevel >= LEVEL_ERROR) {
            if ((mMode & MODE_LOGCAT) != 0) {
                Log.e(tag, msg, tr);
            }
            if ((mMode & MODE_FILE) != 0) {
                // The file line appends the throwable's string form to the message.
                log(tag, msg + tr, LEVEL_ERROR);
            }
        }
    }

    /**
     * Information Log
     */
    public static void i(String tag, String msg) {
        if (LOG_ON && LEVEL_INFO <= mLevel) {
            if ((mMode & MODE_LOGCAT) != 0) {
                Log.i(tag, msg);
            }
            if ((mMode & MODE_FILE) != 0) {
                log(tag, msg, LEVEL_INFO);
            }
        }
    }

    /**
     * Warning Log
     */
    public static void w(String tag, String msg) {
        if (LOG_ON && LEVEL_WARNING <= mLevel) {
            if ((mMode & MODE_LOGCAT) != 0) {
                Log.w(tag, msg);
            }
            if ((mMode & MODE_FILE) != 0) {
                log(tag, msg, LEVEL_WARNING);
            }
        }
    }

    /**
     * Write log in file
     */
    private static void log(String tag, String msg, int level) {
        // File output attempted while no stream is open is reported to logcat instead of being
        // written.
        if (mStream == null) {
            Log.e(TAG, "open log first :" + tag + " " + msg);
            return;
        }

        // Each line carries a timestamp, a level letter from levelChar, the tag and the message.
        String str = LOG_DATE_FMT.format(new Date()) + " " + levelChar[level] + " " + tag + " " + msg + "\n";

        // Locking on the stream serialises writes from different threads, and each line is flushed
        // right away.
        synchronized (mStream) {
            try {
                if (mStream != null) {
                    mStream.write(str.getBytes());
                    mStream.flush();
                }
            } catch (IOException e) {
                Log.d(TAG, "error : write( )", e);
            }
        }
    }
}
