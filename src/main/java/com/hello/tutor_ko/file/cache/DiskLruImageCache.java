/*
 * Stores bitmaps on disk in a size-limited least-recently-used cache, compressed with the format
 * and quality given at construction. Keys are hashed into cache-safe names before every access. If
 * the cache fails to open, mDiskCache stays null and every method does nothing, returns null or
 * returns false.
 */
package com.hello.tutor_ko.file.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.utils.Utils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Description : 캐시 폴더 아래 uniqueName 폴더에 두는 디스크 Bitmap LRU Cache (DiskLruCache 사용)
 */
public class DiskLruImageCache {

    /**
     * DiskLruCache discards stored entries when a cache is opened with a different app version
     * from the one it was written with.
     */
    private static final int APP_VERSION = 1;
    /**
     * One value file per entry, read and written at index 0.
     */
    private static final int VALUE_COUNT = 1;

    private DiskLruCache mDiskCache;
    private final Bitmap.CompressFormat mCompressFormat;
    private final int mCompressQuality;

    /**
     * @param uniqueName - 캐시 폴더 이름
     * @param diskCacheSize - 최대 크기 (byte)
     */
    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
                             Bitmap.CompressFormat compressFormat, int quality) {
        mCompressFormat = compressFormat;
        mCompressQuality = quality;
        try {
            File dir = FileCache.getDiskCacheDir(context, uniqueName);
            // diskCacheSize is the limit in bytes; the least recently used entries are evicted
            // once the total exceeds it.
            mDiskCache = DiskLruCache.open(dir, APP_VERSION, VALUE_COUNT, diskCacheSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * DiskLruCache 의 키는 [a-z0-9_-]{1,64} 라서 원래 키의 MD5 값(Utils.makeUID, 16진수 32자)을 쓴다.
     */
    private static String toDiskKey(String key) {
        return Utils.makeUID(key);
    }

    public void putBitmap(String key, Bitmap data) {
        if (mDiskCache == null) {
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = mDiskCache.edit(toDiskKey(key));
            // edit gives null while another edit of the same key is still open, so this write is
            // skipped.
            if (editor == null) {
                return;
            }
            OutputStream out = new BufferedOutputStream(editor.newOutputStream(0));
            boolean written;
            try {
                written = data.compress(mCompressFormat, mCompressQuality, out);
            } finally {
                // The stream is closed before commit so that all compressed bytes reach the file.
                out.close();
            }
            // When compress fails the edit is aborted, which leaves any earlier entry for the key
            // unchanged.
            if (written) {
                editor.commit();
                // flush writes the journal so that the new entry is recorded.
                mDiskCache.flush();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public Bitmap getBitmap(String key) {
        if (mDiskCache == null) {
            return null;
        }
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskCache.get(toDiskKey(key));
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            // The return value is computed before the finally block closes the snapshot, so the
            // stream is still open while decoding. decodeStream gives null for data it cannot
            // decode.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
    }

    public boolean containsKey(String key) {
        if (mDiskCache == null) {
            return false;
        }
        DiskLruCache.Snapshot snapshot = null;
        try {
            // get also marks the entry as recently used, so checking for a key changes eviction
            // order.
            snapshot = mDiskCache.get(toDiskKey(key));
            return snapshot != null;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
    }

    /**
     * 모든 항목을 지우고 같은 폴더에 다시 연다.
     */
    public void clearCache() {
        if (mDiskCache == null) {
            return;
        }
        try {
            File dir = mDiskCache.getDirectory();
            long maxSize = mDiskCache.getMaxSize();
            // delete closes the cache and removes all its files. The saved directory and limit are
            // then used to open an empty cache in the same place.
            mDiskCache.delete();
            mDiskCache = DiskLruCache.open(dir, APP_VERSION, VALUE_COUNT, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
