/*
 * Static helpers that choose an app cache directory and build named subdirectory and file paths
 * for images, recordings, TTS output and speech-engine data. They also copy, list and delete files
 * there. Every path helper goes through getDiskCacheDir, which creates the subdirectory when it is
 * missing, so even a plain path lookup can create directories. File names come from string hashes,
 * through createKey or Utils.makeUID, so the same input always maps to the same path. The copy and
 * delete methods are static synchronized, so they run one at a time across the class.
 */
package com.hello.tutor_ko.file;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import android.annotation.TargetApi;

public class FileCache {

    public static final String DELETE_FILE = "delete://";
    public static final String LOCAL_FILE_HEAD = "local://";
    public static final String HTTP_FILE_HEAD = "http://";
    public static final String HTTPS_FILE_HEAD = "https://";
    public static final String RESOUCE_FILE_HEAD = "res://";

    public static final String IMAGE_JPEG_FILE_EXTENSION = "jpg";
    public static final String IMAGE_PNG_FILE_EXTENSION = "png";
    public static final String AUDIO_AMR_FILE_EXTENSION = "amr";
    public static final String AUDIO_MP3_FILE_EXTENSION = "mp3";

    public static final int MIN_AUDIO_RECORD_TERM = 1000;

    /**
     * Check if external storage is built-in or removable.
     *
     * @return True if external storage is removable (like an SD card), false
     * otherwise.
     */
    private static boolean isExternalStorageRemovable() {
        // Below API level 9 the platform cannot be asked, so storage is treated as removable.
        if (Build.VERSION.SDK_INT >= 9) {
            return isExternalStorageRemovable_gingerbread_over();
        }
        return true;
    }

    /**
     * Keeps the API 9 call in its own method so older devices only reach it after the version
     * check.
     */
    @TargetApi(9)
    private static boolean isExternalStorageRemovable_gingerbread_over() {
        return Environment.isExternalStorageRemovable();
    }

