/*
 * Writes a bitmap as PNG to a path, and asks the media scanner to index a file so it shows in the
 * gallery.
 */
package com.vm.shadowsocks.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RxImageTool {

    /**
     * @return the path of the saved PNG
     */
    public static String savePhotoToSD(String filePath, Bitmap bitmap, Context context) throws IOException {
        // Try-with-resources closes the stream even when compress throws; the quality of 100
        // doesn't matter for lossless PNG, whatever the file's extension.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return filePath;
    }

    /**
     * Makes the picture show in the gallery.
     */
    public static void savePicToMedia(Context context, File file) {
        // The scan runs asynchronously with no callback, so the picture may reach the gallery a
        // little later.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }
}
