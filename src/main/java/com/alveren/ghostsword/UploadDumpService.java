/*
 * Uploads one crash-dump zip from the game's search directory to the Parse backend, then deletes
 * the local copy. run reads the directory path from the GameActivity singleton, picks a zip, reads
 * it into memory with readFile, and saves it as a ParseFile. A CrashDump record carrying device
 * details and that file is saved only after the file upload succeeds, and the local zip is deleted
 * only after the record is saved.
 */
package com.alveren.ghostsword;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class UploadDumpService implements Runnable {
    private static final String CRASH_DUMP_ZIP_EXT = ".zip";

    @Override
    public void run() {
        try {
            // Any exception on this thread, including one from a directory that cannot be listed
            // (listFiles then returns null), ends the run silently.
            final GameActivity instance = GameActivity.getinstance();
            File searchDir = new File(instance._searchDir);
            File[] fileArray = searchDir.listFiles();
            ArrayList<File> files = new ArrayList<>();
            for (File file : fileArray) {
                String name = file.getName();
                if (name.endsWith(CRASH_DUMP_ZIP_EXT)) {
                    files.add(file);
                }
            }
            // Only the first matching zip is sent per run, so several dumps need several runs; a
            // dump that fails to upload stays on disk for the next run.
            if (files.size() > 0) {
                final File f = files.get(0);
                byte[] data = readFile(f);
                if (data != null) {
                    String fileName = f.getName();
                    final ParseFile dumpFile = new ParseFile(fileName, data);
                    // The record can only reference the file after the file is saved, which is why
                    // it is built inside this callback.
                    dumpFile.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                ParseObject crashDump = new ParseObject("CrashDump");
                                crashDump.put("AppVersion", instance.getAppVersion());
                                crashDump.put("OsVersion", instance.getAndroidOsVersion());
                                crashDump.put("SDKVersion", instance.getAndroidSdkVersion());
                                crashDump.put("DeviceType", instance.getDeviceType());
                                crashDump.put("DumpFile", dumpFile);
                                crashDump.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e2) {
                                        // the dump is removed only once it has been stored
                                        if (e2 == null) {
                                            f.delete();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the whole file into memory in 4096-byte chunks and returns null on a read error,
     * which run checks before uploading.
     */
    private byte[] readFile(File file) {
        byte[] buffer = new byte[4096];
        BufferedInputStream bi = null;
        try {
            bi = new BufferedInputStream(new FileInputStream(file));
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            for (int s = bi.read(buffer); s != -1; s = bi.read(buffer)) {
                bo.write(buffer, 0, s);
            }
            return bo.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bi != null) {
                try {
                    bi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
