package com.hello.tutor_ko.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip 압축 해제.
 */
public class ZipUtil {

    /**
     * zipPath 를 destDir 에 푼다. 압축 파일 안의 폴더 구조는 그대로 만든다.
     *
     * @param isOverwrite true 면 이미 있는 파일을 덮어쓰고, false 면 그대로 둔다.
     */
    public static void unzip(String zipPath, String destDir, boolean isOverwrite) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        String destPath = dest.getCanonicalPath();

        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                if (file.exists() && !isOverwrite) {
                    continue;
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    int read;
                    while ((read = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zis.close();
        }
    }
}