    /**
     * Get the external app cache directory.
     *
     * @param context The context to use
     * @return The external cache dir
     */
    private static File getExternalCacheDir(Context context) {
        // From API level 8 the platform supplies the directory. Before that, the same layout is
        // built under the external storage root.
        if (hasExternalCacheDir()) {
            return context.getExternalCacheDir();
        }

        // Before Froyo we need to construct the external cache dir ourselves
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + cacheDir);
    }

    private static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= 8;
    }

    /**
     * Get a usable cache directory (external if available, internal otherwise).
     *
     * @param context    The context to use
     * @param uniqueName A unique directory name to append to the cache dir
     * @return The cache dir
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        final File externalCacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable() ?
                getExternalCacheDir(context) : null;
        // External storage is tried when it is mounted or built in. If that is not the case, or
        // the platform returns no external directory, the internal cache directory is used.
        final String cachePath = externalCacheDir != null ?
                externalCacheDir.getAbsolutePath() : context.getCacheDir().getAbsolutePath();

        // Because the directory is created here, every getter below creates its subdirectory as a
        // side effect; the mkdirs result is not checked.
        File ret = new File(cachePath + File.separator + uniqueName + File.separator);
        if (!ret.exists()) {
            ret.mkdirs();
        }

        return ret;
    }

    /**
     * ************** src 위치의 파일을 dest 위치의 파일로 복사한다. ***************
     *
     * @param src  복사할 원래 파일의 위치
     * @param dest 복사대상 파일의 위치
     * @return 성공하면 true, 실패하면 false
     */
    public static synchronized boolean copyFileToFile(File src, File dest) {
        // Opens the source and delegates to the channel copy. It returns false if the source
        // cannot be opened or the copy reports failure; the input is closed in the finally block
        // either way.
        boolean success = true;
        FileInputStream in;
        try {
            in = new FileInputStream(src);
            try {
                success = copyChannelToFile(in, dest);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            success = false;
        }


        return success;
    }

    private static boolean copyStreamToFile(InputStream inputStream, File dst) {
        // transfer bytes from in to out
        OutputStream out;
        boolean success = true;
        try {
            out = new FileOutputStream(dst);
            try {
                // Copies in 4096-byte chunks until read returns -1. Only the output stream is
                // closed here; the input stream stays the caller's to close.
                byte[] buf = new byte[4096];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            success = false;
        }

        return success;

    }

    private static synchronized boolean copyChannelToFile(FileInputStream inputStream, File dest) {

        boolean success = false;
        FileChannel inChannel, outChannel;
        FileOutputStream outputStream;
        try {

            outputStream = new FileOutputStream(dest);
            inChannel = inputStream.getChannel();
            outChannel = outputStream.getChannel();

            long size = inChannel.size();
            // Copies the whole source size, from position 0, in one transferTo call. success
            // becomes true only after all three closes complete without an IOException.
            inChannel.transferTo(0, size, outChannel);

            outChannel.close();
            inChannel.close();
            outputStream.close();
            success = true;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return success;

    }

    /**
     * 해당 경로의 전체 디렉토리를 삭제하는 함수
     *
     * @param Dir
     */
    public static synchronized void deleteDir(String Dir) {
        // Deletes depth first: children go before their parent, because File.delete does not
        // remove a directory that still has entries.
        File file = new File(Dir);
        if (!file.exists()) {
            return;
        }
        File[] childFileList = file.listFiles();
        for (File childFile : childFileList) {
            if (childFile.isDirectory()) {
                deleteDir(childFile.getAbsolutePath()); // 하위 디렉토리 루프
            } else {
                childFile.delete();    // 하위 파일삭제
            }
        }
        file.delete();    // root 삭제
    }

    public static synchronized void deleteFile(String path){
        File file = new File(path);
        if(!file.exists()) return;

        file.delete();
    }

    /**
     * Removes only the direct children and keeps the directory itself. A child directory that
     * still has entries is not removed.
     */
    public static synchronized void deleteAllFileInDir(String Dir){

        File file = new File(Dir);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        File[] childFileList = file.listFiles();
        for (File childFile : childFileList) {
            childFile.delete();    // 하위 파일삭제
        }
    }

    /************** Image Cache ***********/
    public static String makeCacheImageContentFile(Context c, String remote_url, String topic){

        // The directory name is "image" followed by the topic, and the file name is the hash of
        // the URL with a jpg extension. For example, topic "A" gives a file in directory imageA,
        // and the same URL always maps to the same file.
        String ret = getDiskCacheDir(c, "image"+topic).getAbsolutePath() +File.separator +createKey(remote_url)+"."+IMAGE_JPEG_FILE_EXTENSION;
        return ret;
    }

    public static String getImageOutputPath(Context c){

        return getDiskCacheDir(c, "image").getAbsolutePath();
    }


    /********* Audio Cache ***************/

    public static String getAudioOutputPath(Context c){
        return getDiskCacheDir(c, "audioRecordTemp").getAbsolutePath();
    }


    public static String getVoiceRecordOutputPath(Context c){
        return getDiskCacheDir(c, "record").getAbsolutePath();
    }

    /**
     * The name is derived from a fixed string, so every call returns the same file, and each new
     * temporary recording replaces the last one.
     */
    public static String getAudioOutputFilePath(Context c) {
        StringBuilder audioDirPath = new StringBuilder(getAudioOutputPath(c));
        audioDirPath.append(File.separator).
                append(createKey("audioRecordTemp"))
                .append(".wav");

        return audioDirPath.toString();
    }

    /**
     * The file name is used as given, with .wav appended, so callers must pass a name that is
     * unique and valid for a file.
     */
    public static String makeVoiceRecordFilePath(Context c, String filename) {

        String str = getVoiceRecordOutputPath(c);
        StringBuilder audioDirPath = new StringBuilder(str);

        audioDirPath.append(File.separator).append(filename).append(".wav");

        return audioDirPath.toString();
    }

    public static String makeCombineWaveFile(Context c, String name) {
        return getDiskCacheDir(c, "combine").getAbsolutePath() + File.separator + name + ".wav";
    }

    public static String getTTSOutputPath(Context c){
        return getDiskCacheDir(c, "TTS").getAbsolutePath();
    }

    /***
     * TTS 저장 경로 ...
     * @param c
     * @param data
     * @param encoding
     * @return
     */
    public static String getTTSOutputFilePath(Context c, String data, String encoding){
        // The same text and encoding always give the same path, which lets isExistTTSFile find
        // audio that was already made. When the encoding is null or empty, no extension is added.
        StringBuilder TTSDirPath = new StringBuilder(getTTSOutputPath(c));
        TTSDirPath.append(File.separator).append(Utils.makeUID(data));
        if(encoding != null && encoding.length() > 0){
            TTSDirPath.append(".").append(encoding);
        }

        return TTSDirPath.toString();
    }

    public static String getEvaluationTempFile(Context c){

        // Built inside the evaluation data directory, so this location moves with that directory.
        return  getETRIEvaluationLibraryPath(c) +File.separator+"kb_embedded"
                +File.separator +"input_csr.pcm";
    }

    /**
     * ETRI 발음 평가 library 경로
     * @param c
     * @return
     */
    public static String getETRIEvaluationLibraryPath(Context c){
        return getDiskCacheDir(c, "etri").getAbsolutePath();
    }

    public static String getDiotekPowerSTTDataPath(Context c) {
        return getDiskCacheDir(c, "diotek").getAbsolutePath();
    }

    /**
     * ETRI 평가 엔진 존재 여부 확인
     * @param c
     * @return
     */
    public static boolean isExistETRIEvaluation(Context c){

        // Only checks that the directory has at least one entry, of any kind. A missing or
        // unreadable directory also gives false, because listFiles then returns null.
        String path = getETRIEvaluationLibraryPath(c);
        LogUtil.d("Files", "Path: " + path);
        File directory = new File(path);
        File[] files = directory.listFiles();
        if(files == null || files.length == 0) return false;

        return true;
    }

    public static boolean isExistPowerSTTData(Context c) {

        String path = getDiotekPowerSTTDataPath(c);
        LogUtil.d("Files", "Path: " + path);
        File directory = new File(path);
        File[] files = directory.listFiles();
        if(files == null || files.length == 0) return false;

        return true;
    }

    /**
     * tts data 존재 여부
     * @param c
     * @param data
     * @param encoding
     * @return
     */
    public static String isExistTTSFile(Context c, String data, String encoding){

        // Returns the path when the cached file exists, and null when it does not.
        String path = getTTSOutputFilePath(c, data, encoding);
        File file = new File(path);
        if(!file.exists()) path =  null;

        return path;
    }

    /***
     * 녹음파일 한개 확인
     * @param c
     * @return
     */
    public static String getFirstRecordFile(Context c){
        String path = getVoiceRecordOutputPath(c);

        String filepath = null;

        File file = new File(path);
        if(!file.exists() || !file.isDirectory()) {
            return filepath;
        }
        // Takes the first regular file in listFiles order, which File does not define. It returns
        // null when the directory holds no regular file.
        File[] childFileList = file.listFiles();
        for (File childFile : childFileList) {
            if(childFile.isFile()) {
                filepath = childFile.getAbsolutePath();
                break;
            }
        }
        return filepath;
    }

    /***
     * tts 5개 확인
     * @param c
     * @return
     */
    public static ArrayList<String> getTTSFiles(Context c){
        // Collects at most five regular files, skipping directories. It returns null, not an empty
        // list, when none are found.
        String path = getDiskCacheDir(c, "TTS").getAbsolutePath();

        ArrayList<String> arrFile = null;
        File file = new File(path);
        if(!file.exists() || !file.isDirectory()) {
            return arrFile;
        }
        int fileCount = 5;

        File[] childFileList = file.listFiles();
        int i =0;
        for (File childFile : childFileList) {
            if(i== fileCount) {
                break;
            }

            if(childFile.isFile()) {
                if(arrFile == null) arrFile = new ArrayList<String>();
                arrFile.add(childFile.getAbsolutePath());
                i++;
            }

        }

        return arrFile;
    }

    public static ArrayList<String> getRecordFiles(Context c){
        // Collects at most five regular files from the record directory, with the same null result
        // when there are none.
        String path = getVoiceRecordOutputPath(c);

        ArrayList<String> arrFile = null;
        File file = new File(path);
        if(!file.exists() || !file.isDirectory()) {
            return arrFile;
        }
        int fileCount = 5;

        File[] childFileList = file.listFiles();
        int i =0;
        for (File childFile : childFileList) {
            if(i== fileCount) break;

            if(childFile.isFile()) {
                if(arrFile == null) arrFile = new ArrayList<String>();
                arrFile.add(childFile.getAbsolutePath());
                i++;
            }

        }

        return arrFile;
    }


    /**
     * Exception 저장 경로
     * @param c
     * @return
     */
    public static String getExceptionFile(Context c){
        // Directory path only; the directory is created on the first call.
        return getDiskCacheDir(c, "exception").getAbsolutePath();
    }


    public static String createKey(String key){
        // Gives the decimal form of String.hashCode, which can be negative, for example "-1234".
        // Two keys with the same hash map to the same file name.
        return String.valueOf( key.hashCode() );
    }


}
