/*
 * A typed key-value storage contract. The get overloads read by key with a df argument, the set
 * overloads write by key, and remove deletes one key. The float getter returns a boxed Float.
 */
package com.hello.tutor_ko.utils;

import java.util.Set;

public interface LocalSave {
    boolean get(String key, boolean df);
    int get(String key, int df);
    long get(String key, long df);
    Float get(String key, float df);
    String get(String key, String df);

    void set(String key, boolean value);
    void set(String key, int value);
    void set(String key, long value);
    void set(String key, float value);
    void set(String key, String value);
    void set(Set<String> set);

    void remove(String key);
}
