/*
 * Checks what the manifest's Application sets up at start, using the TutorApp that Robolectric
 * creates. The test checks the database file, its tables, the tracker and the crash reporting.
 * Process-wide state is reset before the class and after each test, so an earlier class's database
 * holder and exception handler cannot leak in or out.
 */
package com.hello.tutor_ko.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hello.tutor_ko.database.SQLiteORMManager;
import com.hello.tutor_ko.file.FileCache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's Application starts: database opened with its tables, tracker and crash report installed. */
@RunWith(RobolectricTestRunner.class)
public class TutorAppTest {

    @BeforeClass
    public static void freshProcess() throws Exception {
        AppTestSupport.resetProcessState();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    @Test
    public void startOpensDatabaseAndInstallsCrashReporting() throws Exception {
        TutorApp app = (TutorApp) RuntimeEnvironment.getApplication();
        // The static accessor returns the very instance Robolectric created.
        assertSame(app, TutorApp.getApplication());

        SQLiteDatabase db = SQLiteORMManager.getInstance().getHelper().getReadableDatabase();
        assertTrue(app.getDatabasePath("hellotutor.sqlite").exists());
        // Counts only these three tables in sqlite_master, so the result is 3 exactly when all of
        // them exist.
        Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name IN ('book','class','org')", null);
        c.moveToFirst();
        assertEquals(3, c.getInt(0));
        c.close();

        // The tracker's reporter is the default handler and hands on to the app's crash reporter,
        // which writes the report file.
        assertNotNull(app.getTracker());
        // Calls the default handler directly with a marker exception, which must pass it to the
        // crash reporter.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("crash-marker"));
        File[] reports = new File(FileCache.getExceptionFile(app)).listFiles();
        // Exactly one report file is expected, holding the marker's message.
        assertEquals(1, reports.length);
        String text = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("crash-marker"));
    }
}
