/*
 * Gives the primary external storage path and makes directories on demand.
 */
package com.vm.shadowsocks.utils;

import android.os.Environment;

import java.io.File;

public class RxFileTool {

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        // An existing path gives true only if it is a directory, so a plain file of that name
        // gives false; otherwise the result of mkdirs is returned.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }
}
