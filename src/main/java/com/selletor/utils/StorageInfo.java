package com.selletor.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Sizes come from StatFs block counts times block size. The no-argument variants measure the data
 * directory, which is internal storage.
 */
public class StorageInfo {
    /**
     * Calculates the total internal storage memory total limit in bytes
     *
     * @return if error occured -1 is return otherwise a positive value
     */
    public static long getTotalBytes() {
        long bytes = -1;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // Both factors are cast to long before multiplying, because the product can exceed the
            // int range. For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, above
            // 2,147,483,647.
            bytes = (long) stat.getBlockCount() * (long) stat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Calculates the total internal storage memory total limit in megabytes
     */
    public static long getTotalMegabytes() {
        // A -1 error result divides to 0, so the megabyte variants report 0 on failure instead of
        // -1.
        return getTotalBytes() / (1024L * 1024L);
    }

    /**
     * Calculates the total storage memory total limit in bytes
     *
     * @param absolutePath Path of the location that you calculate size
     * @return if error occured -1 is return otherwise a positive value
     */
    public static long getTotalBytes(String absolutePath) {
        long bytes = -1;
        try {
            // An invalid path makes StatFs throw, which is caught and gives -1.
            StatFs stat = new StatFs(absolutePath);
            bytes = (long) stat.getBlockCount() * (long) stat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Calculates the total storage memory total limit in megabytes
     *
     * @param absolutePath Path of the location that you calculate size
     */
    public static long getTotalMegabytes(String absolutePath) {
        return getTotalBytes(absolutePath) / (1024L * 1024L);
    }

    /**
     * Calculates the storage memory available size in bytes
     *
     * @return if error occured -1 is return otherwise a positive value
     */

    public static long getAvailableBytes() {
        long bytes = -1;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // Only blocks available to the app are counted, so this can be less than the free
            // space.
            bytes = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Calculates the storage memory available size in megabytes
     */
    public static long getAvailableMegabytes() {
        return getAvailableBytes() / (1024L * 1024L);
    }


    /**
     * Calculates the storage memory available size in bytes
     *
     * @param absolutePath Path of the location that you calculate size
     * @return if error occured -1 is return otherwise a positive value
     */
    public static long getAvailableBytes(String absolutePath) {
        long bytes = -1;
        try {
            StatFs stat = new StatFs(absolutePath);
            bytes = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Calculates the storage memory available size in megabytes
     *
     * @param absolutePath Path of the location that you calculate size
     */
    public static long getAvailableMegabytes(String absolutePath) {
        return getAvailableBytes(absolutePath) / (1024L * 1024L);
    }


    /**
     * Calculates the internal storage memory used size in megabytes
     */
    public static long getUsedMegabytes() {
        // Each value is rounded down to whole megabytes before subtracting, so the result can be
        // one less than the exact used size. If the total fails, this is 0 minus the available
        // megabytes, which is negative.
        return (getTotalBytes() / (1024L * 1024L)) - (getAvailableBytes() / (1024L * 1024L));
    }

    /**
     * Calculates the storage memory used size in megabytes
     *
     * @param absolutePath Path of the location that you calculate size
     */
    public static long getUsedMegabytes(String absolutePath) {
        // Same rounding and failure behaviour as the no-argument variant, but for the given path.
        return ((getTotalBytes(absolutePath) / (1024L * 1024L)) - (getAvailableBytes(absolutePath) / (1024L * 1024L)));
    }
}
