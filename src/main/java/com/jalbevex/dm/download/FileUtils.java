/*
 * Static file helpers for reading a whole text file and for deleting a file or a directory tree;
 * failure comes back as null or false rather than as an exception.
 */
package com.jalbevex.dm.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    /**
     * Returns the file's lines, each followed by "\n", read with the platform default charset;
     * readLine drops the original terminators, so CRLF lines come back with LF. Returns null when
     * the path isn't a regular file, when the file has no lines, or when reading throws.
     */
    public static final String readText(File file) {
        String result = null;
        try {
            if (file.isFile() && file.exists()) {
                InputStream is = new FileInputStream(file);
                if (is != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        result = (result == null ? "" : result) + line + "\n";
                    }
                    is.close();
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }


    public static final boolean deleteFile(String path) {
        boolean succeed = false;
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            succeed = file.delete();
        }
        return succeed;
    }

    /**
     * Deletes depth-first, and the first failed deletion stops the walk and leaves the rest. The
     * directory itself is removed only when all of its entries were. A missing path or a
     * non-directory returns false.
     */
    public static final boolean deleteDir(String path) {
        boolean succeed = false;
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            succeed = true;
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    succeed = deleteFile(files[i].getAbsolutePath());
                    if (!succeed) {
                        break;
                    }
                } else {
                    succeed = deleteDir(files[i].getAbsolutePath());
                    if (!succeed) {
                        break;
                    }
                }
            }
            if (succeed) {
                succeed = dir.delete();
            }
        }
        return succeed;
    }

    /**
     * Returns false for a path that no longer exists.
     */
    public static final boolean delete(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return deleteFile(path);
        } else {
            return deleteDir(path);
        }
    }
}
