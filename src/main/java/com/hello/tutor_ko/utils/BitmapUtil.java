/*
 * Decodes image files from disk, either reduced by a power-of-two sample or at full size, and
 * writes bitmaps back as JPEG. Decode failures return null and write failures return false, so
 * callers must check the result instead of catching exceptions.
 */
package com.hello.tutor_ko.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 이미지 캐시 파일을 읽고 쓴다.
 */
public class BitmapUtil {

    /**
     * 썸네일로 읽을 때 긴 변의 최대 크기 (px).
     */
    private static final int THUMB_MAX_SIZE = 256;

    /**
     * 긴 변이 THUMB_MAX_SIZE 이하가 되도록 2의 거듭제곱으로 줄여 읽는다. 실패하면 null.
     */
    public static Bitmap getThumbImageBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels. An unreadable file leaves them at 0 or below, and the method returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int sampleSize = 1;
        // The sample doubles while one more halving would keep the long side at 256 or more. For
        // 1000x600: 1000/2=500 gives 2, then 1000/4=250 stops, so the image decodes at about
        // 500x300. An image whose long side is under 512 stays at 1.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= THUMB_MAX_SIZE) {
            sampleSize *= 2;
        }

        // A fresh Options object clears inJustDecodeBounds, so this call decodes real pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 원본 크기로 읽는다. 실패하면 null.
     */
    public static Bitmap getOriginalImageBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * JPEG(품질 100)로 저장한다. 상위 폴더가 없으면 만든다. 성공하면 true.
     */
    public static boolean SaveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The result of mkdirs is not checked. If the folder cannot be made, the
            // FileOutputStream below throws and the method returns false.
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG has no alpha channel, so transparent pixels are not kept. The quality setting
            // of 100 still uses lossy compression.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
