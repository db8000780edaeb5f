/*
 * Stores and reads typed values in the app's default SharedPreferences, reached through the
 * application context that TutorApp supplies. Each get returns the value stored under a key, or
 * the given default when the key is absent. Each set or remove writes through the one Editor made
 * in the constructor and commits before it returns. These methods are synchronized on the
 * instance, so one call's put and commit do not interleave with another's.
 */
package com.hello.tutor_ko.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.hello.tutor_ko.application.TutorApp;

import java.util.Iterator;
import java.util.Set;

/**
 * SharedPreference를 이용하여 DB에 해당하는 데이터를 저장한다.
 */
public class Preferences implements LocalSave {

    /**
     * Assigned before the constructor body runs, so the constructor's lookup of the default
     * preferences needs TutorApp.getApplication() to return a usable context at construction time.
     */
    protected Context context = TutorApp.getApplication();
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private boolean tat = false;

    public Preferences() {
        pref = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = pref.edit();
    }

    private SharedPreferences.Editor getPrefEditor() {
        if (editor != null) {
            return editor;
        }

        return pref.edit();
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException
     * instead of returning the default.
     */
    @Override
    public int get(String key, int value) {
        return pref.getInt(key, value);
    }

    @Override
    public long get(String key, long value) {
        return pref.getLong(key, value);
    }

    @Override
    public Float get(String key, float value) {
        return pref.getFloat(key, value);
    }

    @Override
    public String get(String key, String value) {
        return pref.getString(key, value);
    }

    @Override
    public boolean get(String key, boolean value) {
        return pref.getBoolean(key, value);
    }

    @Override
    public synchronized void set(String key, float value) {
        SharedPreferences.Editor editor = getPrefEditor();
        editor.putFloat(key, value);
        editor.commit();
    }

    @Override
    public synchronized void set(String key, int value) {
        SharedPreferences.Editor editor = getPrefEditor();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    public synchronized void set(String key, long value) {
        SharedPreferences.Editor editor = getPrefEditor();
        editor.putLong(key, value);
        editor.commit();
    }

    @Override
    public synchronized void set(String key, String value) {
        SharedPreferences.Editor editor = getPrefEditor();
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public synchronized void set(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefEditor();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    public synchronized void set(Set<String> keys) {

    }

    @Override
    public synchronized void remove(final String key) {
        SharedPreferences.Editor editor = getPrefEditor();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Removes every stored key that is not in retainKeys, all in one commit; with a, b and c
     * stored and retainKeys {b}, a and c are removed. An empty set clears every key.
     */
    public synchronized void remove(Set<String> retainKeys) {
        Iterator<String> it = pref.getAll().keySet().iterator();
        SharedPreferences.Editor editor = getPrefEditor();

        while (it.hasNext()) {
            String curKey = it.next();
            if (!retainKeys.contains(curKey)) {
                editor.remove(curKey);
            }
        }
        editor.commit();
    }

}
