/*
 * Stand-in for com.google.analytics.tracking.android.GAServiceManager of the Google Analytics v3
 * Android SDK, which is not served. Only the members the app calls; it dispatches nothing.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static GAServiceManager sInstance;

    private GAServiceManager() {
    }

    public static synchronized GAServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new GAServiceManager();
        }
        return sInstance;
    }
}
