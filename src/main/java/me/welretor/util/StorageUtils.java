package me.welretor.util;

import android.os.Environment;

public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * @return true when the external storage is mounted read/write, so that files can be written to it
     */
    public static boolean isExternalStorageWriteAvailable() {
        // A read-only mount, or storage that is removed or shared, gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
