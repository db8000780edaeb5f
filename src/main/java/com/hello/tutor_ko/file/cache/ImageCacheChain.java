package com.hello.tutor_ko.file.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Description : ImageCache Interface를 구현하며 ChainType을 구성하기 위한 Class
 */
public class ImageCacheChain implements ImageLoader.ImageCache {
    // size Unit : byte
    /**
     * Disk Image Cache 설정 값
     */
    private static int DISK_IMAGECACHE_SIZE = 1024000 * 2;                              // 2MByte
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    /**
     * Used by every disk cache; JPEG caches honour it, while Bitmap.compress ignores it for the
     * PNG emoticon cache.
     */
    private static int DISK_IMAGECACHE_QUALITY = 100;                                   // PNG is lossless so quality is ignored but must be provided

    private MemoryLruImageCache mMemoryCache;
    private LinkedHashMap<String, DiskLruImageCache> mMapDiskCache = null;

    private Context mContext = null;

    /**
     * Cache Type 설정을 위한 ENUM
     */
    public enum CacheType {
        DISK,
        MEMORY,
    }

    /**
     * Image Cache 설정 값을 초기화
     *
     * @param context - Context
     */
    public ImageCacheChain(Context context) {
        mMapDiskCache = new LinkedHashMap<String, DiskLruImageCache>();
        mContext = context;
        // The memory cache takes the same value as the disk caches: 1024000 * 2 = 2,048,000.
        mMemoryCache = new MemoryLruImageCache(DISK_IMAGECACHE_SIZE);
    }

    /**
     * Image Cache를 위해 할당된 Memory를 해제한다.
     */
    public void release() {
        // Memory Cache를 해제
        if (mMemoryCache != null) {
            // After this, putBitmap throws IllegalStateException and getBitmap goes straight to
            // the disk caches.
            mMemoryCache = null;
        }

        // Disk Cache를 해제
        Iterator<String> iter = mMapDiskCache.keySet().iterator();
        String k = "";
        DiskLruImageCache diskCache = null;
        while (iter.hasNext()) {
            k = iter.next();
            diskCache = mMapDiskCache.get(k);
            // Entries are cleared but stay in the map, so later lookups reuse the same cache
            // objects.
            diskCache.clearCache();
        }
    }

    /**
     * Bitmap을 Cache에 저장한다.
     *
     * @param cacheType - {@link ImageCacheType}
     * @param mapImage  - Bitmap Object
     */
    public void putBitmap(ImageCacheType cacheType, Bitmap mapImage) {
        if (mapImage != null) {
            String key = cacheType.getKey();

            // MEMORY 처리
            try {
                mMemoryCache.putBitmap(key, mapImage);
            } catch (NullPointerException e) {
                throw new IllegalStateException("ImageCacheChain Mem Put failed ");
            }

            // DISK 처리
            // 기본이미지(DEFAULT_IMAGE)의 경우 Cache DIR에 저장하지 않음
            if (!cacheType.equals(ImageCacheType.DEFAULT_IMAGE)) {
                try {
                    DiskLruImageCache diskCache = findDiskCache(cacheType);
                    // An entry already on disk is not encoded again.
                    if (diskCache.getBitmap(key) == null) {
                        diskCache.putBitmap(key, mapImage);
                    }
                } catch (NullPointerException e) {
                    throw new IllegalStateException("ImageCacheChain Disk Put failed ");
                }
            }
        }
    }

    /**
     * Cache에서 Bitmap을 가져온다.
     *
     * @param cacheType - {@link ImageCacheType}
     * @return Bitmap Object
     */
    public Bitmap getBitmap(ImageCacheType cacheType) {
        Bitmap result = null;
        String key = cacheType.getKey();

        // > Memory
        try {
            // A null memory cache (after release) throws here and is ignored so the disk is still
            // tried.
            result = mMemoryCache.getBitmap(key);
            if (result != null) {
                return result;
            }
        } catch (NullPointerException e) {
        }

        // > Disk
        // 기본이미지(DEFAULT_IMAGE)는 Disk Cache를 사용하지 않음
        if (cacheType.equals(ImageCacheType.DEFAULT_IMAGE)) {
            return result;
        }

        try {
            DiskLruImageCache diskCache = findDiskCache(cacheType);
            if (diskCache != null) {
                result = diskCache.getBitmap(key);
                if (diskCache.containsKey(key)) {
                    result = diskCache.getBitmap(key);
                }

                // > Write To Memory
                if (result != null) {
                    // Promotes a disk hit so the next lookup is served from memory.
                    mMemoryCache.put(key, result);
                }
            }
        } catch (NullPointerException e) {
        }

        return result;
    }

    private DiskLruImageCache findDiskCache(ImageCacheType cacheType) {
        // One cache per type and folder, e.g. "1/profile_img" for profile images.
        String key = cacheType.getType() + File.separator + cacheType.getUniqueName();

        DiskLruImageCache diskCache = mMapDiskCache.get(key);
        if (diskCache == null) {
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            // PNG keeps the alpha channel that JPEG would drop.
            if (cacheType.getType() == ImageCacheType.EMOTICON_IMAGE.getType()) {
                format = Bitmap.CompressFormat.PNG;
            }

            // Disk Cache가 없으면 생성한다. (CONTENT_IMAGE는 보관하지 않음)
            diskCache = new DiskLruImageCache(mContext, cacheType.getUniqueName(), DISK_IMAGECACHE_SIZE, format, DISK_IMAGECACHE_QUALITY);
            // CONTENT_IMAGE caches are never stored, so each call builds a new one.
            if (!cacheType.equals(ImageCacheType.CONTENT_IMAGE)) {
                mMapDiskCache.put(key, diskCache);
            }
        }

        return diskCache;
    }

    @Override
    public Bitmap getBitmap(String url) {
        // Volley's ImageLoader calls land here; DEFAULT_IMAGE means memory only, with no disk
        // cache.
        ImageCacheType cacheType = ImageCacheType.DEFAULT_IMAGE;
        cacheType.setKey(url);
        return getBitmap(cacheType);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        ImageCacheType cacheType = ImageCacheType.DEFAULT_IMAGE;
        cacheType.setKey(url);
        putBitmap(cacheType, bitmap);
    }

    /**
     * MemoryCache 반환
     *
     * @return MemoryCache
     */
    public ImageLoader.ImageCache getMemoryCache() {
        return mMemoryCache;
    }

    /**
     * 메모리영역의 Cache Map을 지운다.
     */
    public void clearCache() {
        // Disk caches are left as they are.
        mMemoryCache.evictAll();
    }
}
