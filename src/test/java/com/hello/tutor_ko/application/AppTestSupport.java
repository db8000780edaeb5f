/*
 * Gives Robolectric tests a fresh process-wide state: it clears SQLiteORMManager's static instance
 * by reflection and removes the default uncaught-exception handler.
 */
package com.hello.tutor_ko.application;

import com.hello.tutor_ko.database.SQLiteORMManager;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new TutorApp for every test but keeps static state: drop the process-wide
 * database holder (its helper belongs to the previous test's database) and the uncaught-exception
 * chain, as a new process would. Called before a class (so its first app starts fresh after other
 * classes' tests) and after each test.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void resetProcessState() throws Exception {
        // The field is looked up by name and made accessible, so renaming instance in
        // SQLiteORMManager breaks this call at run time.
        Field instance = SQLiteORMManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
