/*
 * Copies an image asset to external storage as gamepromote/promptImgs/<package name>.jpg and
 * returns its absolute path, or null if an IOException occurs. The folder gets a .nomedia file so
 * media scanners skip it. A static flag makes every call after the first return an existing copy
 * directly; the first call compares sizes and recopies when they differ.
 */
package com.alveren.ghostsword.Util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareFileUtil {
    /**
     * Set on the first call, before the asset is opened, and never reset, so a failed copy does
     * not bring back the size check while a file exists.
     */
    private static boolean _isChecked = false;
    private static final String FILE_FOLDER = "gamepromote/promptImgs/";
    private static final String FILE_NOMEDIA = ".nomedia";

    private static void prepareDirectory() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), FILE_FOLDER);
        prepareNoMediaDirectory(dir);
    }

    /**
     * If the path is an ordinary file, it is deleted and a directory is made in its place before
     * .nomedia is added.
     */
    public static void prepareNoMediaDirectory(File dir) throws IOException {
        if (!dir.exists()) {
            dir.mkdirs();
        } else if (dir.isFile()) {
            dir.delete();
            dir.mkdirs();
        }
        File noMedia = new File(dir, FILE_NOMEDIA);
        if (!noMedia.exists()) {
            noMedia.createNewFile();
        }
    }

    public static String getShareFileFromAsset(Context context, String filePath) {
        InputStream is = null;
        BufferedOutputStream bos = null;
        String path = null;
        try {
            File shareFile = new File(Environment.getExternalStorageDirectory(), FILE_FOLDER + context.getPackageName() + ".jpg");
            if (_isChecked && shareFile.exists()) {
                path = shareFile.getAbsolutePath();
            } else {
                // Runs on the first call, or whenever the copy is missing.
                _isChecked = true;
                AssetManager am = context.getResources().getAssets();
                is = am.open(filePath);
                // an existing copy of the same size is reused
                if (shareFile.exists()) {
                    // The sizes come from available() on both streams.
                    int sourceSize = is.available();
                    InputStream shareFileIn = new FileInputStream(shareFile);
                    int desSize = shareFileIn.available();
                    closeQuietly(shareFileIn);
                    if (sourceSize == desSize) {
                        // Returning here still closes the asset stream in the finally block.
                        return shareFile.getAbsolutePath();
                    }
                    shareFile.delete();
                }
                if (!shareFile.exists()) {
                    // The folder and its .nomedia file are created before the output file, since
                    // FileOutputStream needs the parent directory.
                    prepareDirectory();
                    byte[] buffer = new byte[4096];
                    BufferedInputStream bis = new BufferedInputStream(is, 8192);
                    bos = new BufferedOutputStream(new FileOutputStream(shareFile), 8192);
                    int count = bis.read(buffer);
                    while (count != -1) {
                        bos.write(buffer, 0, count);
                        count = bis.read(buffer);
                    }
                    // Flushing before the path is returned puts the buffered bytes in the file;
                    // the stream itself is closed in finally.
                    bos.flush();
                }
                path = shareFile.getAbsolutePath();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                closeQuietly(is);
            }
            if (bos != null) {
                closeQuietly(bos);
            }
        }
        return path;
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
        }
    }
}
