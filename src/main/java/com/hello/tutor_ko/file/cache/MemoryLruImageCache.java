/*
 * Volley's ImageLoader reads and writes decoded bitmaps here by key. Because sizeOf reports each
 * bitmap's byte count, the maxSize passed in is a byte budget. LruCache evicts the least recently
 * used entries once the running total goes over that budget.
 */
package com.hello.tutor_ko.file.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Description : 바이트 크기로 제한하는 메모리 Bitmap LRU Cache (Volley ImageCache 구현)
 */
public class MemoryLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    /**
     * @param maxSize - 최대 크기 (byte)
     */
    public MemoryLruImageCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // The reported size must stay the same while the bitmap is cached, because LruCache
        // subtracts this same value on eviction to keep its total correct.
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // LruCache rejects a null key or value with a NullPointerException, so a null bitmap
        // cannot be stored.
        put(url, bitmap);
    }
}
